/*
 * Pairs a display name with an int resource id for one home grid cell; both must be given to the
 * only constructor, since there is no no-argument one.
 */
package com.melnotix.mainmodule.response;

/**
 * 首页功能格子：名称和图标资源 id
 */
public class HomeIconInfo {
	private String name;
	private int iconId;

	public HomeIconInfo(String name, int iconId) {
		this.name = name;
		this.iconId = iconId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}
}
