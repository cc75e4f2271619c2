// Stand-in for StatusBarUtil: colours the status bar, darkened by the given alpha (0 = the colour as is).
package com.jaeger.library;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    private StatusBarUtil() {
    }

    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Does nothing below Lollipop; the library also tints KitKat status bars with an added
            // view.
            return;
        }
        float keep = 1 - statusBarAlpha / 255f;
        int r = (int) (((color >> 16) & 0xff) * keep + 0.5);
        int g = (int) (((color >> 8) & 0xff) * keep + 0.5);
        int b = (int) ((color & 0xff) * keep + 0.5);
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(0xff000000 | (r << 16) | (g << 8) | b);
    }
}
