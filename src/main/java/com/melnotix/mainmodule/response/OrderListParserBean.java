/*
 * Holds one order row covering ids, a specific flag, route area codes, price, cargo, expected
 * times and state, using only primitives and strings. It implements Serializable, so a row can be
 * passed around as serialized data.
 */
package com.melnotix.mainmodule.response;

import java.io.Serializable;

/**
 * 运单列表的一行(GET order)，也用于解析缓存的 order/offer 内容
 */
public class OrderListParserBean implements Serializable {
	private String id;
	private String wayBillId;
	/**
	 * 是否为指定运单
	 */
	private boolean isSpecific;
	private long time;
	private String fromAreaCode;
	private String toAreaCode;
	private double price;
	private String cargoName;
	private double weight;
	/**
	 * Pickup and delivery times are primitive longs, so an absent value reads as 0.
	 */
	private long expectedPickupTime;
	private long expectedDeliveryTime;
	/**
	 * Raw state string; this class defines no set of allowed states.
	 */
	private String state;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWayBillId() {
		return wayBillId;
	}

	public void setWayBillId(String wayBillId) {
		this.wayBillId = wayBillId;
	}

	/**
	 * The getter isSpecific and setter setSpecific name the bean property specific while the field
	 * is named isSpecific, so tools that map by field name and tools that map by accessor see
	 * different names.
	 */
	public boolean isSpecific() {
		return isSpecific;
	}

	public void setSpecific(boolean specific) {
		isSpecific = specific;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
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

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getCargoName() {
		return cargoName;
	}

	public void setCargoName(String cargoName) {
		this.cargoName = cargoName;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public long getExpectedPickupTime() {
		return expectedPickupTime;
	}

	public void setExpectedPickupTime(long expectedPickupTime) {
		this.expectedPickupTime = expectedPickupTime;
	}

	public long getExpectedDeliveryTime() {
		return expectedDeliveryTime;
	}

	public void setExpectedDeliveryTime(long expectedDeliveryTime) {
		this.expectedDeliveryTime = expectedDeliveryTime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
