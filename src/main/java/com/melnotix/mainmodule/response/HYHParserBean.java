/*
 * Describes one event with a type, optional custom text, vehicle and object ids, and a position
 * that is stored twice: as string coordinates and as a nested point.
 */
package com.melnotix.mainmodule.response;

/**
 * 好运换事件(GET pool/event)，同时作为 FinalDb 实体保存
 */
public class HYHParserBean {
	private int id;
	/**
	 * custom 时显示 text，否则为 ComParams.hyh_type 的键
	 */
	private String type;
	private String text;
	private String plateNumber;
	private String objectid;
	/**
	 * The position exists both as these lat and lng strings and as the location point, and nothing
	 * here keeps the two in step.
	 */
	private String lat;
	private String lng;
	private TransportOrderBean.PointBean location;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public String getObjectid() {
		return objectid;
	}

	public void setObjectid(String objectid) {
		this.objectid = objectid;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public TransportOrderBean.PointBean getLocation() {
		return location;
	}

	public void setLocation(TransportOrderBean.PointBean location) {
		this.location = location;
	}
}
