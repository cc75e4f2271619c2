// Stand-in for the MarsDaemon keep-alive client: starts both configured services and tells the listener when running in a daemon process.
package com.marswin89.marsdaemon;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.io.FileInputStream;

public class DaemonClient {
    private static final String TAG = "DaemonClient";

    private final DaemonConfigurations configurations;

    public DaemonClient(DaemonConfigurations configurations) {
        this.configurations = configurations;
    }

    public void onAttachBaseContext(Context base) {
        if (configurations == null) {
            return;
        }
        // This stub only starts the two services; the library also has each process watch the
        // other and restart it when it is killed.
        startService(base, configurations.persistentConfig);
        startService(base, configurations.assistantConfig);
        String process = currentProcessName();
        DaemonConfigurations.DaemonListener listener = configurations.listener;
        if (listener == null || process == null) {
            return;
        }
        if (configurations.persistentConfig != null && process.equals(configurations.persistentConfig.processName)) {
            listener.onPersistentStart(base);
        } else if (configurations.assistantConfig != null && process.equals(configurations.assistantConfig.processName)) {
            listener.onDaemonAssistantStart(base);
        }
    }

    private static void startService(Context context, DaemonConfigurations.DaemonConfiguration config) {
        if (config == null || config.serviceName == null) {
            return;
        }
        try {
            context.startService(new Intent().setClassName(context, config.serviceName));
        } catch (RuntimeException e) {
            // For example a background start refused by the system; the other service still starts.
            Log.w(TAG, "cannot start " + config.serviceName, e);
        }
    }

    private static String currentProcessName() {
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buf = new byte[256];
            int n = in.read(buf);
            int end = 0;
            while (end < n && buf[end] != 0) {
                end++;
            }
            return new String(buf, 0, end, "UTF-8").trim();
        } catch (Exception e) {
            return null;
        }
    }
}
