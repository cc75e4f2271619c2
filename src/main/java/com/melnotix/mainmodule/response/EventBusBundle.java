/*
 * Wraps a single int code to post as an event message; the constructor sets the code and the
 * setter can change it later.
 */
package com.melnotix.mainmodule.response;

/**
 * EventBus 消息，code 取 EventBusCode 中的值
 */
public class EventBusBundle {
	private int code;

	public EventBusBundle(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
