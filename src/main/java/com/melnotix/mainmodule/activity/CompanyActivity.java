/*
 * Collects the details for a transport company's certification and submits them to the server.
 * Each row opens an editor screen for a result, keyed by its own request code, and the reply is
 * shown in the matching text view. The license photo is picked, shrunk and uploaded on a
 * background thread, and the server URL is stored in the shared authBean. On commit, validate
 * gates the copy of the text fields into authBean, and doRenzheng turns that bean into a JSON
 * POST. The right toolbar button offers a phone call behind a confirm dialog and the runtime
 * CALL_PHONE permission.
 */
package com.melnotix.mainmodule.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.common.listener.UserInfoManagerListener;
import com.melnotix.mainmodule.control.UserInfoManager;
import com.melnotix.mainmodule.response.AuthBean;
import com.melnotix.mainmodule.response.BaseParserBean;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.response.conmpanyBean;
import com.melnotix.mainmodule.utils.FileUtils;
import com.melnotix.mainmodule.utils.IdcardUtil;
import com.melnotix.mainmodule.utils.NetUtil;
import com.melnotix.mainmodule.utils.PictureUtil;
import com.melnotix.mainmodule.utils.Utility;
import com.melnotix.mainmodule.wigdet.dialog.ZHYAlertDialog;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class CompanyActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout approve_company;
    private LinearLayout linear_code;
    private LinearLayout linear_contact;
    private LinearLayout linear_company_phone;
    private LinearLayout linear_company_fax;
    private LinearLayout linear_contact_phone;
    private LinearLayout linear_ID;
    private RelativeLayout take_license;
    private RelativeLayout take_transportation;
    private RelativeLayout take_ID;
    private ImageView img_license;
    private ImageView img_transportation;
    private ImageView img_ID;
    /**
     * Filled only from editor results in onActivityResult; the commit path reads them trimmed.
     */
    private TextView company_name, company_code, company_contact, company_contact_phone, company_contact_ID, company_phone, company_fax;
    private Button btn_commit;
    /**
     * Local path of the chosen license image. It is set as soon as an upload starts and cleared
     * when it fails, while authBean's yingyezheng_img is set only when the upload succeeds. This
     * lets validate tell "still uploading" apart from "never added".
     */
    private String img_yingyezheng_flag;

    /**
     * Static, so every instance shares it. It is recreated in initData and set to null in
     * onDestroy. The commit path writes into it; the upload callback writes into the bean that
     * was current when its upload started.
     */
    public static AuthBean authBean;

    @Override
    public int viewById() {
        return R.layout.main_activity_company;
    }

    /**
     * Only the rows and the button that get this activity as listener here can reach onClick.
     */
    @Override
    protected void initView() {
        approve_company = (LinearLayout) $(R.id.approve_company);
        approve_company.setOnClickListener(this);

        linear_code = (LinearLayout) $(R.id.linear_code);
        linear_code.setOnClickListener(this);

        linear_contact = (LinearLayout) $(R.id.linear_contact);
        linear_contact.setOnClickListener(this);

        linear_contact_phone = (LinearLayout) $(R.id.linear_contact_phone);
        linear_contact_phone.setOnClickListener(this);

        linear_ID = (LinearLayout) $(R.id.linear_ID);
        linear_ID.setOnClickListener(this);

        linear_company_phone = (LinearLayout) $(R.id.linear_company_phone);
        linear_company_phone.setOnClickListener(this);

        linear_company_fax = (LinearLayout) $(R.id.linear_company_fax);
        linear_company_fax.setOnClickListener(this);

        take_license = (RelativeLayout) $(R.id.take_license);
        take_license.setOnClickListener(this);
        company_name = $(R.id.company_name);
        company_code = $(R.id.company_code);
        company_contact = $(R.id.company_contact);
        company_contact_phone = $(R.id.company_contact_phone);
        company_contact_ID = $(R.id.company_contact_ID);
        company_phone = $(R.id.company_phone);
        company_fax = $(R.id.company_fax);

        img_license = $(R.id.img_license);

        btn_commit = $(R.id.btn_commit);
        btn_commit.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        setTitle("运输公司或车队");
        showBackBtn();
        // A fresh bean on each start means a new screen begins with no uploaded license, so
        // validate asks for one.
        authBean = new AuthBean();
        // The right button opens MyPhoneListener's call dialog.
        showRightBtn(R.mipmap.customer, new MyPhoneListener());
    }

    @Override
    public void onClick(View v) {
        // Each editor row starts an activity for a result with its own request code from 101 to
        // 107, which onActivityResult maps back to one text view. The "type" extra tells
        // EditActivity which field it edits, and the code row uses CodeEditActivity instead.
        int id = v.getId();
        if (id == R.id.take_license) {
            Intent intentYingYe = new Intent(this, MultiImageSelectorActivity.class);
            // whether show camera
            intentYingYe.putExtra("show_camera", true);
            // select mode
            intentYingYe.putExtra("select_count_mode", 0);
            // Request code 1002 is handled in onActivityResult, which compresses the picked images
            // and uploads the first one.
            startActivityForResult(intentYingYe,
                    1002);
        } else if (id == R.id.approve_company) {
            startActivityForResult(new Intent(this, EditActivity.class).putExtra("type", 4), 101);
        } else if (id == R.id.linear_code) {
            startActivityForResult(new Intent(this, CodeEditActivity.class), 102);
        } else if (id == R.id.linear_contact) {
            startActivityForResult(new Intent(this, EditActivity.class).putExtra("type", 6), 103);
        } else if (id == R.id.linear_contact_phone) {
            startActivityForResult(new Intent(this, EditActivity.class).putExtra("type", 7), 104);
        } else if (id == R.id.linear_ID) {
            startActivityForResult(new Intent(this, EditActivity.class).putExtra("type", 8), 105);
        } else if (id == R.id.linear_company_phone) {
            startActivityForResult(new Intent(this, EditActivity.class).putExtra("type", 9), 106);
        } else if (id == R.id.linear_company_fax) {
            startActivityForResult(new Intent(this, EditActivity.class).putExtra("type", 10), 107);
        } else if (id == R.id.btn_commit) {
            // Validation runs before any copy, so authBean only gets text values from a form that
            // passed every check.
            if (!validate()) {
                return;
            }
            authBean.setName(company_name.getText().toString().trim());
            authBean.setJobcode(company_code.getText().toString().trim());
            authBean.setContact(company_contact.getText().toString().trim());
            authBean.setContact_phone(company_contact_phone.getText().toString().trim());
            authBean.setID_card(company_contact_ID.getText().toString().trim());
            authBean.setCompany_phone(company_phone.getText().toString().trim());
            authBean.setCompany_fax(company_fax.getText().toString().trim());
            // Account and password come from values stored under these keys through Utility, not
            // from this form.
            authBean.setCompany_account(Utility.getStringFromLightDB(CompanyActivity.this, "SP_MAIN_MOBILE"));
            authBean.setAccount_password(Utility.getStringFromLightDB(CompanyActivity.this, "SP_MAIN_PASSWORD"));

            // doRenzheng reads only from authBean, so it must run after all the setters above.
            doRenzheng();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with its own toast. The credit
     * code is optional and is checked with isValid only when not empty.
     */
    private boolean validate() {

        if (Utility.isNull(company_name.getText().toString())) {
            toast("请输入企业的名称");
            return false;
        }
        if (!Utility.isNull(company_code.getText().toString()) && !Utility.isValid(company_code.getText().toString().trim())) {
            toast("请输入正确的企业社会信用代码");
            return false;
        }

        if (Utility.isNull(company_contact.getText().toString())) {
            toast("请输入企业联系人");
            return false;
        }

        if (Utility.isNull(company_contact_phone.getText().toString())) {
            toast("请输入联系人电话");
            return false;
        }
        // A value is rejected only when isMobileNO fails and its length is also not 11, so any
        // 11-character value passes this check.
        if (!Utility.isMobileNO(company_contact_phone.getText().toString()) && company_contact_phone.getText().toString().length() != 11) {
            toast("请输入正确的联系人电话");
            return false;
        }
        if (!IdcardUtil.IdcardCheck(CompanyActivity.this, company_contact_ID.getText().toString().trim(), false)) {
            toast("请输入联系人身份证");
            return false;
        }
        // The license check comes last. An empty URL with a set local path means the upload is
        // still running, and an empty URL with no path means no image was added.
        if (Utility.isNull(authBean.getYingyezheng_img())) {
            if (Utility.isNotNull(img_yingyezheng_flag)) {
                toast("营业执照正在上传中，请稍候");
            } else {
                toast("请添加营业执照");
            }
            return false;
        }

        return true;
    }

    /**
     * 调运输公司认证接口
     */
    public void doRenzheng() {
        try {
            RequestBean request = new RequestBean();

            conmpanyBean conmpanyBean = new conmpanyBean();
            conmpanyBean.companyInfo companyInfo = new conmpanyBean.companyInfo();
            companyInfo.setName(authBean.getName());
            companyInfo.setBusinessLicenseNum(authBean.getJobcode());
            companyInfo.setBusinessLicenseNumPic(authBean.getYingyezheng_img());
            companyInfo.setRealName(authBean.getContact());
            companyInfo.setIdcardNumber(authBean.getID_card());
            companyInfo.setPhone(authBean.getContact_phone());
            companyInfo.setTelephone(authBean.getCompany_phone());
            // Gson leaves out null fields by default, so these null setters drop the keys from the
            // JSON instead of sending nulls.
            companyInfo.setId(null);
            companyInfo.setIdcardNumberPic(null);
            companyInfo.setApproved(true);
            companyInfo.setFax(authBean.getCompany_fax());
            companyInfo.setPaymentAccountId(null);
            companyInfo.setCreateTime(null);
            conmpanyBean.setCarrierUser(authBean.getCompany_account());
            conmpanyBean.setPassword(authBean.getAccount_password());
            conmpanyBean.setCarrier(companyInfo);
            // The top-level createTime, realName and phone are sent as empty strings, not left
            // out.
            conmpanyBean.setCreateTime("");
            conmpanyBean.setRealName("");
            conmpanyBean.setPhone("");

            Gson gson = new Gson();
            request.setRequestJson(gson.toJson(conmpanyBean));
            request.setContext(CompanyActivity.this);
            request.setRequestUrl("carrier/addCarrier");
            // The body goes as plain JSON to the relative path carrier/addCarrier with no
            // encryption.
            request.setNeedEncrypting(false);
            request.setHttpType(ElementComParams.HTTP_TYPE_POST_JSON);

            serverDataManager.getDataFromServer(request, new DataCallback<BaseParserBean>() {
                @Override
                public void processData(int statusCode, BaseParserBean result, String strErrorInfo) {

                    // On 200, user info is reloaded first. RESULT_OK and back() only happen in
                    // OnLoadUserInfo, so the caller gets control after the refreshed info is in
                    // place.
                    if (statusCode == 200) {
                        toast("车队认证信息提交成功！");
                        new UserInfoManager(serverDataManager, CompanyActivity.this).getInfo(new UserInfoManagerListener() {
                            @Override
                            public void OnLoadUserInfo() {
                                setResult(RESULT_OK);
                                back();
                            }
                        });
                    } else if (Utility.judgeStatusCode(CompanyActivity.this, statusCode, strErrorInfo) == false) {
                        toast("车队认证失败");
                    }
                }

            }, false);
        } catch (Exception e) {
            // Any exception while building the request is only printed, and the user sees no
            // message.
            e.printStackTrace();
        }

    }


    /**
     * The static bean is captured before the async work. The URL then lands on the bean that was
     * current when the upload began, even if initData or onDestroy replaces the field in the
     * meantime. Only index 1 (the license) stores the URL; other indices just toast.
     */
    public void uploadPhoto(final int index, final String cameraPath) {
        final AuthBean bean = authBean;
        showProgressDialog();
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) throws Exception {
                try {
                    String path = NetUtil.getFromCipherConnection(CompanyActivity.this, cameraPath);
                    // An empty returned path is treated as failure, with the same message as a
                    // thrown exception.
                    if (TextUtils.isEmpty(path)) {
                        emitter.onError(new Throwable("上传图片失败"));
                    } else {
                        emitter.onSuccess(path);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(new Throwable("上传图片失败"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String s) {
                        dismissProgressDialog();
                        toast("上传图片成功！");
                        if (index == 1) {
                            bean.setYingyezheng_img(s);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        // Clearing the local path makes validate ask for a license again instead
                        // of reporting an upload in progress.
                        img_yingyezheng_flag = null;
                        toast(e.getMessage());
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so the fields keep their old text. Editor
        // screens return their text in the "value" extra.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 101:
                    if (data != null) {
                        String result = data.getStringExtra("value");
                        company_name.setText(result);
                    }
                    break;

                case 102:
                    if (data != null) {
                        String result = data.getStringExtra("value");
                        company_code.setText(result);
                    }
                    break;
                case 103:
                    if (data != null) {
                        String result = data.getStringExtra("value");
                        company_contact.setText(result);
                    }
                    break;
                case 104:
                    if (data != null) {
                        String result = data.getStringExtra("value");
                        company_contact_phone.setText(result);
                    }
                    break;
                case 105:
                    if (data != null) {
                        String result = data.getStringExtra("value");
                        company_contact_ID.setText(result);
                    }
                    break;
                case 106:
                    if (data != null) {
                        String result = data.getStringExtra("value");
                        company_phone.setText(result);
                    }
                    break;
                case 107:
                    if (data != null) {
                        String result = data.getStringExtra("value");
                        company_fax.setText(result);
                    }
                    break;

                case 1002:
                    // Each picked file is shrunk by PictureUtil and written under
                    // /WuliubaoDriver/upload/ with its list index as a prefix, for example
                    // photo.jpg at index 0 becomes ".../0photo.jpg". The list entry is then
                    // replaced by that copy.
                    ArrayList<String> cameraPaths = data.getStringArrayListExtra("select_result");
                    if (cameraPaths != null && cameraPaths.size() > 0) {
                        for (int i = 0; i < cameraPaths.size(); i++) {
                            File sourceFile = new File(cameraPaths.get(i));
                            String path = FileUtils.creatSDDir("/WuliubaoDriver/upload/").getPath() + "/" + i + sourceFile.getName();
                            Bitmap btm = PictureUtil.getSmallBitmap(sourceFile.getPath());
                            FileUtils.writeToSDFromBitmap(btm, new File(path));
                            cameraPaths.set(i, path);
                        }
                        // Only the first image is uploaded. Because its callbacks are posted to
                        // the main thread, they cannot run before this method returns, so the flag
                        // set next cannot overwrite onError's reset.
                        uploadPhoto(1, cameraPaths.get(0));
                        img_yingyezheng_flag = cameraPaths.get(0);
                        // The preview shows the shrunk local copy, not the uploaded file.
                        finalBitmap.display(img_license, img_yingyezheng_flag);
                    }
                    break;

            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // requestCode 用来判断是哪个权限请求的结果
        switch (requestCode) {
            // Request code 10023 matches the permission request made in MyPhoneListener; on a
            // grant the call is placed right away.
            case 10023:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //用户同意使用call
                    Utility.callPhone(CompanyActivity.this, "");
                } else {
                    //用户不同意，做一些其他的处理
                    toast("请同意打电话权限");
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Shows a confirm dialog. On confirm, from API 23 up it requests CALL_PHONE with code 10023
     * when the permission is missing, and the result then arrives in onRequestPermissionsResult.
     * Otherwise, and below API 23, it calls at once.
     */
    public class MyPhoneListener implements View.OnClickListener {

        public MyPhoneListener() {

        }

        @Override
        public void onClick(View v) {
            ZHYAlertDialog.show(CompanyActivity.this, "", "400-000-0000", "拨打",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // 确认事件
                            dialog.dismiss();
                            //sdk版本23以上需要申请权限
                            if (Build.VERSION.SDK_INT >= 23) {
                                if (ContextCompat.checkSelfPermission(CompanyActivity.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(CompanyActivity.this, new String[]{android.Manifest.permission.CALL_PHONE}, 10023);
                                } else {
                                    Utility.callPhone(CompanyActivity.this, "");
                                }
                            } else {
                                Utility.callPhone(CompanyActivity.this, "");
                            }
                        }
                    }, "取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });

        }

    }

    @Override
    protected void onDestroy() {
        // Clears the shared bean when this screen goes away. A pending upload still writes into
        // the bean it captured, not into this field.
        authBean = null;
        super.onDestroy();
    }

}
