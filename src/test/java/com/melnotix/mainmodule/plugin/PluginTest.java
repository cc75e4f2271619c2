/*
 * Exercises ForegroundLocationModule the way a uni-app host would. Before each test the
 * process-wide LocationInfoManage snapshot is reset, stub.amap.location is set to a fixed
 * position, and the module is attached to a bare Activity. Every callback payload is collected in
 * answers. start calls startLocationService, replays the permission answer the system would give,
 * and builds the LocationService the module asked for, keeping it in service so that stopService
 * destroys it afterwards. The tests then check the notification, the callback codes and the
 * location that getLocationInfo reports.
 */
package com.melnotix.mainmodule.plugin;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.melnotix.mainmodule.AppTestBase;
import com.ym.foregroundlocation.module.ForegroundLocationModule;
import com.ym.foregroundlocation.module.LocationInfoManage;
import com.ym.foregroundlocation.module.LocationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The uni-app location plug-in, driven as its host would (the module on an Activity, permission results handed on). */
public class PluginTest extends AppTestBase {
    /**
     * A position given through stub.amap.location. Its first two values are the latitude and
     * longitude readsLatestLocation expects back, and the next four are the province, city,
     * district and street.
     */
    private static final String FIX = "32.0603,118.7969,江苏省,南京市,玄武区,中山路,025,320102";

    private ForegroundLocationModule module;
    private Activity activity;
    /**
     * Every callback payload in arrival order. Each check reads the last entry.
     */
    private final List<Object> answers = new ArrayList<>();
    private final UniJSCallback cb = new UniJSCallback() {
        public void invoke(Object data) {
            answers.add(data);
        }
    };
    /**
     * Null until a start call launches the service. start builds it only once, so a second call
     * within a test does not create another.
     */
    private ServiceController<LocationService> service;

    @Before
    public void freshProcess() throws Exception {
        // The manager is process-wide: give it back the snapshot a new process starts with.
        Constructor<LocationInfoManage> c = LocationInfoManage.class.getDeclaredConstructor();
        c.setAccessible(true);
        Field f = LocationInfoManage.class.getDeclaredField("locationInfo");
        f.setAccessible(true);
        f.set(LocationInfoManage.getInstance(), c.newInstance().getLocationInfo());
        System.setProperty("stub.amap.location", FIX);
        shadowOf(app).clearStartedServices(); // the app's own start asks for its daemons
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new ForegroundLocationModule();
        // Permission requests made through this instance are recorded on activity, which is where
        // start reads them from.
        module.mUniSDKInstance = new AbsSDKInstance(activity);
    }

    @After
    public void stopService() {
        // Only tests that got a service started have one to destroy.
        if (service != null) {
            service.destroy();
        }
        System.clearProperty("stub.amap.location");
    }

    /** Calls startLocationService, answers the permission request and, as Android would, runs the service it started. */
    private JSONObject start(JSONObject options) {
        module.startLocationService(options, cb);
        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        // The module asks with request code 10001, and the same code is passed back below.
        assertEquals(10001, req.requestCode);
        // The results copy the permissions actually held, so a denyPermissions call turns into a
        // -1 (denied) entry.
        int[] results = new int[req.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = activity.checkSelfPermission(req.requestedPermissions[i]);
        }
        module.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        // A service intent is queued only once permission is granted. When service is already set,
        // the running one is kept.
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null && service == null) {
            assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
            // create followed by startCommand with flags 0 and start id 1 replays what Android
            // does for startService.
            service = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
        }
        return (JSONObject) answers.get(answers.size() - 1);
    }

    /**
     * Builds the options startLocationService reads; only the interval differs between tests.
     */
    private static JSONObject options(long interval) {
        JSONObject o = new JSONObject();
        o.put("needAddress", true);
        o.put("interval", interval);
        o.put("mode", "Hight_Accuracy");
        return o;
    }

    @Test
    public void startsForegroundServiceWithNotification() {
        JSONObject answer = start(options(5000));
        assertEquals(1, answer.getIntValue("code"));
        // On success, data is an empty object.
        assertEquals(0, answer.getJSONObject("data").size());
        assertTrue(LocationService.serviceIsLive);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(1001, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals("示例应用", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("正在运行", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("notification_channel_id_01", n.getChannelId());
        assertNotNull(nm.getNotificationChannel("notification_channel_id_01"));
        assertEquals(n, shadowOf(nm).getNotification(1001));
        assertEquals(com.melnotix.mainmodule.R.mipmap.ic_launcher, n.icon); // the host app's icon

        // A second call while it runs: a toast, no second service, and the callback still reports success.
        answer = start(options(5000));
        waitForToast("前台服务正在运行中...");
        assertEquals(1, answer.getIntValue("code"));
        // The second call queued no service intent.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void deniedLocationPermissionReportsFailure() {
        shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        JSONObject answer = start(options(5000));
        assertEquals(0, answer.getIntValue("code"));
        assertEquals("申请权限失败", answer.getString("message"));
        assertNull(service);

        // The request is cancelled: Android answers with empty arrays.
        module.onRequestPermissionsResult(10001, new String[0], new int[0]);
        // Empty arrays also report failure and start nothing.
        assertEquals(0, ((JSONObject) answers.get(answers.size() - 1)).getIntValue("code"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void readsLatestLocation() {
        // Before any service runs, the answer has success false and empty data.
        module.getLocationInfo(new JSONObject(), cb);
        JSONObject before = (JSONObject) answers.get(0);
        assertEquals(false, before.getBoolean("success"));
        assertEquals(0, before.getJSONObject("data").size());

        start(options(1000));
        final JSONObject[] got = new JSONObject[1];
        // Fixes arrive on another thread, so getLocationInfo is polled until code is 1. It also
        // accepts null options.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                module.getLocationInfo(null, cb);
                got[0] = (JSONObject) answers.get(answers.size() - 1);
                return got[0].getIntValue("code") == 1;
            }
        });
        JSONObject data = got[0].getJSONObject("data");
        assertEquals(32.0603, data.getDoubleValue("latitude"), 1e-9);
        assertEquals(118.7969, data.getDoubleValue("longitude"), 1e-9);
        assertTrue(data.getLongValue("time") > 0);
        JSONObject address = data.getJSONObject("address");
        assertEquals("江苏省", address.getString("province"));
        assertEquals("南京市", address.getString("city"));
        assertEquals("玄武区", address.getString("district"));
        assertEquals("中山路", address.getString("street"));
        assertTrue(address.containsKey("poiName") && address.containsKey("streetNum"));

        // The position is lost: the next fix fails and overwrites the last one.
        System.clearProperty("stub.amap.location");
        // Polls the singleton directly until the failed fix, code 0, has replaced the good one.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return LocationInfoManage.getInstance().getLocationInfo().getIntValue("code") == 0;
            }
        });
        module.getLocationInfo(null, cb);
        JSONObject lost = (JSONObject) answers.get(answers.size() - 1);
        // The data key is present but null, unlike the empty object returned before any fix.
        assertTrue(lost.containsKey("data") && lost.get("data") == null);
    }
}
