/*
 * Holds a contact name and number, and orders contacts by name using Chinese collation.
 */
package com.melnotix.mainmodule.response;

import java.text.Collator;
import java.util.Locale;

/**
 * 手机通讯录联系人，按姓名排序
 */
public class UserAddressBook implements Comparable<UserAddressBook> {
	/**
	 * 联系人姓名
	 */
	private String cn;
	/**
	 * 电话号码
	 */
	private String no;

	@Override
	public int compareTo(UserAddressBook another) {
		// A null name compares as an empty string, so contacts without a name sort first instead
		// of throwing.
		String a = cn == null ? "" : cn;
		String b = another.cn == null ? "" : another.cn;
		// The collator for Locale.CHINA orders names by that locale's rules rather than by raw
		// char values.
		return Collator.getInstance(Locale.CHINA).compare(a, b);
	}

	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}
}
