/*
 * Holds one vehicle record, with numeric size and load values, approval and audit integers and a
 * refuse reason, through plain accessors, and is serializable as a whole.
 */
package com.melnotix.mainmodule.response;

import java.io.Serializable;

public class VehicleParserBean implements Serializable {
	private int id;
	/**
	 * driverId is a long here, while AuthBean and LineParserBean keep it as an int, so copying
	 * this value into them needs a narrowing cast.
	 */
	private long driverId;
	private String plateNumber;
	private String model;
	/**
	 * length and loads are doubles, unlike the string carLength and carWeight in AuthBean.
	 */
	private double length;
	/**
	 * The boolean accessor uses the is-prefix form, isDipperPowered, and reads false until set.
	 */
	private boolean dipperPowered;
	private double loads;
	private String vehicleLicenseNum;
	private String refuseReason;
	/**
	 * approved and auditState are plain ints that default to 0, and nothing here limits their
	 * range.
	 */
	private int approved;
	private int auditState;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getDriverId() {
		return driverId;
	}

	public void setDriverId(long driverId) {
		this.driverId = driverId;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public double getLength() {
		return length;
	}

	public void setLength(double length) {
		this.length = length;
	}

	public boolean isDipperPowered() {
		return dipperPowered;
	}

	public void setDipperPowered(boolean dipperPowered) {
		this.dipperPowered = dipperPowered;
	}

	public double getLoads() {
		return loads;
	}

	public void setLoads(double loads) {
		this.loads = loads;
	}

	public String getVehicleLicenseNum() {
		return vehicleLicenseNum;
	}

	public void setVehicleLicenseNum(String vehicleLicenseNum) {
		this.vehicleLicenseNum = vehicleLicenseNum;
	}

	public String getRefuseReason() {
		return refuseReason;
	}

	public void setRefuseReason(String refuseReason) {
		this.refuseReason = refuseReason;
	}

	public int getApproved() {
		return approved;
	}

	public void setApproved(int approved) {
		this.approved = approved;
	}

	public int getAuditState() {
		return auditState;
	}

	public void setAuditState(int auditState) {
		this.auditState = auditState;
	}

}
