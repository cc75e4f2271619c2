// Stand-in for the Baidu Location SDK client: delivers the position from the system property stub.location on a background timer.
package com.baidu.location;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private static final String TAG = "LocationClient";
    /** Read at every fix: "lat,lng,province,city,district,street,cityCode,adCode". */
    public static final String PROPERTY = "stub.location";

    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private Timer timer;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The first fix comes at once; then one each scan span when that is at least 1000 ms. */
    public synchronized void start() {
        if (timer != null) {
            return;
        }
        timer = new Timer(TAG, true);
        if (option.scanSpan >= 1000) {
            timer.schedule(newFixTask(), 0, option.scanSpan);
        } else {
            timer.schedule(newFixTask(), 0);
        }
    }

    public synchronized boolean isStarted() {
        return timer != null;
    }

    /** Asks for one extra fix; returns 0 when it is scheduled and 1 when the client is not started. */
    public synchronized int requestLocation() {
        if (timer == null) {
            return 1;
        }
        timer.schedule(newFixTask(), 0);
        return 0;
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private TimerTask newFixTask() {
        return new TimerTask() {
            @Override
            public void run() {
                BDLocation location = BDLocation.fromSetting(System.getProperty(PROPERTY), option.isNeedAddress);
                for (BDLocationListener listener : listeners) {
                    try {
                        listener.onReceiveLocation(location);
                    } catch (RuntimeException e) {
                        // Keeps the timer alive for the next fix.
                        Log.e(TAG, "listener failed", e);
                    }
                }
            }
        };
    }
}
