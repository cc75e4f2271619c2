/*
 * Settings screen: initView binds the layout's rows, then initData sets the title, wires click
 * handling and, when an account is stored, fills in the version name and current cache size.
 * Clicks are dispatched by view id in onClick to log out, clear the cache after confirmation, ask
 * the server for a newer version, or open the about and feedback screens. The customer-service row
 * has its own listener that confirms a call and asks for CALL_PHONE when needed. The permission
 * reply comes back through onRequestPermissionsResult under request code 10023, which must match
 * the code used in MyPhoneListener.
 */
package com.melnotix.mainmodule.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotix.mainmodule.AppManager;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.control.UpdateManager;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.response.UpdateParserBean;
import com.melnotix.mainmodule.response.UserInfoParserBean;
import com.melnotix.mainmodule.utils.CleanDataUtils;
import com.melnotix.mainmodule.utils.Utility;
import com.melnotix.mainmodule.utils.loggerUtils;
import com.melnotix.mainmodule.wigdet.dialog.ZHYAlertDialog;

public class SetingActivity extends BaseActivity implements View.OnClickListener{
    private Button drop_out;
    private RelativeLayout approve_customer;
    private RelativeLayout approve_clean,approve_update,approve_about,approve_feedback;
    /**
     * Cache-size label, written both by setInfo and after a cache clear, so it shows the size
     * measured after clearing.
     */
    private TextView setting_tv_version,tv_cache;

    @Override
    public int viewById() {
        return R.layout.main_activity_seting;
    }

    @Override
    protected void initView() {
        // initListener and setInfo dereference these fields, so they must be bound before either
        // of them runs.
        drop_out=$(R.id.drop_out);
        approve_customer=$(R.id.approve_customer);
        approve_clean=$(R.id.approve_clean);
        approve_update=$(R.id.approve_update);
        approve_about=$(R.id.approve_about);
        approve_feedback=$(R.id.approve_feedback);
        setting_tv_version=$(R.id.setting_tv_version);
        tv_cache=$(R.id.tv_cache);
    }

    @Override
    protected void initData() {
        showBackBtn();
        setTitle("设置");
        // Listeners are attached before the account check, so they are in place even when no
        // account is stored and the method returns early.
        initListener();
        UserInfoParserBean userInfoParserBean = Utility.getAccountInfo(this);
        // With no stored account the login page is opened, and the version and cache labels are
        // left unfilled.
        if(userInfoParserBean == null){
            Utility.showLoginPage(this);
            return;
        }
        setInfo(userInfoParserBean);
    }

    public void initListener() {
        drop_out.setOnClickListener(this);
        // The customer-service row uses its own listener instead of this activity's onClick, so
        // its id has no branch there.
        approve_customer.setOnClickListener(new MyPhoneListener());

        approve_clean.setOnClickListener(this);
        approve_update.setOnClickListener(this);
        approve_about.setOnClickListener(this);
        approve_feedback.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids are compared in an if/else chain; an id with no branch does nothing.
        int i = v.getId();
        if (i == R.id.drop_out) {//退出
            // RESULT_OK is set for any caller that started this screen for a result, then
            // AppManager is asked to finish all activities before the login page opens.
            setResult(RESULT_OK);
            AppManager.getAppManager().finishAllActivity();
            Utility.showLoginPageNoToast(this);

        } else if (i == R.id.approve_clean) {
            ZHYAlertDialog.show(this, "", "是否清理缓存", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Clearing and re-measuring share one try, so if clearing throws, the
                        // label keeps its old size and the error is only printed.
                        CleanDataUtils.clearAllCache(SetingActivity.this);
                        String cacheSize = CleanDataUtils.getTotalCacheSize(SetingActivity.this);
                        tv_cache.setText(cacheSize);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else if (i == R.id.approve_update) {
            // Passing false makes the check non-silent: a found update goes to UpdateManager's
            // dialog, and an empty reply shows a toast.
            checkUpdateVersion(false);
        } else if (i == R.id.approve_about) {
            Intent intent = new Intent();
            intent.putExtra("TAG_JUMP", 0);
            intent.setClass(this, DisclaimerActivity.class);
            startActivity(intent);
        } else if (i == R.id.approve_feedback) {
            startActivity(new Intent(this, ContactCustomerActivity.class));
        }
    }

    //显示版本号与缓存大小
    public void setInfo(UserInfoParserBean userInfoParserBean) {
        try {
            // getPackageInfo can throw NameNotFoundException; the catch absorbs it, and the cache
            // label is then left unset as well.
            String versionStr = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            setting_tv_version.setText("当前版本  V "+versionStr);
            String cacheSize = CleanDataUtils.getTotalCacheSize(this);
            tv_cache.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds an unencrypted GET request to the version endpoint, parsed into UpdateParserBean, and
     * passes silence both to the server manager and to its own checks.
     */
    private void checkUpdateVersion(final boolean silence) {
        RequestBean requestBean = new RequestBean();
        requestBean.setContext(this);
        requestBean.setRequestUrl("version");
        requestBean.setNeedEncrypting(false);
        requestBean.setHttpType(ElementComParams.HTTP_TYPE_GET_LINE);
        requestBean.setParseClass(UpdateParserBean.class);
        serverDataManager.getDataFromServerHttpGet(requestBean, new DataCallback<UpdateParserBean>() {
            @Override
            public void processData(int statusCode, UpdateParserBean versionParserBean,String resultStr) {
                // Non-200 replies fall through with nothing shown to the user.
                if (statusCode == 200) {
                    try {
                        // A null parsed bean is read as no newer version and, unless silent, is
                        // reported with a toast.
                        if (versionParserBean != null) {
                            if(!silence){
                                UpdateManager updateManager = new UpdateManager(SetingActivity.this, versionParserBean);
                                updateManager.checkUpdate(silence, new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                    }
                                });
                            }
                        } else {
                            if(!silence){
                                toast("当前已经是最新版本");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loggerUtils.E(TAG, e);
                    }
                }
            }
        }, silence);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 10023 is the code MyPhoneListener requests with; only the first grant result is checked,
        // since a single permission was asked for.
        if (requestCode == 10023) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Utility.callPhone(SetingActivity.this, "");
            } else {
                toast("请同意打电话权限");
            }
        }
        // The super call runs for every request code, including 10023, so inherited handling still
        // receives the result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** 客服 */
    public class MyPhoneListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The call is placed only after the user taps the dial button in this confirm dialog.
            ZHYAlertDialog.show(SetingActivity.this, "", "400-000-0000", "拨打", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // From Android 6.0, CALL_PHONE is a runtime permission. When it is not yet
                    // granted, a request is made and the call continues in
                    // onRequestPermissionsResult. Below 6.0 the install-time grant suffices and
                    // the call is placed directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(SetingActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(SetingActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 10023);
                        } else {
                            Utility.callPhone(SetingActivity.this, "");
                        }
                    } else {
                        Utility.callPhone(SetingActivity.this, "");
                    }


                }
            }, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        }
    }
}
