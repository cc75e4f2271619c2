// Stand-in for the AMap Location SDK client: delivers the position from the system property stub.amap.location on a background timer.
package com.amap.api.location;

import android.app.Notification;
import android.content.Context;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class AMapLocationClient {
    private static final String TAG = "AMapLocationClient";
    /** Read at every fix: "lat,lng,province,city,district,street,cityCode,adCode". */
    public static final String PROPERTY = "stub.amap.location";

    private static volatile boolean privacyShown;
    private static volatile boolean privacyAgreed;

    private AMapLocationClientOption option = new AMapLocationClientOption();
    private volatile AMapLocationListener listener;
    private Timer timer;

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    /** Refuses to be built before the privacy notice was shown and agreed to. */
    public AMapLocationClient(Context context) throws Exception {
        if (!privacyShown || !privacyAgreed) {
            throw new Exception("privacy policy not shown or not agreed");
        }
    }

    // The caller's service already runs in the foreground with this notification.
    public void enableBackgroundLocation(int notificationId, Notification notification) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** The first fix comes at once, then one per interval (at least 1000 ms). */
    public synchronized void startLocation() {
        if (timer != null) {
            return;
        }
        timer = new Timer(TAG, true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                AMapLocationListener l = listener;
                if (l == null) {
                    return;
                }
                try {
                    l.onLocationChanged(AMapLocation.fromSetting(System.getProperty(PROPERTY), option.needAddress));
                } catch (RuntimeException e) {
                    // Keeps the timer alive for the next fix.
                    Log.e(TAG, "listener failed", e);
                }
            }
        }, 0, Math.max(1000, option.interval));
    }

    public synchronized void stopLocation() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
