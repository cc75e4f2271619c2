/*
 * Bundles a status code, a parsed object and the raw text. It can be built empty and filled by
 * setters, or filled at once by the three-argument constructor.
 */
package com.melnotix.mainmodule.response;

/**
 * ElementNetUtil 的请求结果：HTTP 状态码、按 parseClass 解析出的对象(可为 null)
 * 和未经改动的响应文本(错误响应的文本也在这里)。
 */
public class ResultBean {
	private int statusCode;
	/**
	 * Typed as Object, so callers cast it to the requested parse class and must allow for null.
	 */
	private Object object;
	private String json;

	public ResultBean() {
	}

	public ResultBean(int statusCode, Object object, String json) {
		this.statusCode = statusCode;
		this.object = object;
		this.json = json;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
