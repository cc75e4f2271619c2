/*
 * Broadcast receiver whose onReceive is empty, so every broadcast it receives is ignored.
 */
package com.melnotix.mainmodule.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ProcessReceiver1 extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
	}
}
