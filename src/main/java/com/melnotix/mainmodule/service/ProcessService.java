/*
 * Service with no behaviour of its own: onCreate only calls super, and onBind returns null, so
 * clients cannot bind to it.
 */
package com.melnotix.mainmodule.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class ProcessService extends Service {
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
