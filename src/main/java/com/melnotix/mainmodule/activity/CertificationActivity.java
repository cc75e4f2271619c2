/*
 * Lets the user choose between personal-driver and company certification, opens the matching form
 * for a result and offers a call button in the title bar. The call path shows a confirm dialog,
 * then on Android 6.0 and later checks the CALL_PHONE permission. If the permission is missing it
 * is requested, and the call is finished in onRequestPermissionsResult once the permission is
 * granted.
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
import android.widget.LinearLayout;

import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.utils.Utility;
import com.melnotix.mainmodule.wigdet.dialog.ZHYAlertDialog;

/**
 * 个人司机和企业认证
 */

public class CertificationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The two choice rows; both send clicks to this activity's onClick.
     */
    private LinearLayout personal,company;

    @Override
    public int viewById() {
        return R.layout.main_activity_certification;
    }

    @Override
    protected void initView() {
        personal = $(R.id.personal);
        company = $(R.id.company);
    }

    @Override
    protected void initData() {
        setTitle("选择身份");
        showBackBtn();
        showRightBtn(R.mipmap.customer,new MyPhoneListener());
        personal.setOnClickListener(this);
        company.setOnClickListener(this);
    }

    /**
     * Shows the call confirmation; only the positive button goes on to place the call.
     */
    public class MyPhoneListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
                ZHYAlertDialog.show(CertificationActivity.this,"", "400-000-0000", "拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Below API 23 permissions are granted at install time, so the call is
                        // placed directly.
                        if (Build.VERSION.SDK_INT >= 23) {//6.0才用动态权限
                            if (ContextCompat.checkSelfPermission(CertificationActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {//没有电话权限，就申请
                                // Request code 10023 must match the check in
                                // onRequestPermissionsResult, or the granted call never runs.
                                ActivityCompat.requestPermissions(CertificationActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 10023);
                            } else {//有电话权限，就打电话
                                Utility.callPhone(CertificationActivity.this, "");
                            }
                        } else {
                            Utility.callPhone(CertificationActivity.this, "");
                        }

                    }
                }, "取消", new DialogInterface.OnClickListener()

                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        }
    }

    @Override
    public void onClick(View v) {
        // Any view other than the personal row is treated as company; only these two rows register
        // this listener. Codes 1001 and 1002 are matched in onActivityResult.
        if (v.getId() == R.id.personal) {
            startActivityForResult(new Intent(this,PersonalDriverActivity.class),1001);
        } else {
            startActivityForResult(new Intent(this,CompanyActivity.class),1002);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either form finishing successfully passes OK to this screen's caller and closes it.
        // A cancelled form leaves this screen open.
        if(resultCode==RESULT_OK) {
            if (requestCode == 1001) {
                setResult(RESULT_OK);
                back();
            } else if (requestCode == 1002) {
                setResult(RESULT_OK);
                back();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Other request codes go straight to super. A denied or cancelled request, which gives an
        // empty array, shows a toast instead of calling.
        if (requestCode == 10023) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Utility.callPhone(CertificationActivity.this, "");
            }else {
                toast("请同意打电话权限");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
