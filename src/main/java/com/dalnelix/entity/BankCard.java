/*
 * Serializable bean holding one bank card's details and the cardholder's identity and contact
 * data. Each field has a getter and a setter, except requestNo, which can only be set.
 */
package com.dalnelix.entity;

import java.io.Serializable;

/**
 * 银行卡
 */
public class BankCard implements Serializable {

	/**
	 * Every field is a String, numeric-looking ones included, so leading zeros in card, ID or
	 * mobile numbers are kept as given.
	 */
	private String bankcardNo;
	private String bankName;
	private String bankCode;
	private String bankCardType;
	private String agreementNo;
	private String idNo;
	private String idType;
	private String realName;
	private String mobileNo;
	private String cvv2;
	private String validThru;
	private String outMemberId;
	/**
	 * Has a setter but no getter here; as a non-transient field, it is still written out when the
	 * object is serialized.
	 */
	private String requestNo;

	public String getBankcardNo() {
		return bankcardNo;
	}

	public void setBankcardNo(String bankcardNo) {
		this.bankcardNo = bankcardNo;
	}

	/**
	 * BindBankAdapter reads this for each row's text.
	 */
	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getBankCardType() {
		return bankCardType;
	}

	public void setBankCardType(String bankCardType) {
		this.bankCardType = bankCardType;
	}

	public String getAgreementNo() {
		return agreementNo;
	}

	public void setAgreementNo(String agreementNo) {
		this.agreementNo = agreementNo;
	}

	public String getIdNo() {
		return idNo;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	public String getIdType() {
		return idType;
	}

	public void setIdType(String idType) {
		this.idType = idType;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getCvv2() {
		return cvv2;
	}

	public void setCvv2(String cvv2) {
		this.cvv2 = cvv2;
	}

	public String getValidThru() {
		return validThru;
	}

	public void setValidThru(String validThru) {
		this.validThru = validThru;
	}

	public String getOutMemberId() {
		return outMemberId;
	}

	public void setOutMemberId(String outMemberId) {
		this.outMemberId = outMemberId;
	}

	public void setRequestNo(String requestNo) {
		this.requestNo = requestNo;
	}

}
