/*
 * Base Service that builds a ServerDataManager from the host_url string resource in onCreate so
 * that subclasses can send requests through it; the service can only be started, because onBind
 * returns null.
 */
package com.melnotix.mainmodule.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.common.listener.NetConnectListener;
import com.melnotix.mainmodule.common.listener.ProgressDialogListener;
import com.melnotix.mainmodule.common.manage.ServerDataManager;

/**
 * Description：服务的基类
 */

public class BaseService extends Service{
    /**
     * Null until onCreate runs, so subclasses must call super.onCreate() before using it.
     */
    public ServerDataManager serverDataManager;

    @Override
    public void onCreate() {
        // The progress and connection listeners are empty, so requests made through this manager
        // show no dialog and take no action on connectivity results.
        serverDataManager = new ServerDataManager(this, getResources().getString(R.string.host_url), new ProgressDialogListener() {
            @Override
            public void show(String value) {

            }

            @Override
            public void dismiss() {

            }
        }, new NetConnectListener(this) {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure() {

            }
        });
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
