/*
 * Holds early and later charge beans with their expense ids and transaction ids, plus a record id
 * and a transport order id, all through plain accessors.
 */
package com.melnotix.mainmodule.response;

public class ExtraChargeParserBean {
	private EarlyChargeBean earlyCharge;
	/**
	 * earlyExpenseId and laterExpenseId are boxed Longs, so an absent value reads null rather than
	 * 0. The primitive id and transportOrderId read 0 when unset.
	 */
	private Long earlyExpenseId;
	private Long laterExpenseId;
	private int id;
	/**
	 * Typed Object, so any value type can be stored and callers must cast it, whereas
	 * laterTransactionId is a String.
	 */
	private Object earlyTransactionId;
	private LaterChargeBean laterCharge;
	private String laterTransactionId;
	/**
	 * This is a primitive long, unlike the String order id in ExtraChargeCommitBean. Converting
	 * between the two needs Long.parseLong or String.valueOf.
	 */
	private long transportOrderId;
	public Long getEarlyExpenseId() {
		return earlyExpenseId;
	}

	public void setEarlyExpenseId(Long earlyExpenseId) {
		this.earlyExpenseId = earlyExpenseId;
	}

	public Long getLaterExpenseId() {
		return laterExpenseId;
	}

	public void setLaterExpenseId(Long laterExpenseId) {
		this.laterExpenseId = laterExpenseId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public EarlyChargeBean getEarlyCharge() {
		return earlyCharge;
	}

	public void setEarlyCharge(EarlyChargeBean earlyCharge) {
		this.earlyCharge = earlyCharge;
	}

	public Object getEarlyTransactionId() {
		return earlyTransactionId;
	}

	public void setEarlyTransactionId(Object earlyTransactionId) {
		this.earlyTransactionId = earlyTransactionId;
	}

	public LaterChargeBean getLaterCharge() {
		return laterCharge;
	}

	public void setLaterCharge(LaterChargeBean laterCharge) {
		this.laterCharge = laterCharge;
	}

	public String getLaterTransactionId() {
		return laterTransactionId;
	}

	public void setLaterTransactionId(String laterTransactionId) {
		this.laterTransactionId = laterTransactionId;
	}

	public long getTransportOrderId() {
		return transportOrderId;
	}

	public void setTransportOrderId(long transportOrderId) {
		this.transportOrderId = transportOrderId;
	}

}
