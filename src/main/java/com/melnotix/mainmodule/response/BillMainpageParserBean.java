/*
 * Holds four income figures as primitive doubles, so a figure that is never set reads as 0.0
 * rather than null; nothing here checks how total relates to the paid and unpaid figures.
 */
package com.melnotix.mainmodule.response;

/**
 * 收入统计(GET bill/income)
 */
public class BillMainpageParserBean {
	private double paid;
	private double unpaid;
	private double allunpaid;
	private double total;

	public double getPaid() {
		return paid;
	}

	public void setPaid(double paid) {
		this.paid = paid;
	}

	public double getUnpaid() {
		return unpaid;
	}

	public void setUnpaid(double unpaid) {
		this.unpaid = unpaid;
	}

	public double getAllunpaid() {
		return allunpaid;
	}

	public void setAllunpaid(double allunpaid) {
		this.allunpaid = allunpaid;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}
}
