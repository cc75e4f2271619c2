/*
 * Vibrates for the given milliseconds through the system vibrator, and does nothing when no
 * vibrator service is returned.
 */
package com.melnotix.mainmodule.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

/**
 * 震动提示（需要 VIBRATE 权限）
 */
public class TipHelper {

    public static void Vibrate(Activity activity, long milliseconds) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }
}
