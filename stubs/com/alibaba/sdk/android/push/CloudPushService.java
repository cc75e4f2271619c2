// Stand-in for the Alibaba Cloud push channel: no push server, so it gives a local device id, accepts any non-empty account and delivers messages sent to that account.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.UUID;

public class CloudPushService {
    private static final String PREFS = "stub_cloud_push";
    private static final String KEY_DEVICE_ID = "device_id";

    /** The broadcast action this app's messages arrive with (its CustomReceiver listens for it). */
    public static final String ACTION_MESSAGE = "com.inthub.wuliubaodriver.push";

    private volatile String deviceId;
    private volatile Context context;
    private volatile String account;

    /** Gives the device an id (kept across starts) and answers onSuccess with it. */
    public void register(Context context, CommonCallback callback) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        deviceId = id;
        this.context = context.getApplicationContext();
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
        this.account = account;
        if (callback != null) {
            callback.onSuccess(account);
        }
    }

    /**
     * Delivers a message sent to an account, as the push channel does: only to a registered device
     * bound to that account, as a broadcast with the title, the content and the extra fields.
     */
    public boolean sendMessage(String toAccount, String title, String content, Map<String, String> extras) {
        if (context == null || toAccount == null || !toAccount.equals(account)) {
            return false;
        }
        Intent intent = new Intent(ACTION_MESSAGE).setPackage(context.getPackageName())
                .putExtra("title", title).putExtra("content", content);
        if (extras != null) {
            for (Map.Entry<String, String> e : extras.entrySet()) {
                intent.putExtra(e.getKey(), e.getValue());
            }
        }
        context.sendBroadcast(intent);
        return true;
    }
}
