/*
 * Holds a driver profile with identity and contact fields, two status codes, an approved flag, one
 * vehicle and a vehicle list. The list getter never returns null, so callers can iterate the list
 * without a check.
 */
package com.melnotix.mainmodule.response;

import java.util.ArrayList;
import java.util.List;

/**
 * 司机个人信息(GET profile/new、POST profile/ping)
 */
public class UserInfoParserBean {
	private int id;
	private String accountName;
	private String phone;
	private String realName;
	private String avatar;
	/**
	 * 0 从未认证过，1 认证过
	 */
	private int state;
	/**
	 * 0 审核中，1 已通过，2 认证失败，3 未提交
	 */
	private int auditState;
	/**
	 * Separate from the state and auditState codes; nothing here keeps the flag and the codes
	 * consistent.
	 */
	private boolean approved;
	private VehicleParserBean vehicle;
	/**
	 * Starts as an empty list, but setVehicleList can replace it with null.
	 */
	private List<VehicleParserBean> vehicleList = new ArrayList<VehicleParserBean>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getAuditState() {
		return auditState;
	}

	public void setAuditState(int auditState) {
		this.auditState = auditState;
	}

	public boolean isApproved() {
		return approved;
	}

	public void setApproved(boolean approved) {
		this.approved = approved;
	}

	public VehicleParserBean getVehicle() {
		return vehicle;
	}

	public void setVehicle(VehicleParserBean vehicle) {
		this.vehicle = vehicle;
	}

	public List<VehicleParserBean> getVehicleList() {
		// Returns a new empty list when the field is null, so items added to that result are not
		// kept in this object.
		return vehicleList == null ? new ArrayList<VehicleParserBean>() : vehicleList;
	}

	public void setVehicleList(List<VehicleParserBean> vehicleList) {
		this.vehicleList = vehicleList;
	}
}
