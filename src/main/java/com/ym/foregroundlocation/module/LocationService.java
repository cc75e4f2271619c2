/*
 * Runs the AMap location client as a foreground service. onCreate builds the notification first.
 * Then each onStartCommand marks the service live, configures a new client from the options held
 * in LocationInfoManage and starts foreground mode with that same notification. Every fix or error
 * reported to the listener is turned into a code/data object and stored back in
 * LocationInfoManage, where the module's getLocationInfo picks it up. onDestroy stops the client
 * and clears the live flag.
 */
package com.ym.foregroundlocation.module;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocationService extends Service {
    /**
     * Static so the static listener class can log with it.
     */
    private static final String TAG = LocationService.class.getSimpleName();
    private static final int NOTIFICATION_ID = 1001;

    // 声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    // 声明定位回调监听器
    public MyAMapLocationListener mLocationListener = new MyAMapLocationListener();
    private Notification notification;
    /**
     * Shared with ForegroundLocationModule, which checks it to avoid starting the service again
     * while it is live; set in onStartCommand and cleared in onDestroy.
     */
    public static boolean serviceIsLive = false;

    private void startLocation() {
        try {
            JSONObject options = LocationInfoManage.getInstance().getOptions();
            // Privacy display and consent are both set to true before the client is created below.
            AMapLocationClient.updatePrivacyShow(getApplicationContext(), true, true);
            AMapLocationClient.updatePrivacyAgree(getApplicationContext(), true);

            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();

            // Each option is applied only when its key is present; missing keys, or null options,
            // leave the AMapLocationClientOption defaults in place.
            if (options != null) {
                if (options.containsKey("needAddress")) {
                    // 设置是否返回地址信息
                    mLocationOption.setNeedAddress(options.getBoolean("needAddress"));
                }

                if (options.containsKey("interval")) {
                    // 设置定位间隔
                    mLocationOption.setInterval(options.getLongValue("interval"));
                }

                if (options.containsKey("mode")) {
                    // 设置定位模式
                    String mode = options.getString("mode");
                    // The mode string must match one of these three names exactly, including the
                    // spelling Hight_Accuracy; any other value leaves the default mode.
                    if ("Hight_Accuracy".equals(mode)) {
                        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                    } else if ("Battery_Saving".equals(mode)) {
                        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                    } else if ("Device_Sensors".equals(mode)) {
                        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
                    }
                }

                if (options.containsKey("httpTimeOut")) {
                    // 设置定位请求超时时间
                    mLocationOption.setHttpTimeOut(options.getLongValue("httpTimeOut"));
                }

                if (options.containsKey("locationCache")) {
                    // 设置是否开启定位缓存
                    mLocationOption.setLocationCacheEnable(options.getBoolean("locationCache"));
                }

                if (options.containsKey("gpsFirst")) {
                    // 设置是否GPS优先
                    mLocationOption.setGpsFirst(options.getBoolean("gpsFirst"));
                }
            }

            mLocationClient = new AMapLocationClient(getApplicationContext());
            // Uses the notification built in onCreate, so onCreate must run before this.
            mLocationClient.enableBackgroundLocation(NOTIFICATION_ID, this.notification);
            //设置定位参数和定位监听
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.setLocationListener(mLocationListener);
            mLocationClient.startLocation();
        } catch (Exception e) {
            // Any exception while setting up the client is rethrown unchecked, so onStartCommand
            // ends before startForeground runs.
            throw new RuntimeException(e);
        }
    }

    public LocationService() {
    }

    /**
     * 声明定位回调监听器
     */
    static class MyAMapLocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            Log.d(TAG, "onLocationChanged: " + aMapLocation.getErrorCode());

            // An error code of 0 counts as a fix; anything else stores {"code":0,"data":null},
            // which replaces the previous fix, so readers lose the last good position.
            if (aMapLocation.getErrorCode() == 0) {
                JSONObject location = new JSONObject();
                location.put("latitude", aMapLocation.getLatitude());
                location.put("longitude", aMapLocation.getLongitude());
                location.put("time", aMapLocation.getTime());

                JSONObject address = new JSONObject();
                address.put("province", aMapLocation.getProvince());
                address.put("city", aMapLocation.getCity());
                address.put("district", aMapLocation.getDistrict());
                address.put("street", aMapLocation.getStreet());
                address.put("poiName", aMapLocation.getPoiName());
                address.put("streetNum", aMapLocation.getStreetNum());

                location.put("address", address);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", location);
                jsonObject.put("code", 1);
                LocationInfoManage.getInstance().setLocationInfo(jsonObject);
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", null);
                jsonObject.put("code", 0);
                LocationInfoManage.getInstance().setLocationInfo(jsonObject);
            }
        }
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "LocationService onCreate");
        // Built here, before onStartCommand, because both startLocation and startForeground need
        // it.
        this.notification = createForegroundNotification();
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started, by
        // ForegroundLocationModule.startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "LocationService onStartCommand");
        // Set before location starts, so the module's check sees the service as live from this
        // point.
        serviceIsLive = true;
        startLocation();
        // startForeground follows startLocation; on Android 8.0 and later a service started with
        // startForegroundService must call it soon, so a slow or failing startLocation delays it.
        startForeground(NOTIFICATION_ID, this.notification);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "LocationService onDestroy");
        serviceIsLive = false;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }

        notification = null;
        // Passing true also removes the notification.
        stopForeground(true);
        super.onDestroy();
    }


    private Notification createForegroundNotification() {
        String notificationChannelId = "notification_channel_id_01";
        // 描述
        String notificationChannelDescription = "Channel description";
        // 获取系统通知服务
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android 8.0; below that the channel id given to
        // the builder is unused.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // 创建通知渠道（仅在 Android Oreo 及以上版本需要）
            CharSequence name = "Foreground Service Notification";

            // IMPORTANCE_HIGH lets the channel make sound and show as a heads-up notification.
            int importance = NotificationManager.IMPORTANCE_HIGH; // 设置通知重要性级别
            NotificationChannel channel = new NotificationChannel(notificationChannelId, name, importance);

            channel.setDescription(notificationChannelDescription);

            // 配置更多通知渠道选项
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            // The pattern alternates off and on durations in milliseconds: no delay, 1000 ms on,
            // 500 ms off, 1000 ms on.
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(true);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        // 创建通知构建器
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, notificationChannelId);
        // Uses the application's own icon from its application info.
        builder.setSmallIcon(getApplicationInfo().icon);
        builder.setContentTitle("示例应用");
        builder.setContentText("正在运行");
        builder.setWhen(System.currentTimeMillis());

        // 构建通知并返回
        return builder.build();

    }

}
