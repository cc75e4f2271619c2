/*
 * Base class with empty success and failure hooks that subclasses override. ServerDataManager
 * calls onFailure when a request finds no network.
 */
package com.melnotix.mainmodule.common.listener;

import android.content.Context;

/**
 * 文件名：NetConnectListener.java
 */
public class NetConnectListener {

	private Context mContext;

	public NetConnectListener(Context context) {
		// Keeping the application context means this listener does not retain an Activity context.
		this.mContext = context.getApplicationContext();
	}

	public void onSuccess() {
	}

	public void onFailure() {
	}
}
