/*
 * Collects a personal driver's name, ID number, driving-license number, qualification number and
 * one license photo, then submits them as a single JSON audit request. Each text field is edited
 * in EditActivity, started with its own request code, and onActivityResult writes the returned
 * "value" extra into the matching TextView. A picked photo is compressed into an upload folder and
 * shown at once, then uploaded on an io thread, and the reply string is stored in the static
 * authBean as the license image. Submitting runs validate(), copies the text fields into authBean,
 * posts them, and reloads user info before returning RESULT_OK.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.common.listener.UserInfoManagerListener;
import com.melnotix.mainmodule.control.UserInfoManager;
import com.melnotix.mainmodule.response.AuthBean;
import com.melnotix.mainmodule.response.BaseParserBean;
import com.melnotix.mainmodule.response.RequestBean;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人司机认证
 */

public class PersonalDriverActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout linear_jobcode, linear_jiashi, linear_ID, approve_company;
    private ImageView img_wayimg, img_transportation, auth_img_jiashizheng, img_ID;
    private RelativeLayout take_ID, take_transportation, take_wayimg, take_license;
    private Button btn_commit;

    private TextView auth_tv_jiashizheng, auth_tv_jobcode, auth_tv_name, person_ID;
    /**
     * img_jiashizheng_flag holds the local compressed path once a license photo is picked, until
     * its upload fails. validate() uses it to tell "still uploading" apart from "nothing added".
     */
    private String img_idcard_flag, img_xingshizheng_flag, img_transportation_flag, img_jiashizheng_flag;
    /**
     * Shared between the upload callback, which sets the license image name, and the commit path,
     * which sets the text fields; initData creates a fresh one and onDestroy clears it.
     */
    public static AuthBean authBean;

    String result = null;

    @Override
    public int viewById() {
        return R.layout.main_activity_personal_driver;
    }

    @Override
    protected void initView() {
        auth_img_jiashizheng = $(R.id.img_license);
        person_ID = $(R.id.person_ID);
        auth_tv_name = $(R.id.company_name);
        auth_tv_jiashizheng = $(R.id.person_driver_license);
        auth_tv_jobcode = $(R.id.person_driver_number);
        approve_company = $(R.id.approve_company);
        approve_company.setOnClickListener(this);
        linear_jobcode = $(R.id.linear_jobcode);
        linear_jobcode.setOnClickListener(this);
        linear_jiashi = $(R.id.linear_jiashi);
        linear_jiashi.setOnClickListener(this);
        linear_ID = $(R.id.linear_ID);
        linear_ID.setOnClickListener(this);
        btn_commit = $(R.id.btn_commit);
        btn_commit.setOnClickListener(this);
        take_license = $(R.id.take_license);
        take_license.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle("个人司机");
        showBackBtn();

        // A new bean per screen start means an image uploaded on an earlier visit is never reused;
        // the user must add the license photo again.
        authBean = new AuthBean();

        // The right title button opens the phone dialog in MyPhoneListener.
        showRightBtn(R.mipmap.customer, new MyPhoneListener());
    }


    /**
     * 输入校验
     */
    private boolean validate() {
        // Checks run in the order name, ID number, license photo, and the first failure shows its
        // toast and returns false; the license number and qualification number are not checked, so
        // they may be empty when submitted.
        String name = auth_tv_name.getText().toString();
        String identityCard = person_ID.getText().toString();
        String imgJiashizheng = authBean.getJiashizheng_img();

        if (Utility.isNull(name)) {
            toast("请输入您的姓名");
            return false;
        }

        // Only the ID number gets a format check, and IdcardUtil decides what counts as valid.
        if (!IdcardUtil.IdcardCheck(this, identityCard, false)) {
            toast("身份证号码不规范");
            return false;
        }

        // The bean's image name is set only by a successful upload, so an empty value here means
        // no upload has finished yet.
        if (Utility.isNull(imgJiashizheng)) {
            if (Utility.isNotNull(img_jiashizheng_flag)) {
                toast("驾驶证正在上传中，请稍候");
            } else {
                toast("请添加驾驶证");
            }
            return false;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so each field keeps its previous value.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Codes 101 to 104 match the EditActivity launches in onClick: 101 ID number, 102
                // name, 103 license number, 104 qualification number.
                case 103:
                    if (data != null) {
                        auth_tv_jiashizheng.setText(data.getStringExtra("value"));
                    }
                    break;
                case 101:
                    if (data != null) {
                        person_ID.setText(data.getStringExtra("value"));
                    }
                    break;
                case 104:
                    if (data != null) {
                        auth_tv_jobcode.setText(data.getStringExtra("value"));
                    }
                    break;
                case 102:
                    if (data != null) {
                        auth_tv_name.setText(data.getStringExtra("value"));
                    }
                    break;

                case 1002:
                    // 1002 is the image selector started from take_license; "select_result" holds
                    // the chosen file paths.
                    ArrayList<String> strings = data.getStringArrayListExtra("select_result");
                    if (strings != null && strings.size() > 0) {
                        // 压缩后另存到上传目录
                        for (int i = 0; i < strings.size(); i++) {
                            File file = new File(strings.get(i));
                            // The loop index prefixes the name, so a picked file photo.jpg at
                            // index 0 is saved as <upload dir>/0photo.jpg, and two picks with the
                            // same name in one batch do not overwrite each other.
                            String path = FileUtils.creatSDDir("/WuliubaoDriver/upload/").getPath() + "/" + i + file.getName();
                            // The shrunk bitmap is written to the new path and the list entry is
                            // replaced, so the upload and preview below use the compressed copy
                            // and not the original.
                            FileUtils.writeToSDFromBitmap(PictureUtil.getSmallBitmap(file.getPath()), new File(path));
                            strings.set(i, path);
                        }
                        // Only the first entry is uploaded and previewed, always as type 1, which
                        // is the license image.
                        uploadPhoto(1, strings.get(0));
                        // Setting the flag after starting the upload is safe because observeOn
                        // delivers onError to the main thread later, after this method has
                        // returned.
                        img_jiashizheng_flag = strings.get(0);
                        // The local compressed file is shown right away, before the upload
                        // finishes.
                        finalBitmap.display(auth_img_jiashizheng, img_jiashizheng_flag);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 上传图片
     *
     * @param index      图片类型
     * @param cameraPath 图片路径
     */
    public void uploadPhoto(final int index, final String cameraPath) {
        // The bean is taken now, as onDestroy clears the field if the user leaves before the reply.
        final AuthBean bean = authBean;
        // The dialog is dismissed in both onSuccess and onError, so each upload ends with it
        // closed.
        showProgressDialog();

        // The body runs on an io thread because of subscribeOn, and the observer runs on the main
        // thread because of observeOn, so the callbacks can update views and fields.
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) throws Exception {
                try {

                    String result = NetUtil.getFromCipherConnection(PersonalDriverActivity.this, cameraPath);

                    // An empty reply is treated like an exception, so the user sees the same
                    // failure message either way.
                    if (TextUtils.isEmpty(result)) {
                        emitter.onError(new Throwable("上传图片失败"));
                    } else {
                        emitter.onSuccess(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(new Throwable("上传图片失败"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<String>() {
            // The Disposable is not kept, so nothing here cancels an upload that is in progress.
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String result) {
                dismissProgressDialog();
                toast("上传图片成功！");
                // Index 1 is the only type handled; for any other index the returned name is
                // dropped.
                if (index == 1) {
                    bean.setJiashizheng_img(result);
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                // Clearing the flag makes validate ask the user to add the license again instead
                // of reporting that it is still uploading.
                img_jiashizheng_flag = null;
                toast(e.getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.take_license) {
            // Opens the image selector with the camera option; the picked paths come back to
            // onActivityResult under code 1002.
            Intent intent = new Intent(PersonalDriverActivity.this, MultiImageSelectorActivity.class);
            intent.putExtra("show_camera", true);
            intent.putExtra("select_count_mode", 0);
            startActivityForResult(intent, 1002);
        } else if (id == R.id.btn_commit) {
            // Validation runs before any field is copied, so a failed check leaves authBean
            // unchanged.
            if (!validate()) return;

            // Values are trimmed before storing, while validate read the name and ID number
            // untrimmed.
            String name = auth_tv_name.getText().toString().trim(); // 司机姓名
            String ID_card = person_ID.getText().toString().trim(); // 您的身份证号码
            String license = auth_tv_jiashizheng.getText().toString().trim(); // 您的驾驶证号码
            String jobCode = auth_tv_jobcode.getText().toString().trim(); // 其他资质证书号码

            authBean.setName(name);
            authBean.setID_card(ID_card);
            authBean.setJobcode(jobCode);
            authBean.setJiashizheng_num(license);

            doRenzheng();
        } else if (id == R.id.linear_ID) {
            // Each launch passes a "type" from 0 to 3 so EditActivity knows which field it edits,
            // and a request code that onActivityResult maps back to the right TextView.
            Intent intentID = new Intent(this, EditActivity.class).putExtra("type", 0);
            startActivityForResult(intentID, 101);
        } else if (id == R.id.approve_company) {
            Intent intentNameChange = new Intent(this, EditActivity.class).putExtra("type", 1);
            startActivityForResult(intentNameChange, 102);
        } else if (id == R.id.linear_jiashi) {
            Intent intentDriving = new Intent(this, EditActivity.class).putExtra("type", 2);
            startActivityForResult(intentDriving, 103);
        } else if (id == R.id.linear_jobcode) {
            Intent intentJobcode = new Intent(this, EditActivity.class).putExtra("type", 3);
            startActivityForResult(intentJobcode, 104);
        }
    }

    /**
     * 发起认证
     */
    private void doRenzheng() {
        try {
            //身份信息完善接口
            RequestBean request = new RequestBean();

            // The body has the shape {"driverAudit":{"driver":{four
            // fields},"certificates":[{"fileName":...,"type":"driving"}]}}.
            JSONObject jsonObject = new JSONObject();
            JSONObject audit = new JSONObject();//司机认证实体
            JSONObject driver = new JSONObject();//司机实体

            driver.put("drivingLicenseNum", authBean.getJiashizheng_num());//驾照证号
            driver.put("realName", authBean.getName());//姓名
            driver.put("identityId", authBean.getID_card());//身份证号
            driver.put("qualificationCertificateNumber", authBean.getJobcode());//资格证号

            JSONArray certificates = new JSONArray();

            JSONObject certJson = new JSONObject();
            // A null or empty image name is sent as "" so the key is always present; validate
            // normally makes sure it is set.
            certJson.put("fileName", TextUtils.isEmpty(authBean.getJiashizheng_img()) ? "" : authBean.getJiashizheng_img());//证件文件名
            certJson.put("type", "driving");//证件类型：驾驶证
            certificates.put(certJson);

            audit.put("driver", driver);
            audit.put("certificates", certificates);

            jsonObject.put("driverAudit", audit);

            // Sent as a JSON POST to profile/audit/driver with encryption turned off.
            request.setRequestJson(jsonObject.toString());
            request.setContext(this);
            request.setRequestUrl("profile/audit/driver");
            request.setNeedEncrypting(false);
            request.setHttpType(ElementComParams.HTTP_TYPE_POST_JSON);

            serverDataManager.getDataFromServer(request, new DataCallback<BaseParserBean>() {
                @Override
                public void processData(int code, BaseParserBean data, String msg) {
                    // On 200 the user info is reloaded, and the screen closes with RESULT_OK only
                    // once OnLoadUserInfo fires.
                    if (code == 200) {
                        toast("司机认证信息提交成功！");

                        UserInfoManager manager = new UserInfoManager(serverDataManager, PersonalDriverActivity.this);
                        manager.getInfo(new UserInfoManagerListener() {
                            @Override
                            public void OnLoadUserInfo() {
                                setResult(RESULT_OK);
                                back();
                            }
                        });
                    } else if (!Utility.judgeStatusCode(PersonalDriverActivity.this, code, msg)) {
                        // The generic failure toast shows only when Utility.judgeStatusCode
                        // returns false for this code and message.
                        toast("司机认证失败");
                    }
                }
            }, false);

        } catch (Exception e) {
            // An exception while building the JSON is only printed, so no request is sent and the
            // user sees no message.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 10023 is the code MyPhoneListener uses to ask for CALL_PHONE; if granted the call goes
        // ahead, otherwise a toast asks for permission.
        if (requestCode == 10023) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Utility.callPhone(this, "");

            } else {
                toast("请同意打电话权限");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * On confirm, it checks the CALL_PHONE runtime permission on API 23 and above and either asks
     * for it with code 10023 or calls at once; older releases call directly because they grant
     * permissions at install.
     */
    public class MyPhoneListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ZHYAlertDialog.show(PersonalDriverActivity.this, "", "400-123-4567", "拨打", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(PersonalDriverActivity.this,
                                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                                ) {
                            ActivityCompat.requestPermissions(PersonalDriverActivity.this,
                                    new String[]{Manifest.permission.CALL_PHONE}, 10023);

                        } else {
                            Utility.callPhone(PersonalDriverActivity.this, "");
                        }
                    } else {
                        Utility.callPhone(PersonalDriverActivity.this, "");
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

    @Override
    protected void onDestroy() {
        // Clearing the static field keeps the bean from outliving the screen; a pending upload
        // still writes to the bean it captured.
        authBean = null;
        super.onDestroy();
    }
}
