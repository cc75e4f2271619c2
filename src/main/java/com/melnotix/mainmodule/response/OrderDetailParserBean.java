/*
 * Groups a location, a state, a waybill and an order, and adds a toString that prints all four.
 */
package com.melnotix.mainmodule.response;

public class OrderDetailParserBean {
	private Object location;
	private String state;
	private WaybillParserBean waybill;
	private OrderParserBean order;

	public Object getLocation() {
		return location;
	}

	public void setLocation(Object location) {
		this.location = location;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public WaybillParserBean getWaybill() {
		return waybill;
	}

	public void setWaybill(WaybillParserBean waybill) {
		this.waybill = waybill;
	}

	public OrderParserBean getOrder() {
		return order;
	}

	public void setOrder(OrderParserBean order) {
		this.order = order;
	}

	@Override
	public String toString() {
		// Relies on each field's own toString and prints null for unset ones. A fresh instance
		// gives OrderDetailParserBean [location=null, state=null, waybill=null, order=null].
		return "OrderDetailParserBean [location=" + location + ", state=" + state + ", waybill=" + waybill + ", order="
				+ order + "]";
	}

}
