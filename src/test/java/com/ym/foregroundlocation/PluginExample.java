package com.ym.foregroundlocation;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.ym.foregroundlocation.module.ForegroundLocationModule;
import com.ym.foregroundlocation.module.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the plug-in, under Robolectric: creates the module, hands it its instance,
 * calls startLocationService and getLocationInfo and prints what comes back.
 * Run: mvn -q test -Dtest=PluginExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

    /** The host's page: it hands permission results on to its module. */
    public static class HostActivity extends Activity {
        ForegroundLocationModule module;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Test
    public void run() throws Exception {
        if (System.getProperty("stub.amap.location") == null) {
            System.setProperty("stub.amap.location", "31.2304,121.4737,上海市,上海市,黄浦区,南京东路,021,310101");
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // the app's own daemons
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        ForegroundLocationModule module = new ForegroundLocationModule();
        module.mUniSDKInstance = new AbsSDKInstance(activity);
        activity.module = module;
        UniJSCallback print = new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println("callback: " + data);
            }
        };

        JSONObject options = new JSONObject();
        options.put("needAddress", true);
        options.put("interval", 5000);
        options.put("mode", "Hight_Accuracy");
        module.startLocationService(options, print);

        // The person allows the location permission; Android answers the host's page.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);

        // Android runs the service that the module started.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        LocationService service = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        System.out.println("notification: " + shown.extras.getString(Notification.EXTRA_TITLE)
                + " / " + shown.extras.getString(Notification.EXTRA_TEXT));

        Thread.sleep(1500); // the first fix comes on the location client's own thread
        module.getLocationInfo(new JSONObject(), print);
    }
}
