/*
 * Keeps one process-wide Toast in static fields. getInstance stores the application context once.
 * show then reuses the same Toast by replacing its text. cancel hides the Toast and drops it, so
 * the next show builds a new one.
 */
package com.melnotix.mainmodule.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 全局吐司：只保留一个 Toast，新消息替换旧消息。须先用 getInstance 以应用 context 初始化。
 */
public class ToastUtils {

    private static ToastUtils instance;
    private static Context context;
    private static Toast toast;

    private ToastUtils(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static synchronized ToastUtils getInstance(Context ctx) {
        // Only the first call stores a context; later calls ignore their argument and return the
        // same instance.
        if (instance == null) {
            instance = new ToastUtils(ctx);
        }
        return instance;
    }

    /**
     * 在主线程调用。未初始化或消息为空时不显示。
     */
    public static void show(String msg) {
        if (context == null || msg == null || msg.length() == 0) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
