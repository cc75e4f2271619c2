/*
 * Models a bill list reply as one overall total and a list of bill rows, each row tying an order
 * and waybill to its route, amount, creation time and settled flag; everything is stored and
 * returned as set.
 */
package com.melnotix.mainmodule.response;

import java.util.List;

/**
 * 账单列表(GET bill、bill/paid、bill/unpaid)
 */
public class BillListParserBean {
	/**
	 * Boxed Double, so it stays null when never set, and unboxing it into a double then throws
	 * NullPointerException.
	 */
	private Double total;
	private List<BillBrief> bills;

	public Double getTotal() {
		return total;
	}

	public void setTotal(Double total) {
		this.total = total;
	}

	public List<BillBrief> getBills() {
		return bills;
	}

	public void setBills(List<BillBrief> bills) {
		this.bills = bills;
	}

	public static class BillBrief {
		private long orderId;
		private String waybillId;
		private String fromDetail;
		private String toDetail;
		/**
		 * Boxed like total, so a row can carry no amount at all, unlike the primitive createTime
		 * below, which defaults to 0.
		 */
		private Double amount;
		private long createTime;
		/**
		 * 是否已结算
		 */
		private boolean pay;

		public long getOrderId() {
			return orderId;
		}

		public void setOrderId(long orderId) {
			this.orderId = orderId;
		}

		public String getWaybillId() {
			return waybillId;
		}

		public void setWaybillId(String waybillId) {
			this.waybillId = waybillId;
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

		public Double getAmount() {
			return amount;
		}

		public void setAmount(Double amount) {
			this.amount = amount;
		}

		public long getCreateTime() {
			return createTime;
		}

		public void setCreateTime(long createTime) {
			this.createTime = createTime;
		}

		public boolean isPay() {
			return pay;
		}

		public void setPay(boolean pay) {
			this.pay = pay;
		}
	}
}
