/*
 * Plain bean for one remembered login account (numeric id, user name, password, remember flag),
 * read and written through getters and setters; toString returns the name so the object can be
 * shown directly in an autocomplete list.
 */
package com.melnotix.mainmodule.rxsupport;

/**
 * 记住的登录账号(FinalDb)
 */
public class LoginData {
	/**
	 * Left at 0 by both constructors; only setId assigns it.
	 */
	private int id;
	private String name;
	private String password;
	private boolean remember;

	public LoginData() {
	}

	public LoginData(String name, String password, boolean remember) {
		this.name = name;
		this.password = password;
		this.remember = remember;
	}

	/**
	 * 账号输入框的自动完成列表显示的内容
	 */
	@Override
	public String toString() {
		return name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isRemember() {
		return remember;
	}

	public void setRemember(boolean remember) {
		this.remember = remember;
	}
}
