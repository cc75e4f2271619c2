/*
 * Base for screens: onCreate sets the subclass layout, colors the status bar, builds a
 * ServerDataManager wired to this activity's progress dialog and to a network-failure alert,
 * creates the image loader, then calls initView and initData in that order and registers the
 * activity with AppManager. Subclasses supply the layout id and both init hooks, and can reuse the
 * title-bar helpers, which look up fixed ids in their layout. Resume and pause are reported to
 * MobclickAgent, and onDestroy removes the activity from AppManager.
 */
package com.melnotix.mainmodule.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;
import com.melnotix.mainmodule.AppManager;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.common.listener.NetConnectListener;
import com.melnotix.mainmodule.common.listener.ProgressDialogListener;
import com.melnotix.mainmodule.common.manage.ServerDataManager;
import com.melnotix.mainmodule.utils.loggerUtils;
import com.melnotix.mainmodule.wigdet.dialog.ZHYAlertDialog;

import net.tsz.afinal.FinalBitmap;

/**
 * Activity基类
 */
public abstract class BaseActivity extends ElementActivity {
    /**
     * Created in onCreate before initView, so subclasses may use it from initView and initData.
     */
    protected FinalBitmap finalBitmap;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView so subclass lookups and the title-bar helpers find their views.
        setContentView(viewById());



        StatusBarUtil.setColor(this,getResources().getColor(R.color.main_color), 0);

        // Built before the init hooks so they can already issue requests; its progress listener
        // routes into showProgressDialog and dismissProgressDialog.
        serverDataManager = new ServerDataManager(this,
                getResources().getString(R.string.host_url), new ProgressDialogListener() {

            @Override
            public void show(String msg) {
                showProgressDialog(msg);
            }

            @Override
            public void dismiss() {
                dismissProgressDialog();
            }
        }, new NetConnectListener(this) {

            @Override
            public void onFailure() {
                // On connection failure the user can open the system wireless settings or cancel;
                // both buttons close the dialog.
                ZHYAlertDialog.show(BaseActivity.this, "","网络连接异常，请检查网络！", "设置网络", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        BaseActivity.this.startActivity(intent);
                        dialog.dismiss();
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onSuccess() {

            }

        });

        finalBitmap = FinalBitmap.create(this);
        finalBitmap.configBitmapLoadThreadSize(12); // 设置并发线程数

        initView();

        initData();

        // Registered after the init hooks and paired with finishActivity in onDestroy.
        AppManager.getAppManager().addActivity(this);
    }

    @LayoutRes
    public abstract int viewById();

    @UiThread
    protected abstract void initView();

    protected abstract void initData();


    @Override
    public void showProgressDialog(String msg) {
        try {

            // The dialog is built once and reused, so later calls only update the message and show
            // it again; any exception here is logged rather than passed to the caller.
            if (!isFinishing() && progressDialog == null) {
                progressDialog = new Dialog(this, R.style.dialog_common);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setContentView(R.layout.comm_progress_dialog);
            }

            TextView tvMsg = (TextView) progressDialog.findViewById(R.id.common_dialog_progress_msg);
            // A null or empty message hides the text view instead of showing a blank line.
            if (msg != null && msg.length() > 0) {
                tvMsg.setVisibility(View.VISIBLE);
                tvMsg.setText(msg);
            } else {
                tvMsg.setVisibility(View.GONE);
            }

            if (this != null && progressDialog != null) {
                progressDialog.show();
            }
        } catch (Exception e) {
            loggerUtils.E(TAG, e);
        }
    }

    /**
     * Writes into the shared title bar instead of the window title, so the layout must contain
     * common_title_text.
     */
    @Override
    public void setTitle(CharSequence title) {
        TextView tvTitle = (TextView) findViewById(R.id.common_title_text);
        tvTitle.setText(title);
    }

    /**
     * Makes the back area visible and wires its click to back().
     */
    public void showBackBtn() {
        FrameLayout fl = (FrameLayout) findViewById(R.id.common_title_btn_back);
        fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        fl.setVisibility(View.VISIBLE);
    }

    /**
     * Reuses the back-button slot with a caller-supplied icon and click handler.
     */
    public void showLeftBtn(int resId, View.OnClickListener clickListener) {
        FrameLayout fl = (FrameLayout) findViewById(R.id.common_title_btn_back);
        ImageView iv = (ImageView) findViewById(R.id.iv_title_btn_back);
        iv.setImageResource(resId);
        fl.setOnClickListener(clickListener);
        fl.setVisibility(View.VISIBLE);
    }

    public void showSettingBtn() {
        FrameLayout fl = (FrameLayout) findViewById(R.id.common_title_btn_back);
        ImageView iv = (ImageView) findViewById(R.id.iv_title_btn_back);
        iv.setImageResource(R.mipmap.icon_new_head_flag);
        fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        fl.setVisibility(View.VISIBLE);
    }

    public void showRightBtn(int resId, View.OnClickListener clickListener) {
        ImageView iv = (ImageView) findViewById(R.id.common_title_btn_right_iv);
        iv.setImageResource(resId);
        iv.setOnClickListener(clickListener);
        iv.setVisibility(View.VISIBLE);
    }

    /**
     * A second right-side icon slot, separate from the one used by showRightBtn and showMoreBtn.
     */
    public void showRightBtnTwo(int resId, View.OnClickListener clickListener) {
        ImageView iv = (ImageView) findViewById(R.id.common_title_btn_right_iv_two);
        iv.setImageResource(resId);
        iv.setOnClickListener(clickListener);
        iv.setVisibility(View.VISIBLE);
    }

    public void showRightTv(String value, View.OnClickListener clickListener) {
        FrameLayout fl = $(R.id.common_title_tv_right);
        TextView textView = $(R.id.right_btn);
        textView.setText(value);
        fl.setOnClickListener(clickListener);
        fl.setVisibility(View.VISIBLE);
    }

    /**
     * Shares common_title_btn_right_iv with showRightBtn, so whichever runs last sets the icon.
     */
    public void showMoreBtn() {
        FrameLayout fl = (FrameLayout) findViewById(R.id.common_title_btn_right);
        ImageView iv = (ImageView) findViewById(R.id.common_title_btn_right_iv);
        iv.setImageResource(R.mipmap.title_btn_more);
        fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        fl.setVisibility(View.VISIBLE);
    }


    /**
     * Raises the system and voice-call streams to their maximum; flag 0 shows no volume UI.
     */
    public void maxRecord(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxSystem = am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);//系统音量
        int maxCall = am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);//通话音量
        am.setStreamVolume(AudioManager.STREAM_SYSTEM, maxSystem, 0);
        am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxCall, 0);
    }

    /**
     * Unchecked cast; a wrong target type fails with ClassCastException where the result is
     * assigned.
     */
    public <T> T $(int id) {
        return (T) findViewById(id);
    }

    /**
     * Null until onCreate has run, so use it only after super.onCreate.
     */
    public ServerDataManager serverDataManager;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the AppManager registry filled in onCreate.
        AppManager.getAppManager().finishActivity(this);
    }
}
