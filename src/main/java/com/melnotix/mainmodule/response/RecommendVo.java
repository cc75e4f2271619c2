/*
 * Maps rows of a local table through the afinal Table annotation. One row keeps an offer id, the
 * owning phone, a time, raw reply text and message fields, and every field has a plain getter and
 * setter.
 */
package com.melnotix.mainmodule.response;

import net.tsz.afinal.annotation.sql.Table;

/**
 * 抢单队列和消息中心共用的本地表 recommend_table(FinalDb)。
 * 数据库升级只加了 objectid、msg、title、message_phone 四列，不要再加持久化字段。
 */
@Table(name = "recommend_table")
public class RecommendVo {
	/**
	 * Primitive int, so a row that was never saved reads as 0.
	 */
	private int id;
	/**
	 * 运单邀请(offer)的 id
	 */
	private String objectid;
	/**
	 * 所属账号
	 */
	private String phone;
	/**
	 * Primitive long, so rows without a time read as 0.
	 */
	private long time;
	/**
	 * order/offer 返回的原始内容
	 */
	private String json;
	private String title;
	private String msg;
	/**
	 * Its name matches the message_phone column listed above, as objectid, msg and title also
	 * match their columns.
	 */
	private String message_phone;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getObjectid() {
		return objectid;
	}

	public void setObjectid(String objectid) {
		this.objectid = objectid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMessage_phone() {
		return message_phone;
	}

	public void setMessage_phone(String message_phone) {
		this.message_phone = message_phone;
	}
}
