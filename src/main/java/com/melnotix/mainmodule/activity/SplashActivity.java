/*
 * Launch screen that shows the version and then gets permissions in a fixed order: on Android 6.0+
 * the draw-over-other-apps permission first, then the runtime permissions through RxPermissions.
 * When all are granted, it creates the app's storage folders, empties the upload folder and starts
 * VoiceplayService if it is not running. After a 700 ms delay it opens the guide or the login
 * screen and finishes. A denial offers the system app settings or a later retry that proceeds
 * anyway.
 */
package com.melnotix.mainmodule.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.service.VoiceplayService;
import com.melnotix.mainmodule.utils.FileUtil;
import com.melnotix.mainmodule.utils.FileUtils;
import com.melnotix.mainmodule.utils.SharePrefUtil;
import com.melnotix.mainmodule.utils.Utility;
import com.melnotix.mainmodule.wigdet.dialog.ZHYAlertDialog;

import io.reactivex.functions.Consumer;

public class SplashActivity extends BaseActivity {

    private TextView tv_version;
    /**
     * Carries the delayed navigation posted in checkNewVersion; onDestroy clears it so afterConfig
     * cannot start a screen after this one is gone.
     */
    private Handler mHandler = new Handler();

    @Override
    public int viewById() {
        return R.layout.main_activity_splash;
    }

    @Override
    protected void initView() {
        tv_version = $(R.id.tv_version);
        tv_version.setText("司机版 V" + Utility.getCurrentVersionName(this));
    }

    @Override
    protected void initData() {
        // 首先申请悬浮窗权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without the overlay grant, the system settings page opens with request code 10, and
            // the runtime permissions wait until onActivityResult handles the return.
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(
                        "android.settings.action.MANAGE_OVERLAY_PERMISSION",
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 10);
            } else {
                //已有悬浮窗权限，继续申请运行权限
                checkPermission();
            }
        } else {
            //手机SDK版本低于6.0不用做此权限处理
            checkPermission();
        }
    }

    /**
     * 检查权限
     */
    public void checkPermission() {
        RxPermissions permissions = new RxPermissions(this);
        // RxPermissions emits one combined Boolean, true only if all five permissions are granted,
        // so a single denial takes the else branch.
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    FileUtils.creatSDDir("/WuliubaoDriver/img/");//创建文件夹
                    FileUtils.creatSDDir("/WuliubaoDriver/upload/");//创建文件夹
                    FileUtils.creatSDDir("WuliubaoDriver/download");//创建文件夹
                    //清空上传目录
                    Utility.deleteFilesOfDir(FileUtil.getFilePath(SplashActivity.this, "/WuliubaoDriver/upload/"));

                    // The service is started only when the running-service check fails, and the
                    // volume stream is set in that same case.
                    if (!Utility.isServiceRunning(SplashActivity.this, VoiceplayService.class.getName())) {
                        SplashActivity.this.startService(new Intent(SplashActivity.this, VoiceplayService.class));
                        //控制音量级别
                        SplashActivity.this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                    }
                    checkNewVersion();
                } else {
                    Toast.makeText(SplashActivity.this, "请授权必要的权限", Toast.LENGTH_SHORT).show();
                    showPermissionDialog();
                }
            }
        });
    }


    private void showPermissionDialog() {
        ZHYAlertDialog.show(this, "", "申请权限失败，请前往设置。", "去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                // NEW_TASK opens the settings page in its own task, and the splash then finishes
                // instead of waiting for a result.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                SplashActivity.this.finish();
            }
        }, "稍后尝试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Choosing later skips settings and proceeds to navigation even though permissions
                // are still missing.
                checkNewVersion();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If overlay is still refused, only a toast is shown and checkPermission is not reached.
        if (requestCode == 10) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(this, "请同意授权", Toast.LENGTH_SHORT).show();
                } else {
                    //如果有悬浮窗权限了，就检查权限
                    checkPermission();
                }
            }
        }
    }

    /**延时后进入下一页面*/
    public void checkNewVersion() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                afterConfig();
            }
        }, 700);
    }


    /**
     * 初始化完成之后的操作，主要是是否跳转以及跳转到哪
     */
    private void afterConfig() {
        // The flag defaults to true, so a missing preference opens the guide.
        if (SharePrefUtil.getBoolean(this, "first_use_app_key", true)) {
            startActivity(new Intent(this, GuideActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }


    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message, including the delayed
        // afterConfig.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
