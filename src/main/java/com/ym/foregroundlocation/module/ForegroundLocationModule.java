/*
 * Exposes two JS methods to a uni-app page. startLocationService stores the caller's options in
 * the LocationInfoManage singleton, requests location permissions and starts LocationService.
 * getLocationInfo returns the latest result that service has written to the same singleton. From
 * Android 6.0 the permission answer comes back asynchronously, so the callback is kept in a field
 * and answered later from onRequestPermissionsResult; on older versions the service is started and
 * the callback answered at once.
 */
package com.ym.foregroundlocation.module;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.common.core.permission.PermissionControler;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class ForegroundLocationModule extends UniModule {
    private static final String TAG = ForegroundLocationModule.class.getSimpleName();
    private static final int REQUEST_CODE = 10001;
    /**
     * Callback from the last startLocationService call; a later call replaces it, so only the
     * latest caller gets the permission outcome.
     */
    private UniJSCallback uniJSCallback;

    /**
     * Success reply shape, e.g. an empty data object gives {"code":1,"data":{}}.
     */
    private JSONObject createSuccessJson(JSONObject data) {
        JSONObject json = new JSONObject();
        json.put("code", 1);
        json.put("data", data);
        return json;
    }

    /**
     * Failure reply shape, e.g. {"code":0,"message":"申请权限失败"}; it carries no data key.
     */
    private JSONObject createFailJson(String err) {
        JSONObject json = new JSONObject();
        json.put("code", 0);
        json.put("message", err);
        return json;
    }

    @UniJSMethod(uiThread = true)
    public void startLocationService(JSONObject options, UniJSCallback uniJSCallback) {
        Log.d(TAG, "Android 开始启动定位前台服务");
        // Options must be stored before the service starts, because LocationService reads them
        // from the singleton when it configures the location client.
        LocationInfoManage.getInstance().setOptions(options);
        this.uniJSCallback = uniJSCallback;
        checkPermisssion();
    }

    @UniJSMethod(uiThread = true)
    public void getLocationInfo(JSONObject options, UniJSCallback jsCallback) {
        Log.d(TAG, "Android 获取定位信息");
        if (jsCallback != null) {
            // Returns the stored object as is: before the first fix it is
            // {"success":false,"data":{}}, and afterwards it has the code/data shape written by
            // the service listener.
            jsCallback.invoke(LocationInfoManage.getInstance().getLocationInfo());
        }
    }

    private Context getContext() {
        return mUniSDKInstance.getContext();
    }


    private void checkPermisssion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermission();
        } else {
            startService();
            //直接启动服务
            if (uniJSCallback != null) {
                // Success is reported even when startService only showed the already-running
                // toast.
                uniJSCallback.invoke(createSuccessJson(new JSONObject()));
            }
        }
    }

    /**
     * The context is cast to Activity, so the module must be bound to an Activity; the answer
     * arrives later in onRequestPermissionsResult under REQUEST_CODE.
     */
    private void requestPermission() {
        Log.d(TAG, "Android 申请权限");
        String[] Permissions = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
        // REQUEST_CODE为int型常量
        PermissionControler.requestPermissions((Activity) getContext(), Permissions, REQUEST_CODE);
    }

    //判断权限是否请求成功
    private boolean checkResult(String[] Permissions, int[] results) {
        // Every result must be granted; a single denial, or no result at all (a cancelled
        // request), fails the whole request.
        for (int i = 0; i < results.length; i++) {
            // Permissions is indexed by the same i as results, so it must be at least as long as
            // results.
            Log.d(TAG, Permissions[i]);
            Log.d(TAG, results[i]+"");
            if (results[i] != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return results.length > 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Results for other request codes are ignored here, but they are still passed to the
        // superclass below.
        if (requestCode == REQUEST_CODE) {
            //手动判断是否权限请求成功
            if (checkResult(permissions, grantResults)) { //如果权限请求成功，启动服务
                Log.d(TAG, "Android 申请权限成功");
                startService();
                //直接启动服务
                if (uniJSCallback != null) {
                    uniJSCallback.invoke(createSuccessJson(new JSONObject()));
                }
            } else {
                Log.d(TAG, "Android 申请权限失败");
                if (uniJSCallback != null) {
                    uniJSCallback.invoke(createFailJson("申请权限失败"));
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void startService() {
        if (!LocationService.serviceIsLive) {  // 检查是否定位前台服务是否已经在运行中
            Intent intent = new Intent(getContext(), LocationService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getContext().startForegroundService(intent);
            } else {
                getContext().startService(intent);
            }
        } else {
            Toast.makeText(getContext(), "前台服务正在运行中...", Toast.LENGTH_SHORT).show();
        }
    }
}
