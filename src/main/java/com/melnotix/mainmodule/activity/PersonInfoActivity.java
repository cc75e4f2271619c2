/*
 * Shows and edits the logged-in driver's profile: phone, real name, avatar and identity check
 * status. It also routes to the screens for certification, password, cars and bank card. getInfo
 * loads the profile, stores it with Utility.setAccountInfo and calls setContent, which fills the
 * views and chooses which rows respond to clicks based on the audit state. Changing the avatar
 * runs as a chain: the picker (1001), then photoChooseHelper's crop, then OnPhotoChooseSuccess,
 * then uploadPhoto on an IO thread, then uploadHead, then getInfo again. initCertificationDialog
 * reads the stored account info, so it depends on getInfo having succeeded at least once.
 */
package com.melnotix.mainmodule.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.common.listener.OnFileLoadListener;
import com.melnotix.mainmodule.common.listener.OnPhotoChooseListener;
import com.melnotix.mainmodule.control.SyncImageLoader;
import com.melnotix.mainmodule.helper.PhotoChooseHelper;
import com.melnotix.mainmodule.response.BaseParserBean;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.response.UserInfoParserBean;
import com.melnotix.mainmodule.utils.FileUtil;
import com.melnotix.mainmodule.utils.NetUtil;
import com.melnotix.mainmodule.utils.Utility;
import com.melnotix.mainmodule.wigdet.RoundImageView;
import com.melnotix.mainmodule.wigdet.dialog.ZHYAlertDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 我的账户
 */
