/*
 * Thin wrappers over android.util.Log. String.valueOf turns a null message into the text "null"
 * rather than failing.
 */
package com.melnotix.mainmodule.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class loggerUtils {

    public static void E(String tag, Throwable e) {
        // The throwable is passed as well, so its stack trace is logged.
        Log.e(tag, e == null ? "null" : String.valueOf(e.getMessage()), e);
    }

    public static void I(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void D(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
