/*
 * Pairs a bank code with its display name; both fields start null and are stored exactly as given,
 * with no validation.
 */
package com.melnotix.mainmodule.response;

public class BankCodeBean {
	private String bankCode;
	private String bankName;

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
}
