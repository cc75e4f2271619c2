/*
 * Models a reply as a status code plus a list of records, where each record carries three string
 * values; objects are filled through setters and read back unchanged, with no checks.
 */
package com.melnotix.mainmodule.response;

import java.util.List;

/**
 * 北斗服务返回(报警列表、历史轨迹)
 */
public class AlarmParseBean {
	/**
	 * 0 成功
	 */
	private int code;
	/**
	 * Null until set, so readers must check it before iterating.
	 */
	private List<DataContentVo> data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public List<DataContentVo> getData() {
		return data;
	}

	public void setData(List<DataContentVo> data) {
		this.data = data;
	}

	public static class DataContentVo {
		private String number;
		private String type;
		private String time;

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}
	}
}
