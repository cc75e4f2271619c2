/*
 * Turns an UpdateParserBean into a Gson JsonObject so fields can be read by the ComParams key
 * names, and decides from them whether to offer an update. checkUpdate needs both a download URL
 * and a newer version before showing a dialog. Its confirm button calls download, which enqueues
 * the file with DownloadManager and registers a receiver that unregisters itself on its own
 * completion and opens the installer, or toasts a failure when no file came back.
 */
package com.melnotix.mainmodule.control;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melnotix.mainmodule.common.ComParams;
import com.melnotix.mainmodule.response.UpdateParserBean;
import com.melnotix.mainmodule.utils.FileUtils;
import com.melnotix.mainmodule.utils.ToastUtils;
import com.melnotix.mainmodule.utils.loggerUtils;

import java.io.File;

/**
 * 版本更新：与已安装版本比较，有新版本时弹出更新对话框，确认后用系统下载管理器把安装包下载到
 * ComParams.UPLOAD_FILE_PATH_DOWNLOAD，下载完成后打开安装界面。
 * 版本信息按 ComParams.KEY_VERSION / KEY_APPURL / KEY_DESCRIPTION / KEY_NEEDUPDATE 读取；
 * version 为纯数字时与 versionCode 比较，否则按 "1.2.3" 的形式与 versionName 比较。
 */
public class UpdateManager {

    private static final String TAG = "UpdateManager";
    private static final String APK_MIME = "application/vnd.android.package-archive";

    private Context context;
    private JsonObject info;

    public UpdateManager(Context context, UpdateParserBean bean) {
        this.context = context;
        // Serialising to a tree lets fields be looked up by name; a null bean gives a non-object
        // tree, so the empty object makes every lookup miss and no update is offered.
        JsonElement tree = new Gson().toJsonTree(bean);
        this.info = tree != null && tree.isJsonObject() ? tree.getAsJsonObject() : new JsonObject();
    }

    /**
     * @param silence        为 true 时已是最新版本不提示
     * @param cancelListener 用户取消更新对话框时回调
     */
    public void checkUpdate(boolean silence, DialogInterface.OnCancelListener cancelListener) {
        final String appUrl = getString(ComParams.KEY_APPURL);
        // A missing URL counts as no update even when the version is newer.
        if (appUrl.length() == 0 || !isNewer(getString(ComParams.KEY_VERSION))) {
            if (!silence) {
                ToastUtils.show("当前已经是最新版本");
            }
            return;
        }
        // needUpdate counts only when present, non-null and true; a forced dialog cannot be
        // dismissed by back or an outside touch and has no later button.
        boolean force = info.has(ComParams.KEY_NEEDUPDATE) && !info.get(ComParams.KEY_NEEDUPDATE).isJsonNull()
                && info.get(ComParams.KEY_NEEDUPDATE).getAsBoolean();
        String description = getString(ComParams.KEY_DESCRIPTION);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(description.length() > 0 ? description : "有新版本可以更新")
                .setCancelable(!force)
                .setOnCancelListener(cancelListener)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        download(appUrl);
                    }
                });
        // 强制更新时没有"以后再说"
        if (!force) {
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }
        builder.show();
    }

    private String getString(String key) {
        JsonElement value = info.get(key);
        // Missing and JSON null both read as "", and a numeric field comes back as its text, e.g.
        // 12 gives "12", which isNewer then compares as a versionCode.
        return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
    }

    private boolean isNewer(String version) {
        if (version.length() == 0) {
            return false;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // All digits means a versionCode, e.g. "35" is newer than code 34; anything else, such
            // as "2.1.0", is compared with versionName segment by segment. A digit string too long
            // for a long throws and is caught below as not newer.
            if (version.matches("\\d+")) {
                return Long.parseLong(version) > packageInfo.versionCode;
            }
            return compareVersionName(version, packageInfo.versionName) > 0;
        } catch (Exception e) {
            loggerUtils.E(TAG, e);
            return false;
        }
    }

    /**
     * 逐段比较数字，例如 "1.10.0" > "1.9"
     */
    private static int compareVersionName(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = (b == null ? "" : b).split("\\.");
        // Missing trailing segments count as 0, so "1.2" equals "1.2.0"; for "1.10.0" against
        // "1.9", 1 equals 1, then 10 > 9 returns 1.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int na = i < pa.length ? parseNumber(pa[i]) : 0;
            int nb = i < pb.length ? parseNumber(pb[i]) : 0;
            if (na != nb) {
                return na > nb ? 1 : -1;
            }
        }
        return 0;
    }

    private static int parseNumber(String part) {
        // Non-digits are dropped from a segment, so "3-beta" reads as 3 and "rc" as 0; a segment
        // with more digits than an int holds throws, which the catch in isNewer handles.
        String digits = part.replaceAll("\\D", "");
        return digits.length() == 0 ? 0 : Integer.parseInt(digits);
    }

    private void download(String appUrl) {
        try {
            final Context appContext = context.getApplicationContext();
            // Any earlier copy under this fixed name is deleted before the new download is
            // enqueued.
            File apk = new File(FileUtils.creatSDDir(ComParams.UPLOAD_FILE_PATH_DOWNLOAD), "driver_update.apk");
            if (apk.exists()) {
                apk.delete();
            }
            final DownloadManager manager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(appUrl));
            request.setDestinationUri(Uri.fromFile(apk));
            request.setMimeType(APK_MIME);
            request.setTitle("司机版更新");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            final long downloadId = manager.enqueue(request);
            appContext.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    // ACTION_DOWNLOAD_COMPLETE is broadcast for every download, so other ids are
                    // ignored and the receiver stays registered until its own id arrives.
                    if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                        return;
                    }
                    appContext.unregisterReceiver(this);
                    Uri uri = manager.getUriForDownloadedFile(downloadId);
                    if (uri == null) {
                        ToastUtils.show("新版本下载失败");
                        return;
                    }
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(uri, APK_MIME);
                    // NEW_TASK is needed to start an activity from a non-activity context, and the
                    // read grant lets the installer open the download manager's URI.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    appContext.startActivity(install);
                }
            }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            ToastUtils.show("正在下载新版本");
        } catch (Exception e) {
            loggerUtils.E(TAG, e);
            ToastUtils.show("新版本下载失败");
        }
    }
}
