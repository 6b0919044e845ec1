/*
 * Bean with three string fields (an order id, a creation time and a total price), each with a
 * getter and a setter; nothing is parsed or checked.
 */
package com.dalnelix.entity;

/**
 * 通用三列记录：订单号、时间、金额
 */
public class Users {

	private String cmsn_order_id;
	private String created_time;
	private String sumPrice;

	public String getCmsn_order_id() {
		return cmsn_order_id;
	}

	public void setCmsn_order_id(String cmsn_order_id) {
		this.cmsn_order_id = cmsn_order_id;
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public String getSumPrice() {
		return sumPrice;
	}

	public void setSumPrice(String sumPrice) {
		this.sumPrice = sumPrice;
	}

}
