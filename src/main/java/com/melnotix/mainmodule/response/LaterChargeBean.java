/*
 * Mirrors EarlyChargeBean with fewer fields: value getters map null to an empty string, and
 * receipt getters return the field as stored, possibly null.
 */
package com.melnotix.mainmodule.response;

public class LaterChargeBean {
	private String warehouseIn;
	private String warehouseInReceipt;

	private String unload;
	private String unloadReceipt;
	private String overtime;
	private String overtimeReceipt;
	private String unloadGate;
	private String unloadGateReceipt;
	/**
	 * As in EarlyChargeBean, detention has no receipt field.
	 */
	private String detention;
	private String other;
	private String otherReceipts;
	private String otherDesc;

	public String getWarehouseIn() {
		// After setWarehouseIn(null), getWarehouseIn() returns "". unload, overtime, unloadGate,
		// detention, other and otherDesc behave the same way, while the five receipt fields do
		// not.
		return warehouseIn == null ? "" : warehouseIn;
	}

	public void setWarehouseIn(String warehouseIn) {
		this.warehouseIn = warehouseIn;
	}

	public String getWarehouseInReceipt() {
		// No default here: an unset receipt reads null.
		return warehouseInReceipt;
	}

	public void setWarehouseInReceipt(String warehouseInReceipt) {
		this.warehouseInReceipt = warehouseInReceipt;
	}

	public String getUnload() {
		return unload == null ? "" : unload;
	}

	public void setUnload(String unload) {
		this.unload = unload;
	}

	public String getUnloadReceipt() {
		return unloadReceipt;
	}

	public void setUnloadReceipt(String unloadReceipt) {
		this.unloadReceipt = unloadReceipt;
	}

	public String getOvertime() {
		return overtime == null ? "" : overtime;
	}

	public void setOvertime(String overtime) {
		this.overtime = overtime;
	}

	public String getOvertimeReceipt() {
		return overtimeReceipt;
	}

	public void setOvertimeReceipt(String overtimeReceipt) {
		this.overtimeReceipt = overtimeReceipt;
	}

	public String getUnloadGate() {
		return unloadGate == null ? "" : unloadGate;
	}

	public void setUnloadGate(String unloadGate) {
		this.unloadGate = unloadGate;
	}

	public String getUnloadGateReceipt() {
		return unloadGateReceipt;
	}

	public void setUnloadGateReceipt(String unloadGateReceipt) {
		this.unloadGateReceipt = unloadGateReceipt;
	}

	public String getDetention() {
		return detention == null ? "" : detention;
	}

	public void setDetention(String detention) {
		this.detention = detention;
	}

	public String getOther() {
		return other == null ? "" : other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public String getOtherReceipts() {
		return otherReceipts;
	}

	public void setOtherReceipts(String otherReceipts) {
		this.otherReceipts = otherReceipts;
	}

	public String getOtherDesc() {
		return otherDesc == null ? "" : otherDesc;
	}

	public void setOtherDesc(String otherDesc) {
		this.otherDesc = otherDesc;
	}

}
