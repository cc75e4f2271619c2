/*
 * Holds one feed row about a person and a route, with a time and a state string; every field goes
 * through plain accessors and is never checked.
 */
package com.melnotix.mainmodule.response;

/**
 * 首页动态的一行
 */
public class DynamiclistBean {
	private String avatar;
	private String realName;
	/**
	 * Kept as area codes, not place names; nothing in this class maps them to text.
	 */
	private String fromAreaCode;
	private String toAreaCode;
	/**
	 * Primitive long, so a row without a time reads as 0 rather than null.
	 */
	private long time;
	private String state;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getFromAreaCode() {
		return fromAreaCode;
	}

	public void setFromAreaCode(String fromAreaCode) {
		this.fromAreaCode = fromAreaCode;
	}

	public String getToAreaCode() {
		return toAreaCode;
	}

	public void setToAreaCode(String toAreaCode) {
		this.toAreaCode = toAreaCode;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
