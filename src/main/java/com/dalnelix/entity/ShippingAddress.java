/*
 * Serializable bean for one delivery address: an id, the receiver's name, phone and ID number, the
 * province, city and district as separate strings, and the street address.
 */
package com.dalnelix.entity;

import java.io.Serializable;

/**
 * 收货地址
 */
public class ShippingAddress implements Serializable {

	private String id;
	private String receive_name;
	private String receive_phone;
	private String receive_idnumber;
	/**
	 * ProvinceWheelActivity returns one "province/city/district" string, so filling these three
	 * fields from it means splitting on /.
	 */
	private String consignee_province;
	private String consignee_city;
	private String consignee_district;
	private String receive_address;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReceive_name() {
		return receive_name;
	}

	public void setReceive_name(String receive_name) {
		this.receive_name = receive_name;
	}

	public String getReceive_phone() {
		return receive_phone;
	}

	public void setReceive_phone(String receive_phone) {
		this.receive_phone = receive_phone;
	}

	public String getReceive_idnumber() {
		return receive_idnumber;
	}

	public void setReceive_idnumber(String receive_idnumber) {
		this.receive_idnumber = receive_idnumber;
	}

	public String getConsignee_province() {
		return consignee_province;
	}

	public void setConsignee_province(String consignee_province) {
		this.consignee_province = consignee_province;
	}

	public String getConsignee_city() {
		return consignee_city;
	}

	public void setConsignee_city(String consignee_city) {
		this.consignee_city = consignee_city;
	}

	public String getConsignee_district() {
		return consignee_district;
	}

	public void setConsignee_district(String consignee_district) {
		this.consignee_district = consignee_district;
	}

	public String getReceive_address() {
		return receive_address;
	}

	public void setReceive_address(String receive_address) {
		this.receive_address = receive_address;
	}

}
