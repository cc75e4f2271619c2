/*
 * Holds one row of available cargo, covering the vehicle wanted, the route as area codes, a
 * contact phone, the cargo and when it was published, plus a fromTo label set by the page.
 */
package com.melnotix.mainmodule.response;

/**
 * 货源大厅的一行(GET pool/waybill)
 */
public class HallParserBean {
	private String vehicleModel;
	/**
	 * Kept as a string rather than a number, so any unit or range text passes through unchanged.
	 */
	private String vehicleLength;
	private String fromAreaCode;
	private String toAreaCode;
	/**
	 * 由页面按起止地区码设置，不来自服务器
	 */
	private String fromTo;
	private String phone;
	private String cargoType;
	/**
	 * Weight and publishTime are primitives, so a missing weight or publish time reads as 0 rather
	 * than null.
	 */
	private double weight;
	private long publishTime;

	public String getVehicleModel() {
		return vehicleModel;
	}

	public void setVehicleModel(String vehicleModel) {
		this.vehicleModel = vehicleModel;
	}

	public String getVehicleLength() {
		return vehicleLength;
	}

	public void setVehicleLength(String vehicleLength) {
		this.vehicleLength = vehicleLength;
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

	public String getFromTo() {
		return fromTo;
	}

	public void setFromTo(String fromTo) {
		this.fromTo = fromTo;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCargoType() {
		return cargoType;
	}

	public void setCargoType(String cargoType) {
		this.cargoType = cargoType;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}
}
