/*
 * Reads and writes boolean flags in the private SharedPreferences file named by
 * ElementComParams.SP_NAME_MAIN, which is fetched again on each call.
 */
package com.melnotix.mainmodule.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnotix.mainmodule.common.ElementComParams;

/**
 * SharedPreferences 读写（文件 SP_NAME_MAIN），只在本进程内使用
 */
public class SharePrefUtil {

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(ElementComParams.SP_NAME_MAIN, Context.MODE_PRIVATE);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getBoolean already sees the new value.
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }
}
