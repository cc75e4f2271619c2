/*
 * Lazily creates one shared instance under the class lock, so concurrent first calls to
 * getInstance still get the same object; Order_Change_Code is an instance field, so it is read
 * through that instance.
 */
package com.melnotix.mainmodule.response;

/**
 * EventBus 消息码
 */
public class EventBusCode {
	private static EventBusCode instance;

	/**
	 * 抢单队列中的运单有变化
	 */
	public final int Order_Change_Code = 1;

	private EventBusCode() {
	}

	public static synchronized EventBusCode getInstance() {
		if (instance == null) {
			instance = new EventBusCode();
		}
		return instance;
	}
}
