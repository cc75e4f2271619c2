/*
 * Holds the options passed from JavaScript and the latest location result in one process-wide
 * instance. The service listener writes the result and the module reads both, with no
 * synchronization between those calls.
 */
package com.ym.foregroundlocation.module;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

public class LocationInfoManage {
    private static final String TAG = "LocationInfoManage";

    private static final LocationInfoManage INS = new LocationInfoManage();

    public static LocationInfoManage getInstance() {
        return INS;
    }

    private JSONObject locationInfo;
    private JSONObject options;

    /**
     * Initial value returned by getLocationInfo before any fix has arrived.
     */
    private LocationInfoManage() {
        locationInfo = new JSONObject();
        locationInfo.put("success", false);
        locationInfo.put("data", new JSONObject());
    }

    public void setLocationInfo(JSONObject locationInfo) {
        this.locationInfo = locationInfo;
        Log.i(TAG, "setLocationInfo: " + this.locationInfo.toJSONString());
    }

    public JSONObject getLocationInfo() {
        return locationInfo;
    }

    public JSONObject getOptions() {
        return this.options;
    }

    public void setOptions(JSONObject options) {
        this.options = options;
    }
}
