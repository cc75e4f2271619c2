/*
 * Stateless helpers: a blank-string test, with isNotNull as its exact negation, and screen
 * measurements in pixels read from the Context's resources.
 */
package com.melnotix.mainmodule.utils;

import android.content.Context;

/**
 * 通用工具：空值判断与屏幕尺寸
 */
public class ElementUtil {

    /**
     * null、空串或只含空白时为 true
     */
    public static boolean isNull(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotNull(String str) {
        return !isNull(str);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 状态栏高度（px），取不到时为 0
     */
    public static int getStatusBarHeight(Context context) {
        // Looks the platform dimen up by name; a missing resource gives id 0, hence the 0 result.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
