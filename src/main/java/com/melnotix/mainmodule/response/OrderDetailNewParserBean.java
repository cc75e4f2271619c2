/*
 * Splits an order detail reply into three parts: the transport order, the list of shipped items
 * and the waybill offer, each left null until set.
 */
package com.melnotix.mainmodule.response;

import java.util.List;

/**
 * 运单详情(GET order/{id})
 */
public class OrderDetailNewParserBean {
	private TransportOrderBean transportOrder;
	private List<ShipmentsBean> shipments;
	private WaybillOfferBean waybillOffer;

	public TransportOrderBean getTransportOrder() {
		return transportOrder;
	}

	public void setTransportOrder(TransportOrderBean transportOrder) {
		this.transportOrder = transportOrder;
	}

	public List<ShipmentsBean> getShipments() {
		return shipments;
	}

	public void setShipments(List<ShipmentsBean> shipments) {
		this.shipments = shipments;
	}

	public WaybillOfferBean getWaybillOffer() {
		return waybillOffer;
	}

	public void setWaybillOffer(WaybillOfferBean waybillOffer) {
		this.waybillOffer = waybillOffer;
	}

	/**
	 * Holds the offer's waybill id and its unload flag.
	 */
	public static class WaybillOfferBean {
		private String waybillId;
		/**
		 * 是否需要卸货通知
		 */
		private boolean isUnload;

		public String getWaybillId() {
			return waybillId;
		}

		public void setWaybillId(String waybillId) {
			this.waybillId = waybillId;
		}

		/**
		 * The accessors are named isIsUnload and setIsUnload because the field itself starts with
		 * is; renaming them changes the property name that bean-based tools see.
		 */
		public boolean isIsUnload() {
			return isUnload;
		}

		public void setIsUnload(boolean unload) {
			isUnload = unload;
		}
	}
}
