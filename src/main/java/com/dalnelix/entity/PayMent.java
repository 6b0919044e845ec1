/*
 * Holds a payer's name, ID number and type, mobile number, card CVV2 and expiry as strings. The
 * class has setters and no getters.
 */
package com.dalnelix.entity;

/**
 * 支付信息
 */
public class PayMent {

	private String realName;
	private String idNo;
	private String idType;
	private String mobileNo;
	private String cvv2;
	private String validThru;

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	public void setIdType(String idType) {
		this.idType = idType;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public void setCvv2(String cvv2) {
		this.cvv2 = cvv2;
	}

	public void setValidThru(String validThru) {
		this.validThru = validThru;
	}

}
