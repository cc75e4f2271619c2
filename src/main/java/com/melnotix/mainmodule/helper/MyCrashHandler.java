/*
 * Singleton that, once init has stored the application context and the handler then current,
 * writes a report for an uncaught throwable and passes it on. Making it the default handler is not
 * done here, and init has to run before that so defaultHandler holds the earlier handler rather
 * than this one.
 */
package com.melnotix.mainmodule.helper;

import android.content.Context;
import android.os.Build;

import com.melnotix.mainmodule.utils.loggerUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息写到 files/crash/ 下的文本文件，再交给原来的处理器
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "MyCrashHandler";
    private static MyCrashHandler instance;
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private MyCrashHandler() {
    }

    public static synchronized MyCrashHandler getInstance() {
        if (instance == null) {
            instance = new MyCrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        loggerUtils.E(TAG, ex);
        saveCrashInfo(thread, ex);
        // The self check stops endless recursion when init ran after this handler was installed;
        // with no earlier handler the process is killed directly.
        if (defaultHandler != null && defaultHandler != this) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) {
        // Without init there is no files directory to write to, so only the log line above is
        // kept.
        if (context == null) {
            return;
        }
        PrintWriter writer = null;
        try {
            File dir = new File(context.getFilesDir(), "crash");
            dir.mkdirs();
            // One name per second: two crashes in the same second write the same file, and the
            // later one replaces the earlier.
            String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
            writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".txt")));
            writer.println("time: " + time);
            writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
        } catch (Exception e) {
            loggerUtils.E(TAG, e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
