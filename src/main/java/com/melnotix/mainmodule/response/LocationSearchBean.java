/*
 * Holds one location fix as double latitude and longitude, an address, a city and a time. It can
 * be built empty and filled by setters, or built complete in one constructor call.
 */
package com.melnotix.mainmodule.response;

/**
 * 当前位置
 */
public class LocationSearchBean {
	private double lat;
	private double lng;
	private String address;
	private String city;
	/**
	 * 定位时间(毫秒)
	 */
	private long time;

	/**
	 * Leaves lat and lng at 0.0 and the strings null until setters run.
	 */
	public LocationSearchBean() {
	}

	public LocationSearchBean(double lat, double lng, String address, String city, long time) {
		this.lat = lat;
		this.lng = lng;
		this.address = address;
		this.city = city;
		this.time = time;
	}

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
