/*
 * Holds data about the newest release: a numeric version and its name, the app type, an update
 * flag, description text and a download url.
 */
package com.melnotix.mainmodule.response;

/**
 * 最新版本信息(GET version)
 */
public class UpdateParserBean {
	/**
	 * 版本号(versionCode)
	 */
	private int version;
	private String versionName;
	private String appType;
	/**
	 * Primitive boolean, so a reply without this field reads as false; nothing here checks that it
	 * agrees with the version number.
	 */
	private boolean needUpdate;
	private String description;
	/**
	 * Stored as given, with no check that it is a complete url.
	 */
	private String appUrl;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}
}
