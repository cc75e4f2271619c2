/*
 * Service that does nothing when started and cannot be bound.
 */
package com.melnotix.mainmodule.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class ProcessService2 extends Service {

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_NOT_STICKY: if the process is killed, the system does not recreate this service
		// until it is started again.
		return START_NOT_STICKY;
	}
}
