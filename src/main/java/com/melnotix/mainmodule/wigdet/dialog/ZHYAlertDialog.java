package com.melnotix.mainmodule.wigdet.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

/**
 * The app's two-button alert. The buttons close the dialog after their listener runs.
 */
public class ZHYAlertDialog {
    private static final String TAG = "ZHYAlertDialog";

    /**
     * Returns null when the dialog cannot be shown (no context, or the screen is finishing, e.g. a
     * network failure reported after the user left).
     */
    public static Dialog show(Context context, String title, String message,
                              String positiveText, DialogInterface.OnClickListener positive,
                              String negativeText, DialogInterface.OnClickListener negative) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return null;
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            if (!TextUtils.isEmpty(positiveText)) {
                builder.setPositiveButton(positiveText, positive);
            }
            if (!TextUtils.isEmpty(negativeText)) {
                builder.setNegativeButton(negativeText, negative);
            }
            AlertDialog dialog = builder.create();
            dialog.show();
            return dialog;
        } catch (Exception e) {
            // A context without a window (e.g. the application) cannot show a dialog.
            Log.e(TAG, "show failed", e);
            return null;
        }
    }
}
