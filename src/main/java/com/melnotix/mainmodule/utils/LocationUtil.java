/*
 * Turns coordinates into place data through a reverse-geocoding web service. All three public
 * methods go through reverseGeocode, which reads the API key from the manifest, makes a blocking
 * GET and returns the result object only when status is 0. getCurrentAreaCode and getCurrentCity
 * read fields of its addressComponent, and getCurrentAddress reads formatted_address.
 */
package com.melnotix.mainmodule.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.melnotix.mainmodule.BaseApplication;
import com.melnotix.mainmodule.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 逆地理编码（百度 Web 服务 reverse_geocoding，bd09ll 坐标，服务地址为 R.string.geocoder_host_url）。请求是阻塞的，只能在工作线程调用。
 * 密钥取自 manifest 的 meta-data com.baidu.lbsapi.API_KEY；没有密钥或请求失败时结果为 ""。
 */
public class LocationUtil {

    private static final String TAG = "LocationUtil";
    /**
     * Appended straight to the host string, so geocoder_host_url must end with "/".
     */
    private static final String GEOCODER_PATH = "reverse_geocoding/v3/?output=json&coordtype=bd09ll";

    /**
     * 所在区县的 6 位行政区划代码
     */
    public static String getCurrentAreaCode(Context context, String lat, String lng) {
        JSONObject component = getAddressComponent(context, lat, lng);
        return component == null ? "" : component.optString("adcode", "");
    }

    /**
     * 所在城市名，例如 "杭州市"
     */
    public static String getCurrentCity(String lat, String lng) {
        // Uses the application instance as its Context, so unlike getCurrentAreaCode it takes no
        // Context argument.
        JSONObject component = getAddressComponent(BaseApplication.getInstance(), lat, lng);
        return component == null ? "" : component.optString("city", "");
    }

    /**
     * 完整地址
     */
    public static String getCurrentAddress(String lat, String lng) {
        JSONObject result = reverseGeocode(BaseApplication.getInstance(), lat, lng);
        return result == null ? "" : result.optString("formatted_address", "");
    }

    private static JSONObject getAddressComponent(Context context, String lat, String lng) {
        JSONObject result = reverseGeocode(context, lat, lng);
        return result == null ? null : result.optJSONObject("addressComponent");
    }

    /**
     * 返回应答中的 result 对象，失败时返回 null
     */
    private static JSONObject reverseGeocode(Context context, String lat, String lng) {
        HttpURLConnection conn = null;
        try {
            String ak = getApiKey(context);
            if (ElementUtil.isNull(ak)) {
                return null;
            }
            // lat and lng go into the query unencoded as "lat,lng", latitude first, so they must
            // already be plain decimal strings.
            URL url = new URL(context.getString(R.string.geocoder_host_url) + GEOCODER_PATH + "&ak=" + ak + "&location=" + lat + "," + lng);
            conn = (HttpURLConnection) url.openConnection();
            // 10-second connect and read timeouts bound how long the calling thread blocks.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            // Any status other than 200 returns null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // The whole body is read before it is decoded as UTF-8.
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            // status 0 表示成功
            return json.optInt("status", -1) == 0 ? json.optJSONObject("result") : null;
        } catch (Exception e) {
            // Network errors, JSON errors and the package lookup failure from getApiKey are all
            // logged and give null.
            loggerUtils.E(TAG, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String getApiKey(Context context) throws PackageManager.NameNotFoundException {
        if (context == null) {
            return null;
        }
        // GET_META_DATA is needed for metaData to be filled in; a missing key entry gives null,
        // which reverseGeocode treats as no key.
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        return info.metaData == null ? null : info.metaData.getString("com.baidu.lbsapi.API_KEY");
    }
}
