// Stand-in for the Alibaba Cloud push channel: no push server, so it gives a local device id and accepts any non-empty account.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CloudPushService {
    private static final String PREFS = "stub_cloud_push";
    private static final String KEY_DEVICE_ID = "device_id";

    private volatile String deviceId;

    /** Gives the device an id (kept across starts) and answers onSuccess with it. */
    public void register(Context context, CommonCallback callback) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        deviceId = id;
        if (callback != null) {
            callback.onSuccess(id);
        }
    }

    /** Null until register has run. */
    public String getDeviceId() {
        return deviceId;
    }

    public void bindAccount(String account, CommonCallback callback) {
        if (account == null || account.trim().isEmpty()) {
            if (callback != null) {
                callback.onFailed("ACCOUNT_EMPTY", "account is empty");
            }
            return;
        }
        if (callback != null) {
            callback.onSuccess(account);
        }
    }
}
