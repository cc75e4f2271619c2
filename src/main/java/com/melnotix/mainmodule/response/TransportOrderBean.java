/*
 * Holds the core of an order: route points and addresses, sender and receiver contacts, expected
 * times, settlement type, remark, price, weight, volume, state and unload notice time. The nested
 * point type holds one latitude and longitude pair and is also used by HYHParserBean.
 */
package com.melnotix.mainmodule.response;

/**
 * 运单详情中的 transportOrder；坐标 lat 为 0 表示没有坐标
 */
public class TransportOrderBean {
	/**
	 * Null until set, so a missing point differs from a point whose lat is 0, and readers must
	 * handle both cases.
	 */
	private PointBean fromP;
	private PointBean toP;
	private String fromDetail;
	private String toDetail;
	private String consignerName;
	private String consignerPhone;
	private String consigneeName;
	private String consigneePhone;
	/**
	 * Pickup and delivery times are primitive longs, so absent values read as 0, while price,
	 * weight and volume below stay null.
	 */
	private long expectedPickupTime;
	private long expectedDeliveryTime;
	/**
	 * direct 直付，monthly 月付
	 */
	private String settlementType;
	private String remark;
	/**
	 * Boxed Double values, so unboxing a null price, weight or volume into a double throws
	 * NullPointerException.
	 */
	private Double price;
	private Double weight;
	private Double volume;
	private String state;
	/**
	 * Held as a string, unlike the long pickup and delivery times, so it cannot be compared with
	 * them directly.
	 */
	private String unloadNotifyTime;

	public PointBean getFromP() {
		return fromP;
	}

	public void setFromP(PointBean fromP) {
		this.fromP = fromP;
	}

	public PointBean getToP() {
		return toP;
	}

	public void setToP(PointBean toP) {
		this.toP = toP;
	}

	public String getFromDetail() {
		return fromDetail;
	}

	public void setFromDetail(String fromDetail) {
		this.fromDetail = fromDetail;
	}

	public String getToDetail() {
		return toDetail;
	}

	public void setToDetail(String toDetail) {
		this.toDetail = toDetail;
	}

	public String getConsignerName() {
		return consignerName;
	}

	public void setConsignerName(String consignerName) {
		this.consignerName = consignerName;
	}

	public String getConsignerPhone() {
		return consignerPhone;
	}

	public void setConsignerPhone(String consignerPhone) {
		this.consignerPhone = consignerPhone;
	}

	public String getConsigneeName() {
		return consigneeName;
	}

	public void setConsigneeName(String consigneeName) {
		this.consigneeName = consigneeName;
	}

	public String getConsigneePhone() {
		return consigneePhone;
	}

	public void setConsigneePhone(String consigneePhone) {
		this.consigneePhone = consigneePhone;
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

	public String getSettlementType() {
		return settlementType;
	}

	public void setSettlementType(String settlementType) {
		this.settlementType = settlementType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Double getWeight() {
		return weight;
	}

	public void setWeight(Double weight) {
		this.weight = weight;
	}

	public Double getVolume() {
		return volume;
	}

	public void setVolume(Double volume) {
		this.volume = volume;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getUnloadNotifyTime() {
		return unloadNotifyTime;
	}

	public void setUnloadNotifyTime(String unloadNotifyTime) {
		this.unloadNotifyTime = unloadNotifyTime;
	}

	/**
	 * One coordinate pair; both parts are primitive doubles that start at 0.0, which matches the
	 * rule above that lat 0 means no coordinate.
	 */
	public static class PointBean {
		private double lat;
		private double lng;

		public double getLat() {
			return lat;
		}

		public void setLat(double lat) {
			this.lat = lat;
		}

		public double getLng() {
			return lng;
		}

		public void setLng(double lng) {
			this.lng = lng;
		}
	}
}
