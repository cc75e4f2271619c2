/*
 * Holds one bank account record with account, bank, identity document and contact details, all as
 * strings with plain accessors. It implements Serializable, so the record can be handed between
 * components as serialized data.
 */
package com.melnotix.mainmodule.response;

import java.io.Serializable;

/**
 * 收款银行账户
 */
public class PayAccountParserBean implements Serializable {
	/**
	 * None of these fields is checked, so any of them may be null or empty.
	 */
	private String payAccountId;
	private String accountName;
	/**
	 * Account and document numbers are strings, which keeps leading zeros and long digit runs that
	 * a numeric type would lose.
	 */
	private String accountNo;
	private String bankFullname;
	private String bankCode;
	private String cardType;
	private String idType;
	private String idNo;
	private String telephone;
	private String accountType;

	public String getPayAccountId() {
		return payAccountId;
	}

	public void setPayAccountId(String payAccountId) {
		this.payAccountId = payAccountId;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getBankFullname() {
		return bankFullname;
	}

	public void setBankFullname(String bankFullname) {
		this.bankFullname = bankFullname;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getIdType() {
		return idType;
	}

	public void setIdType(String idType) {
		this.idType = idType;
	}

	public String getIdNo() {
		return idNo;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}
}
