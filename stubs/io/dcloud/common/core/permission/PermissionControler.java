// Stand-in for the uni-app host's permission helper: asks the system; the host forwards the answer to the module.
package io.dcloud.common.core.permission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public final class PermissionControler {

    private PermissionControler() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
