/*
 * Collects a vehicle's details and three certificate photos, then posts them to the server as a
 * new vehicle record. Text fields are filled by opening EditActivity for a result (request codes
 * 101 to 105), and photos by opening the multi-image picker (1001 to 1003). onActivityResult
 * writes each returned value into its view; for photos it compresses the picks, shows the first
 * one and hands it to uploadPhoto, which stores the server's reply in the static authBean. On
 * submit, validate checks the text views, their text is copied into authBean, and doRenzheng
 * builds a VehicleCertificationBean from authBean and posts it as JSON. authBean is created anew
 * in initData and set to null in onDestroy.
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

import com.google.gson.Gson;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.response.AuthBean;
import com.melnotix.mainmodule.response.BaseParserBean;
import com.melnotix.mainmodule.response.CertificateAttachment;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.response.VehicleCertificationBean;
import com.melnotix.mainmodule.response.VehicleParserBean;
import com.melnotix.mainmodule.utils.FileUtils;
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
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class CarCertificationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * company_name holds the plate number, not a company: initData fills it from getPlateNumber,
     * request 105 writes into it, and submit copies it into setPlatenum.
     */
    private TextView company_name, approve_model, tv_length, tv_weight, tv_code;
    private LinearLayout approve_company, linear_Model, linear_code, linear_length, linear_weight;
    private ImageView img_ID, img_license, img_wayimg;
    private RelativeLayout take_ID, take_license, take_wayimg;
    private Button btn_commit;
    /**
     * Local paths of the compressed picture last picked for each of the three photo slots, used
     * only to show it in the matching ImageView; the name the server returns is kept in authBean
     * instead.
     */
    private String img_car_flag, img_xingshizheng_flag, img_way_flag;
    /**
     * Request code passed to requestPermissions for CALL_PHONE and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CALL_PHONE_CODE = 1028;
    /**
     * Reply of the latest upload, written on the io thread inside uploadPhoto and read back in
     * onSuccess on the main thread.
     */
    private String result;
    /**
     * Set from the "from" extra; 1 means the screen opens pre-filled from a "vehicle" extra, and
     * any other value, including a missing extra, starts with empty fields.
     */
    private int from = 0;
    private VehicleParserBean vehicleParserBean = null;
    /**
     * Collects the car_type code, the submitted text values and the three uploaded file names
     * until doRenzheng reads them to build the request.
     */
    public static AuthBean authBean;//车辆资质数据

    @Override
    public int viewById() {
        return R.layout.main_activity_car_certification;
    }


    @Override
    protected void initView() {
        // Each view is looked up once; the five field rows, the three photo tiles and the submit
        // button all route clicks to this activity's onClick, which tells them apart by view id.
        company_name = (TextView) $(R.id.company_name);

        approve_model = (TextView) $(R.id.approve_model);

        tv_length = (TextView) $(R.id.tv_length);

        tv_weight = (TextView) $(R.id.tv_weight);

        tv_code = (TextView) $(R.id.tv_code);


        approve_company = (LinearLayout) $(R.id.approve_company);
        approve_company.setOnClickListener(this);

        linear_Model = (LinearLayout) $(R.id.linear_Model);
        linear_Model.setOnClickListener(this);

        linear_length = (LinearLayout) $(R.id.linear_length);
        linear_length.setOnClickListener(this);

        linear_weight = (LinearLayout) $(R.id.linear_weight);
        linear_weight.setOnClickListener(this);

        linear_code = (LinearLayout) $(R.id.linear_code);
        linear_code.setOnClickListener(this);

        take_ID = (RelativeLayout) $(R.id.take_ID);
        take_ID.setOnClickListener(this);

        take_license = (RelativeLayout) $(R.id.take_license);
        take_license.setOnClickListener(this);

        take_wayimg = (RelativeLayout) $(R.id.take_wayimg);
        take_wayimg.setOnClickListener(this);

        img_ID = (ImageView) $(R.id.img_ID);

        img_license = (ImageView) $(R.id.img_license);

        img_wayimg = (ImageView) $(R.id.img_wayimg);

        btn_commit = (Button) $(R.id.btn_commit);
        btn_commit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle("添加车辆");
        // A fresh bean is made for each launch, so values from an earlier visit to this screen are
        // not carried over.
        authBean = new AuthBean();
        showBackBtn();
        // The right title-bar button opens the call dialog built in MyPhoneListener.
        showRightBtn(R.mipmap.customer, new MyPhoneListener());
        from = getIntent().getIntExtra("from", 0);
        vehicleParserBean = (VehicleParserBean) getIntent().getSerializableExtra("vehicle");
        // With from == 1 the "vehicle" extra must be present, or the reads below throw. The
        // visible fields and the model code in authBean are pre-filled; the photos start empty.
        if (from == 1) {
            company_name.setText(vehicleParserBean.getPlateNumber());
            authBean.setCartype(vehicleParserBean.getModel());
            // Turns the stored model code into its display label. For example, flatbed.toString()
            // matching getModel() gives "平板", shown as "平板车". A code matching none of the six
            // leaves model empty, so the view shows just "车", which still counts as filled in
            // validate.
            String model = "";
            if (Utility.VehicleModel.high_sided.toString().equals(vehicleParserBean.getModel())) {
                model = "高栏";
            } else if (Utility.VehicleModel.flatbed.toString().equals(vehicleParserBean.getModel())) {
                model = "平板";
            } else if (Utility.VehicleModel.van.toString().equals(vehicleParserBean.getModel())) {
                model = "箱式";
            } else if (Utility.VehicleModel.semitrailer.toString().equals(vehicleParserBean.getModel())) {
                model = "牵引车";
            } else if (Utility.VehicleModel.trailer.toString().equals(vehicleParserBean.getModel())) {
                model = "挂车(拖车式)";
            }else if (Utility.VehicleModel.other.toString().equals(vehicleParserBean.getModel())){
                model = "其他";
            }

            approve_model.setText(model + "车");
            // String concatenation turns the numeric length and load into text, so the same values
            // can later be parsed back by Double.valueOf in doRenzheng.
            tv_length.setText(vehicleParserBean.getLength() + "");
            tv_weight.setText(vehicleParserBean.getLoads() + "");
            tv_code.setText(TextUtils.isEmpty(vehicleParserBean.getVehicleLicenseNum()) ? "" : vehicleParserBean.getVehicleLicenseNum());
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Each field row opens EditActivity with its own type, 11 to 15, and its own request code,
        // 101 to 105. onActivityResult uses that request code to choose which view receives the
        // returned "value".
        if (id == R.id.linear_Model) {
            startActivityForResult(new Intent(this, EditActivity.class).putExtra("type", 11), 101);
        } else if (id == R.id.linear_length) {
            startActivityForResult(new Intent(this, EditActivity.class).putExtra("type", 12), 102);
        } else if (id == R.id.linear_weight) {
            startActivityForResult(new Intent(this, EditActivity.class).putExtra("type", 13), 103);
        } else if (id == R.id.linear_code) {
            startActivityForResult(new Intent(this, EditActivity.class).putExtra("type", 14), 104);
        } else if (id == R.id.approve_company) {
            startActivityForResult(new Intent(this, EditActivity.class).putExtra("type", 15), 105);
        } else if (id == R.id.btn_commit) {
            // Only after validate passes are the trimmed texts copied into authBean. The model
            // code is not copied here, because onActivityResult or initData has already stored it.
            if (validate()) {
                String platenum = company_name.getText().toString().trim();
                String length = tv_length.getText().toString().trim();
                String weight = tv_weight.getText().toString().trim();
                String code = tv_code.getText().toString().trim();
                authBean.setPlatenum(platenum);
                authBean.setCarLength(length);
                authBean.setCarWeight(weight);
                authBean.setCarCode(code);

                doRenzheng();
            }
        } else if (id == R.id.take_ID) {
            // The three photo tiles open the same picker with identical extras; only the request
            // code (1001, 1002 or 1003) decides which slot the result fills.
            Intent intent = new Intent(this, MultiImageSelectorActivity.class);
            // 是否显示调用相机拍照
            intent.putExtra("show_camera", true);
            intent.putExtra("select_count_mode", 0);
            startActivityForResult(intent, 1001);
        } else if (id == R.id.take_license) {
            Intent intent = new Intent(this, MultiImageSelectorActivity.class);
            // 是否显示调用相机拍照
            intent.putExtra("show_camera", true);
            intent.putExtra("select_count_mode", 0);
            startActivityForResult(intent, 1002);
        } else if (id == R.id.take_wayimg) {
            Intent intent = new Intent(this, MultiImageSelectorActivity.class);
            // 是否显示调用相机拍照
            intent.putExtra("show_camera", true);
            intent.putExtra("select_count_mode", 0);
            startActivityForResult(intent, 1003);
        }


    }

    /**
     * Checks run in order: plate, model, length, weight. The first empty one shows its toast and
     * stops the check. Weight must also pass Utility.isMath, while length only needs to be
     * non-empty.
     */
    private boolean validate() {

        if (Utility.isNull(company_name.getText().toString())) {
            toast("请输入车牌号");
            return false;
        } else if (Utility.isNull(approve_model.getText().toString())) {
            toast("请输入车型");
            return false;
        } else if (Utility.isNull(tv_length.getText().toString())) {
            toast("请输入车长");
            return false;
        } else if (Utility.isNull(tv_weight.getText().toString()) || !Utility.isMath(tv_weight.getText().toString().trim())) {
            toast("请输入载重");
            return false;
        }

        return true;
    }

    /**
     * 提交车辆信息
     */
    private void doRenzheng() {
        // Any exception while building or sending the request is printed and nothing further
        // happens. For example, a length text like "abc" makes Double.valueOf throw, so no request
        // is sent and the user sees no toast.
        try {
            RequestBean requestBean = new RequestBean();
            VehicleCertificationBean certificationBean = new VehicleCertificationBean();
            VehicleParserBean vehicleBean = new VehicleParserBean();
            // The driver id comes from the stored account info, not from any field on this screen.
            vehicleBean.setDriverId(Utility.getAccountInfo(this).getId());
            vehicleBean.setPlateNumber(authBean.getPlatenum());
            // The model sent is the car_type code stored from request 101 or pre-filled from the
            // vehicle, not the label shown in approve_model.
            vehicleBean.setModel(authBean.getCartype());
            // Length and weight travel as numbers: "9.6" becomes 9.6.
            vehicleBean.setLength(Double.valueOf(authBean.getCarLength()));
            vehicleBean.setLoads(Double.valueOf(authBean.getCarWeight()));
            vehicleBean.setVehicleLicenseNum(authBean.getCarCode());
            // Always three attachments, in the fixed order picture, licence, transportation, each
            // tagged with its type string. Their file names are the server replies that
            // uploadPhoto saved into authBean for slots 0, 1 and 2.
            List<CertificateAttachment> list = new ArrayList<>();
            CertificateAttachment picture = new CertificateAttachment();
            picture.setFileName(authBean.getCar_img());
            picture.setType("vehicle_picture");
            list.add(picture);
            CertificateAttachment vehicle_license = new CertificateAttachment();
            vehicle_license.setFileName(authBean.getXingshizheng_img());
            vehicle_license.setType("vehicle_license");
            list.add(vehicle_license);
            CertificateAttachment transportation = new CertificateAttachment();
            transportation.setFileName(authBean.getWay_img());
            transportation.setType("transportation");
            list.add(transportation);
            certificationBean.setVehicle(vehicleBean);
            certificationBean.setCertificates(list);

            certificationBean.setSource("app");

            // Gson serialises the whole certification bean as the body, which is posted as plain
            // JSON (no encryption) to the profile/add/vehicle path.
            requestBean.setRequestJson(new Gson().toJson(certificationBean));
            requestBean.setContext(this);
            requestBean.setRequestUrl("profile/add/vehicle");
            requestBean.setNeedEncrypting(false);
            requestBean.setHttpType(ElementComParams.HTTP_TYPE_POST_JSON);
            serverDataManager.getDataFromServer(requestBean, new DataCallback<BaseParserBean>() {
                @Override
                public void processData(int statusCode, BaseParserBean response, String message) {
                    // Status 200 closes the screen with RESULT_OK so the caller can refresh. On
                    // any other status, Utility.judgeStatusCode gets the first chance to handle
                    // it, and the generic failure toast appears only when it returns false.
                    if (statusCode == 200) {
                        toast("车辆信息提交成功！");
                        setResult(RESULT_OK);
                        back();
                    } else {
                        if (!Utility.judgeStatusCode(CarCertificationActivity.this, statusCode, message)) {
                            toast("车辆信息提交失败");
                        }
                    }
                }

            }, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the fields and photos keep their previous
        // values.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    // For the model, the visible label and the car_type code arrive together. The
                    // code is what doRenzheng later sends as the model.
                    if (data != null) {
                        String result = data.getStringExtra("value");
                        approve_model.setText(result);
                        String car_type = data.getStringExtra("car_type");
                        authBean.setCartype(car_type);
                    }
                    break;
                case 102:
                    if (data != null) {
                        String result = data.getStringExtra("value");
                        tv_length.setText(result);
                    }
                    break;
                case 103:
                    if (data != null) {
                        String result = data.getStringExtra("value");
                        tv_weight.setText(result);
                    }
                    break;
                case 104:
                    if (data != null) {
                        String result = data.getStringExtra("value");
                        tv_code.setText(result);
                    }
                    break;
                case 105:
                    if (data != null) {
                        String result = data.getStringExtra("value");
                        company_name.setText(result);
                    }
                    break;
                // Each picked file is downscaled with PictureUtil.getSmallBitmap and written to
                // the upload directory under a name prefixed by its position. For example,
                // "/x/a.jpg" at position 0 becomes "<upload dir>/0a.jpg". The list entries are
                // replaced with these new paths, so the compressed copy is what gets uploaded and
                // shown. Only the first entry is used after the loop.
                case 1001:
                    ArrayList<String> paths = data.getStringArrayListExtra("select_result");
                    if (paths != null && paths.size() > 0) {
                        for (int i = 0; i < paths.size(); i++) {
                            File sourceFile = new File(paths.get(i));
                            String path = FileUtils.creatSDDir("/WuliubaoDriver/upload/").getPath() + "/" + i + sourceFile.getName();
                            FileUtils.writeToSDFromBitmap(PictureUtil.getSmallBitmap(sourceFile.getPath()), new File(path));
                            paths.set(i, path);
                        }
                        // Slot 0 is the vehicle picture; its server name ends up in setCar_img.
                        uploadPhoto(0, paths.get(0));
                        img_car_flag = paths.get(0);
                        finalBitmap.display(img_ID, img_car_flag);
                    }
                    break;
                case 1002:
                    ArrayList<String> paths1 = data.getStringArrayListExtra("select_result");
                    if (paths1 != null && paths1.size() > 0) {
                        for (int i = 0; i < paths1.size(); i++) {
                            File sourceFile = new File(paths1.get(i));
                            String path = FileUtils.creatSDDir("/WuliubaoDriver/upload/").getPath() + "/" + i + sourceFile.getName();
                            FileUtils.writeToSDFromBitmap(PictureUtil.getSmallBitmap(sourceFile.getPath()), new File(path));
                            paths1.set(i, path);
                        }
                        // Same steps as 1001, but slot 1 stores the licence photo through
                        // setXingshizheng_img.
                        uploadPhoto(1, paths1.get(0));
                        img_xingshizheng_flag = paths1.get(0);
                        finalBitmap.display(img_license, img_xingshizheng_flag);
                    }
                    break;
                case 1003:
                    ArrayList<String> paths3 = data.getStringArrayListExtra("select_result");
                    if (paths3 != null && paths3.size() > 0) {
                        for (int i = 0; i < paths3.size(); i++) {
                            File sourceFile = new File(paths3.get(i));
                            String path = FileUtils.creatSDDir("/WuliubaoDriver/upload/").getPath() + "/" + i + sourceFile.getName();
                            FileUtils.writeToSDFromBitmap(PictureUtil.getSmallBitmap(sourceFile.getPath()), new File(path));
                            paths3.set(i, path);
                        }
                        // Same steps again, but slot 2 stores the transportation photo through
                        // setWay_img.
                        uploadPhoto(2, paths3.get(0));
                        img_way_flag = paths3.get(0);
                        finalBitmap.display(img_wayimg, img_way_flag);
                    }
                    break;
            }
        }
    }

    /**
     * 上传照片
     */
    public void uploadPhoto(final int index, final String cameraPath) {
        // Uploads the file at cameraPath off the main thread. On success the server's reply string
        // is stored into the authBean of this screen under the slot given by index: 0 is the
        // vehicle picture, 1 the vehicle licence, 2 the transportation photo. The bean is taken
        // now, as onDestroy clears the field if the user leaves before the reply.
        final AuthBean bean = authBean;
        // The progress dialog opened here is closed in both onSuccess and onError, so every upload
        // ends with it dismissed.
        showProgressDialog();
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                try {
                    // Runs on the io scheduler, so this blocking network call stays off the main
                    // thread. An empty reply and a thrown exception both end in onError with the
                    // same message, which onError shows as a toast.
                    result = NetUtil.getFromCipherConnection(CarCertificationActivity.this, cameraPath);
                    if (TextUtils.isEmpty(result)) {
                        e.onError(new Throwable("上传图片失败"));
                    } else {
                        e.onSuccess(true);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(new Throwable("上传图片失败"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                dismissProgressDialog();
                toast("上传图片成功！");
                // Any index other than 0, 1 or 2 shows the success toast but stores nothing.
                switch (index) {
                    case 0:
                        bean.setCar_img(result);
                        break;
                    case 1:
                        bean.setXingshizheng_img(result);
                        break;
                    case 2:
                        bean.setWay_img(result);
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                toast(e.getMessage());
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the call-permission request is handled here. When permission is granted, the call
        // that was waiting for it is placed now; when it is refused, a toast asks the user to
        // allow it.
        switch (requestCode) {
            case REQUEST_CALL_PHONE_CODE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Utility.callPhone(CarCertificationActivity.this, "");
                } else {
                    toast("请同意打电话权限");
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Title-bar handler that asks for confirmation before placing a call, passing an empty number
     * to Utility.callPhone.
     */
    public class MyPhoneListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            ZHYAlertDialog.show(CarCertificationActivity.this, "", "400-000-0000",
                    "拨打", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // On API 23 and above, CALL_PHONE must be granted at runtime. If it is
                            // missing, the call waits for onRequestPermissionsResult; otherwise,
                            // and on older versions, it is placed at once.
                            if (Build.VERSION.SDK_INT >= 23) {
                                //首先判断Android版本，当前系统大于Android6.0的时候才需要动态申请权限
                                if (ContextCompat.checkSelfPermission(CarCertificationActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    //判断是否已经赋予权限
                                    ActivityCompat.requestPermissions(CarCertificationActivity.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE_CODE);
                                } else {
                                    Utility.callPhone(CarCertificationActivity.this, "");
                                }
                            } else {
                                Utility.callPhone(CarCertificationActivity.this, "");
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
        // The static field is cleared before the base teardown. An upload still running keeps
        // writing to the bean it captured at start, not to this field.
        authBean = null;
        super.onDestroy();
    }
}
