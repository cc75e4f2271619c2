// Stand-in for the Baidu Map SDK hand-off of navigation to the external Baidu Maps app.
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class BaiduMapNavigation {
    private static final String MAP_APP_PACKAGE = "com.baidu.BaiduMap";

    private BaiduMapNavigation() {
    }

    /**
     * Opens the Baidu Maps app with a driving route. Throws BaiduMapAppNotSupportNaviException when
     * that app is not installed; returns false when the request lacks a point.
     */
    public static boolean openBaiduMapNavi(NaviParaOption option, Context context) {
        try {
            context.getPackageManager().getPackageInfo(MAP_APP_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new BaiduMapAppNotSupportNaviException("Baidu Maps app is not installed");
        }
        if (option == null || option.startPoint == null || option.endPoint == null) {
            return false;
        }
        Uri uri = Uri.parse("baidumap://map/direction?mode=driving"
                + "&origin=" + Uri.encode("latlng:" + option.startPoint + "|name:" + nonNull(option.startName))
                + "&destination=" + Uri.encode("latlng:" + option.endPoint + "|name:" + nonNull(option.endName)));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(MAP_APP_PACKAGE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