public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Handles the crop step after the picker and reports the result through the
     * OnPhotoChooseListener set in initData.
     */
    private PhotoChooseHelper photoChooseHelper;

    private TextView tv_phone;
    private LinearLayout contentLayout;
    private RoundImageView iv_head_img;
    private LinearLayout lin_call_phone;
    private LinearLayout lin_nickname;
    private LinearLayout lin_people_certification;
    private LinearLayout lin_update_password;
    private LinearLayout lin_photo;
    private LinearLayout lin_bank;
    private ImageView iv_people_certification;

    private TextView tv_nickname;


    private UserInfoParserBean infoBean;
    /**
     * The local path of the cropped avatar, set in OnPhotoChooseSuccess and read by uploadPhoto.
     */
    private String cameraPath;
    /**
     * The upload reply, written on the IO thread in uploadPhoto and read on the main thread in
     * onComplete.
     */
    private String result;
    /**
     * The uploaded file reference that uploadHead sends as the "avatar" field.
     */
    private String uploadName;

    private LinearLayout car_info;
    private LinearLayout bdrzLayout;
    private ImageView bdrzIV;
    private SyncImageLoader syncImageLoader;

    @Override
    public int viewById() {
        return R.layout.activity_person_info;
    }

    @Override
    protected void initView() {
        contentLayout = $(R.id.personal_infomation_content_layout);
        // The content stays hidden until setContent has filled it from a successful profile load.
        contentLayout.setVisibility(View.GONE);
        lin_call_phone = $(R.id.lin_call_phone);
        lin_nickname = $(R.id.lin_nickname);
        lin_photo = $(R.id.lin_photo);
        lin_people_certification = $(R.id.lin_id_people_certification);
        lin_update_password = $(R.id.lin_update_password);
        car_info = $(R.id.car_info);
        car_info.setOnClickListener(this);
        lin_bank = $(R.id.lin_bank);
        lin_bank.setOnClickListener(this);

        tv_phone = $(R.id.tv_phone);
        tv_nickname = $(R.id.tv_nickname);
        iv_head_img = $(R.id.iv_head_img);
        iv_people_certification = $(R.id.iv_people_img);
        lin_photo.setOnClickListener(this);

        lin_update_password.setOnClickListener(this);

        // The bdrz row gets a click listener, but onClick does nothing for it.
        bdrzLayout = (LinearLayout) $(R.id.car_info_bdrz);
        bdrzIV = (ImageView) $(R.id.car_info_bdrz_iv);
        bdrzLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        showBackBtn();
        setTitle("个人信息");
        syncImageLoader = new SyncImageLoader(this);
        photoChooseHelper = new PhotoChooseHelper(PersonInfoActivity.this, new OnPhotoChooseListener() {
            @Override
            public void OnPhotoChooseSuccess(int requestCode, String path) {
                // The cropped file is decoded and shown right away, before the upload, so the new
                // avatar appears even if the upload later fails.
                Bitmap cameraBitmap = BitmapFactory.decodeFile(path);
                iv_head_img.setImageBitmap(cameraBitmap);
                iv_head_img.setVisibility(View.VISIBLE);
                cameraPath = path;
                dismissProgressDialog();
                // Each successful crop starts an upload of cameraPath.
                uploadPhoto();
            }

            @Override
            public void OnPhotoChooseFailure(int requestCode, String path) {
                toast(path);
                dismissProgressDialog();
            }
        }, true);
        // The profile is requested once here, and again after an avatar change or a certification
        // result.
        getInfo();



    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lin_photo) {
            Intent intent = new Intent(this, MultiImageSelectorActivity.class);
            // 是否显示拍摄图片
            intent.putExtra("show_camera", true);
            // 单选模式
            intent.putExtra("select_count_mode", 0);
            // Single-pick result code 1001. onActivityResult sends that image on to the crop step,
            // not straight to upload.
            startActivityForResult(intent, 1001);
        } else if (id == R.id.lin_id_people_certification) {//身份证认证
            // Request code 201 makes onActivityResult reload the profile when certification
            // reports RESULT_OK.
            startActivityForResult(new Intent(this, CertificationActivity.class), 201);
        } else if (id == R.id.lin_update_password) {
            // Request code 202 makes onActivityResult close this screen after a password change
            // reports RESULT_OK.
            startActivityForResult(new Intent(this, EditPasswordActivity.class), 202);
        } else if (id == R.id.car_info_bdrz) {
            // 暂无操作
        } else if (id == R.id.car_info) {
            startActivity(new Intent(PersonInfoActivity.this, MyCarListActivity.class));
        } else if (id == R.id.lin_bank) {//我的收款账户
            // Whether the bank screen opens depends on the stored audit state, not on the views.
            initCertificationDialog();
        }
    }

    /**
     * 获取信息
     */
    public void getInfo() {
        try {
            // When the user is not logged in, no request is sent and the content layout stays
            // hidden.
            if (Utility.isLogin(PersonInfoActivity.this)) {
                RequestBean requestBean = new RequestBean();
                requestBean.setContext(PersonInfoActivity.this);
                requestBean.setRequestUrl("profile/new");
                requestBean.setParseClass(UserInfoParserBean.class);
                requestBean.setNeedEncrypting(false);
                requestBean.setHttpType(ElementComParams.HTTP_TYPE_GET_LINE);
                serverDataManager.getDataFromServerHttpGet(requestBean, new DataCallback<UserInfoParserBean>() {
                    @Override
                    public void processData(int requestStatus, UserInfoParserBean result, String errorMsg) {
                        if (requestStatus == 200) {
                            // A 200 status with a null body leaves the previous infoBean and views
                            // unchanged.
                            if (result != null) {
                                infoBean = result;
                                // The profile is saved so that initCertificationDialog can read
                                // the audit state later.
                                Utility.setAccountInfo(PersonInfoActivity.this, result);
                                setContent();
                            }
                        } else {
                            if (!Utility.judgeStatusCode(PersonInfoActivity.this, requestStatus, errorMsg)) {
                                toast("获取信息失败");
                            }
                        }
                    }
                }, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires infoBean to be non-null, which getInfo ensures before calling this.
     */
    private void setContent() {
        tv_phone.setText(infoBean.getAccountName());
        if (Utility.isNotNull(infoBean.getAvatar())) {
            // The avatar is loaded only when the profile names one. Otherwise the image view keeps
            // whatever it showed before.
            syncImageLoader.loadImage("http://driver.example/file/" + infoBean.getAvatar(), "/WuliubaoDriver/img/", new OnFileLoadListener() {
                @Override
                public void onFileLoad(int requestCode, String path, Object result) {
                    // The loader hands back its result as an Object, and this cast assumes it is a
                    // Bitmap. A load error is ignored.
                    iv_head_img.setImageBitmap((Bitmap) result);

                }

                @Override
                public void onError(int requestCode, String path) {

                }
            });
        }

        // The phone and nickname rows are made not clickable every time the content is refreshed.
        lin_call_phone.setOnClickListener(null);
        lin_nickname.setOnClickListener(null);

        // Audit state 0 is under review and 1 is approved. States 2 and 3 are failed or not yet
        // certified, and only in those cases does the certification row open
        // CertificationActivity. Any other value leaves the name, icon and row listener as they
        // were.
        switch (infoBean.getAuditState()) {
            case 0:
                tv_nickname.setText(infoBean.getRealName());
                iv_people_certification.setImageResource(R.mipmap.renzhenging);
                lin_people_certification.setOnClickListener(null);
                // Every state except 1 marks the bean as not approved, and state 1 leaves the flag
                // as the server sent it.
                infoBean.setApproved(false);
                break;
            case 1:
                tv_nickname.setText(infoBean.getRealName());
                iv_people_certification.setImageResource(R.mipmap.renzhengbgs);
                lin_people_certification.setOnClickListener(null);
                break;
            case 2:
                tv_nickname.setText("");
                iv_people_certification.setImageResource(R.mipmap.icon_renzheng_fail);
                lin_people_certification.setOnClickListener(this);
                infoBean.setApproved(false);
                break;
            case 3:
                tv_nickname.setText("");
                iv_people_certification.setImageResource(R.mipmap.norenzhengbgs);
                lin_people_certification.setOnClickListener(this);
                infoBean.setApproved(false);
                break;
        }
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 图片上传接口
     */
    private void uploadPhoto() {
        // The upload runs on Schedulers.io() and its results come back on the main thread, so the
        // callbacks below may change views.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    result = NetUtil.getFromCipherConnection(PersonInfoActivity.this, cameraPath);
                    if (TextUtils.isEmpty(result)) {
                        // In RxJava the onComplete after onError is ignored, so a failed upload
                        // reaches only onError and never uploadHead.
                        emitter.onError(new Throwable("上传图片失败"));
                        emitter.onComplete();
                    } else {
                        // The value passes through onNext, but the subscriber reads the result
                        // field in onComplete instead.
                        emitter.onNext(result);
                        emitter.onComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(new Throwable("上传图片失败"));
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String value) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        toast(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        dismissProgressDialog();
                        // onComplete is reached only after a non-empty upload reply, so uploadName
                        // always holds that reply here.
                        uploadName = result;
                        uploadHead();
                    }
                });
    }

    //修改个人头像
    private void uploadHead() {
        try {
            if (Utility.isLogin(PersonInfoActivity.this)) {
                RequestBean requestBean = new RequestBean();
                LinkedHashMap<String, Object> parammap = new LinkedHashMap<>();
                // Only the avatar field is posted, to the same profile/new path that getInfo
                // reads.
                parammap.put("avatar", uploadName);
                requestBean.setRequestDataMap(parammap);
                requestBean.setContext(PersonInfoActivity.this);
                requestBean.setRequestUrl("profile/new");
                requestBean.setNeedEncrypting(false);
                requestBean.setHttpType(ElementComParams.HTTP_TYPE_POST_JSON);
                serverDataManager.getDataFromServer(requestBean, new DataCallback<BaseParserBean>() {
                    @Override
                    public void processData(int requestStatus, BaseParserBean result, String errorMsg) {
                        if (requestStatus == 200) {
                            toast("修改头像成功！");
                            //刷新个人信息主页.
                            setResult(RESULT_OK);
                            getInfo();
                        } else {
                            if (!Utility.judgeStatusCode(PersonInfoActivity.this, requestStatus, errorMsg)) {
                                toast("修改头像失败");
                            }
                        }
                    }
                }, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After certification succeeds, the caller is told and the audit state is reloaded.
        if (requestCode == 201) {//实名认证
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                getInfo();
            }
        } else if (requestCode == 202) {
            if (resultCode == RESULT_OK) {
                back();
            }
        } else if (requestCode == 1001) {
            // Cancelling the picker gives null data, and nothing happens.
            if (data != null) {
                ArrayList<String> imagePaths = data.getStringArrayListExtra("select_result");
                if (imagePaths != null && imagePaths.size() > 0) {
                    // Only the first image is cropped. The crop result comes back through the else
                    // branch below to photoChooseHelper, which calls OnPhotoChooseSuccess.
                    photoChooseHelper.startPhotoZoom(imagePaths.get(0));
                }
            }
        } else {
            // All other request codes, including the crop result, go to the helper.
            photoChooseHelper.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * 点击我的银行卡信息弹出提示Dialog
     */
    public void initCertificationDialog() {
        // The stored account info from the last successful getInfo is used, so its audit state can
        // differ from the server's current one.
        UserInfoParserBean accountInfo = Utility.getAccountInfo(this);
        // State 0 offers to contact support, states 2 and 3 offer to start certification, state 1
        // opens the bank card screen directly, and any other value does nothing.
        switch (accountInfo.getAuditState()) {
            case 0:
                ZHYAlertDialog.show(this, "", "资料审核中，请耐心等待", "联系我们", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        initCallPhonePermission();
                    }
                }, "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
            case 2:
            case 3:
                ZHYAlertDialog.show(this, "", "您还未通过身份认证，请您先进行身份认证哦", "立即认证", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This starts certification without a request code, so unlike the row
                        // click it does not trigger a profile reload on return.
                        startActivity(new Intent(PersonInfoActivity.this, CertificationActivity.class));
                    }
                }, "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
            case 1:
                startActivity(new Intent(this, MyBankCardActivity.class));
                break;
        }

    }

    /**
     * 动态请求打电话权限
     */
    public void initCallPhonePermission() {
        // Before API 23, the permission is granted at install, so the call goes ahead directly.
        if (Build.VERSION.SDK_INT >= 23) {
            int checkSelfPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                // 10023 is the request code that onRequestPermissionsResult checks before placing
                // the call.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 10023);
            } else {
                Utility.callPhone(this, "");
            }
        } else {
            Utility.callPhone(this, "");
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 10023) {
            // The call is placed only if the first and only requested permission was granted. An
            // empty result, as when the request is interrupted, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Utility.callPhone(this, "");
            } else {
                toast("请同意打电话权限");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void back() {
        // Leaving always reports RESULT_OK and clears the shared upload folder before the base
        // class closes the screen.
        setResult(RESULT_OK);
        Utility.deleteFilesOfDir(FileUtil.getFilePath(this, "/WuliubaoDriver/upload/"));
        super.back();
    }
}
