/*
 * Groups an EarlyChargeBean, a LaterChargeBean and a transport order id with no defaults, so any
 * unset part reads null.
 */
package com.melnotix.mainmodule.response;

public class ExtraChargeCommitBean {
	private EarlyChargeBean earlyCharge;
	private LaterChargeBean laterCharge;
	/**
	 * The order id is a String here, while ExtraChargeParserBean stores transportOrderId as a
	 * primitive long.
	 */
	private String transportOrderId;

	public EarlyChargeBean getEarlyCharge() {
		return earlyCharge;
	}

	public void setEarlyCharge(EarlyChargeBean earlyCharge) {
		this.earlyCharge = earlyCharge;
	}

	public LaterChargeBean getLaterCharge() {
		return laterCharge;
	}

	public void setLaterCharge(LaterChargeBean laterCharge) {
		this.laterCharge = laterCharge;
	}

	public String getTransportOrderId() {
		return transportOrderId;
	}

	public void setTransportOrderId(String transportOrderId) {
		this.transportOrderId = transportOrderId;
	}

}
