/*
 * Carries what one request needs: a context, a url, parameters as a map or a ready JSON body, a
 * parameter layout type, the class to parse the reply into, and three flags. It is filled by
 * setters before being handed on, and nothing here checks that its fields agree.
 */
package com.melnotix.mainmodule.response;

import android.content.Context;

import java.util.Map;

/**
 * 请求描述：ServerDataManager 把它交给 ElementNetUtil。
 * HTTP 方法由调用的 ServerDataManager 方法决定，httpType 只决定参数的放法
 * (ElementComParams.HTTP_TYPE_*)。
 */
public class RequestBean {
	/**
	 * Held as a strong reference for as long as this object lives.
	 */
	private Context context;
	/**
	 * 相对于 host_url 的路径(不以 / 开头)，或以 http 开头的完整地址
	 */
	private String requestUrl;
	/**
	 * 保留调用者的引用(不复制)，之后放入的参数也会发送，顺序保持不变
	 */
	private Map<String, ?> requestDataMap;
	/**
	 * 现成的 JSON 请求体，设置后原样发送
	 */
	private String requestJson;
	/**
	 * Int layout code, left at 0 if never set.
	 */
	private int httpType;
	/**
	 * Class the reply is parsed into; BaseParseBean or ElementParserBean go here when no parsed
	 * result is wanted.
	 */
	private Class<?> parseClass;
	/**
	 * 为 true 时保存本次响应的 Set-Cookie
	 */
	private boolean needSetCookie;
	/**
	 * The encryption and gzip flags default to false and are only stored here.
	 */
	private boolean needEncrypting;
	private boolean doGZip;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public Map<String, ?> getRequestDataMap() {
		return requestDataMap;
	}

	public void setRequestDataMap(Map<String, ?> requestDataMap) {
		this.requestDataMap = requestDataMap;
	}

	public String getRequestJson() {
		return requestJson;
	}

	public void setRequestJson(String requestJson) {
		this.requestJson = requestJson;
	}

	public int getHttpType() {
		return httpType;
	}

	public void setHttpType(int httpType) {
		this.httpType = httpType;
	}

	public Class<?> getParseClass() {
		return parseClass;
	}

	public void setParseClass(Class<?> parseClass) {
		this.parseClass = parseClass;
	}

	public boolean isNeedSetCookie() {
		return needSetCookie;
	}

	public void setNeedSetCookie(boolean needSetCookie) {
		this.needSetCookie = needSetCookie;
	}

	public boolean isNeedEncrypting() {
		return needEncrypting;
	}

	public void setNeedEncrypting(boolean needEncrypting) {
		this.needEncrypting = needEncrypting;
	}

	public boolean isDoGZip() {
		return doGZip;
	}

	public void setDoGZip(boolean doGZip) {
		this.doGZip = doGZip;
	}
}
