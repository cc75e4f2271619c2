/*
 * Carries string charge values, most paired with a receipt string; the value getters turn null
 * into an empty string, while the receipt getters return the field as stored.
 */
package com.melnotix.mainmodule.response;

public class EarlyChargeBean {
	private String warehouseOut;
	private String warehouseOutReceipt;

	private String loading;
	private String loadingReceipt;
	private String devanning;
	private String devanningReceipt;
	private String warehousing;
	private String warehousingReceipt;
	private String overtime;
	private String overtimeReceipt;
	private String loadingGate;
	private String loadingGateReceipt;
	/**
	 * detention has no matching receipt field, unlike the charges declared before it.
	 */
	private String detention;
	private String other;
	/**
	 * A single receipts field covers the other charge, and unlike the rest it is named in the
	 * plural.
	 */
	private String otherReceipts;
	private String otherDesc;

	public String getWarehouseOut() {
		// After setWarehouseOut(null), getWarehouseOut() returns "" while getWarehouseOutReceipt()
		// still returns null if never set. The same null-to-empty rule holds for loading,
		// devanning, warehousing, overtime, loadingGate, detention, other and otherDesc.
		return warehouseOut == null ? "" : warehouseOut;
	}

	public void setWarehouseOut(String warehouseOut) {
		this.warehouseOut = warehouseOut;
	}

	public String getWarehouseOutReceipt() {
		// Receipt getters apply no default, so an unset receipt reads null.
		return warehouseOutReceipt;
	}

	public void setWarehouseOutReceipt(String warehouseOutReceipt) {
		this.warehouseOutReceipt = warehouseOutReceipt;
	}

	public String getLoading() {
		return loading == null ? "" : loading;
	}

	public void setLoading(String loading) {
		this.loading = loading;
	}

	public String getLoadingReceipt() {
		return loadingReceipt;
	}

	public void setLoadingReceipt(String loadingReceipt) {
		this.loadingReceipt = loadingReceipt;
	}

	public String getDevanning() {
		return devanning == null ? "" : devanning;
	}

	public void setDevanning(String devanning) {
		this.devanning = devanning;
	}

	public String getDevanningReceipt() {
		return devanningReceipt;
	}

	public void setDevanningReceipt(String devanningReceipt) {
		this.devanningReceipt = devanningReceipt;
	}

	public String getWarehousing() {
		return warehousing == null ? "" : warehousing;
	}

	public void setWarehousing(String warehousing) {
		this.warehousing = warehousing;
	}

	public String getWarehousingReceipt() {
		return warehousingReceipt;
	}

	public void setWarehousingReceipt(String warehousingReceipt) {
		this.warehousingReceipt = warehousingReceipt;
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

	public String getLoadingGate() {
		return loadingGate == null ? "" : loadingGate;
	}

	public void setLoadingGate(String loadingGate) {
		this.loadingGate = loadingGate;
	}

	public String getLoadingGateReceipt() {
		return loadingGateReceipt;
	}

	public void setLoadingGateReceipt(String loadingGateReceipt) {
		this.loadingGateReceipt = loadingGateReceipt;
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
		// otherDesc has no receipt, yet its getter maps null to "" like the value getters.
		return otherDesc == null ? "" : otherDesc;
	}

	public void setOtherDesc(String otherDesc) {
		this.otherDesc = otherDesc;
	}

}
