/*
 * Runs the driver sign-up screen, where the user enters a phone number, a password twice and a
 * verification code, then accepts the agreement and submits. A successful SMS captcha request
 * starts a 120-second countdown on the Handler. During the countdown the get-code button is
 * disabled, and after ten seconds with an empty code field a voice-call captcha option appears. A
 * broadcast receiver can fill the code field from an incoming SMS. initData looks up an area code
 * off the main thread for commit to send, and commit also attaches device and carrier details read
 * through TelephonyManager.
 */
package com.melnotix.mainmodule.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.response.BaseParserBean;
import com.melnotix.mainmodule.response.LocationSearchBean;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.utils.ElementUtil;
import com.melnotix.mainmodule.utils.LocationUtil;
import com.melnotix.mainmodule.utils.Utility;
import com.melnotix.mainmodule.utils.loggerUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedHashMap;

/**
 * 司机注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText mobileET, passwordET, repeatET, codeET;
    private Button getCodeBtn, commitBtn,register_get_phone;
    private TextView xieyi;
    private RelativeLayout location_lay;
    private TextView location_btn;
    private ImageView closeE, openE, openE_repeat, closeE_repeat;
    private ImageView agree, notagree;

    /**
     * Seconds left in the captcha countdown; startCount resets it to 120 and each Handler tick
     * lowers it by one.
     */
    private int secondsLeft = 120;
    /**
     * Area code sent on registration. It keeps this default unless the location lookup in initData
     * yields a non-empty code, and commit restores it if it has become null or empty.
     */
    private String areaCode = "000000";
    /**
     * imei and IMSI are written only by checkpermission, and only when the phone-state permission
     * is already granted.
     */
    private String IMSI = "";
    private String imei = "";

    /**
     * Both password flags start true and mean "the next toggle reveals the text": when a flag is
     * true, a click switches its field to plain text and then the flag flips to false.
     */
    private boolean pwdIsVisible = true;
    private boolean pwdIsVisible_repeat = true;
    /**
     * Agreement state, true at start; validate refuses to submit while it is false.
     */
    private boolean bAgree = true;
    /**
     * Written by the background location task and then handed to onSuccess; it stays null if no
     * location was found.
     */
    private String locationCode;
    private TelephonyManager telephonyManager;

    /**
     * Listens for the app's SMS-received action so that mBroadcastReceiver can paste the code;
     * initView calls this once.
     */
    public void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.inthub.wuliubaodriver.sms_receive");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }
    @Override
    public int viewById() {
        return R.layout.main_activity_register;
    }

    @Override
    protected void initView() {
        mobileET = $(R.id.register_mobile);
        passwordET = $(R.id.register_password);
        repeatET = $(R.id.register_repeat);
        codeET = $(R.id.register_code);
        getCodeBtn = $(R.id.register_get_code);
        register_get_phone = $(R.id.register_get_phone);
        // The voice-call captcha button stays hidden until the countdown handler reveals it.
        register_get_phone.setVisibility(View.GONE);
        commitBtn = $(R.id.register_commit);
        xieyi = $(R.id.xieyi);
        agree = $(R.id.agree);
        notagree = $(R.id.notagree);
        closeE = $(R.id.closeE);
        openE = $(R.id.openE);
        openE_repeat = $(R.id.openE_repeat);
        closeE_repeat = $(R.id.closeE_repeat);

        register_get_phone.setOnClickListener(this);
        getCodeBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
        xieyi.setOnClickListener(this);
        agree.setOnClickListener(this);
        notagree.setOnClickListener(this);
        closeE.setOnClickListener(this);
        openE.setOnClickListener(this);
        openE_repeat.setOnClickListener(this);
        closeE_repeat.setOnClickListener(this);
        registerBroadcastReceiver();
    }

    @Override
    protected void initData() {
        setTitle("司机注册");
        showBackBtn();
        // commit, getProvidersName and checkpermission read the SIM serial number and subscriber
        // ID through this manager.
        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // subscribeOn runs the location and area-code work on an IO thread, and observeOn delivers
        // the result on the main thread, where areaCode is written.
        Single.create(new SingleOnSubscribe<String>() {

            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {
                LocationSearchBean locationSearchBean = Utility.getCurrentLocation(RegisterActivity.this);
                if (locationSearchBean != null)
                    locationCode = LocationUtil.getCurrentAreaCode(RegisterActivity.this, String.valueOf(locationSearchBean.getLat()), String.valueOf(locationSearchBean.getLng()));
                // When no location is found, locationCode stays null. RxJava 2 turns a null
                // onSuccess into an onError, which is ignored below, so areaCode keeps its
                // default.
                e.onSuccess(locationCode);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(String locationCode) {
                        // An empty code also leaves the default in place.
                        if (!TextUtils.isEmpty(locationCode))
                            areaCode = locationCode;
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }
    @Override
    public void onClick(View v) {
        // Dispatches on view id; every view that initView wires to this listener has a branch
        // here.
        int id = v.getId();
        /**
         * 点击协议内容
         */
        if(id == R.id.xieyi) {
            Intent intent = new Intent(this, AgreementActivity.class);
            startActivity(intent);
            /**
             * 点击不同意按钮
             */
        }else if(id == R.id.agree) {
            // Tapping the visible agree icon clears consent and swaps in the other icon, and the
            // next branch reverses this. That way one of the two icons is shown at a time and
            // bAgree matches it.
            bAgree = false;
            agree.setVisibility(View.GONE);
            notagree.setVisibility(View.VISIBLE);
            /**
             * 点击同意按钮
             */
        }else if(id == R.id.notagree) {
            bAgree = true;
            agree.setVisibility(View.VISIBLE);
            notagree.setVisibility(View.GONE);
            /**
             * 点击验证码按钮
             */
        }else if(id == R.id.register_get_code) {
            // Only length is checked here, so any 11 characters pass; validate applies the
            // stricter Utility.isMobileNO before submitting.
            if(ElementUtil.isNull(mobileET.getText().toString())) {
                toast("请输入手机号码");
            }else if(mobileET.getText().toString().length() != 11) {
                toast("手机号码格式错误");
            }else {
                getCode();
            }
            /**
             * 用电话获取验证码
             */
        }else if(id == R.id.register_get_phone) {
            // No number check runs on this path; the typed number goes straight into the request
            // URL.
            getPhone();
            /**
             * 点击提交，注册按钮
             */
        }else if(id == R.id.register_commit) {
            // commit runs only when every check in validate passes.
            if(validate()) {
                commit();
            }

        }else if(id == R.id.openE) {
            // Whichever icon is tapped applies the current flag, flips it and swaps openE with
            // closeE, so the flag and the visible icon change together.
            if (pwdIsVisible) {
                passwordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                passwordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            pwdIsVisible = !pwdIsVisible;
            openE.setVisibility(View.GONE);
            closeE.setVisibility(View.VISIBLE);
        }else if(id == R.id.closeE) {
            if (pwdIsVisible) {
                passwordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                passwordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            pwdIsVisible = !pwdIsVisible;
            openE.setVisibility(View.VISIBLE);
            closeE.setVisibility(View.GONE);
        }else if(id == R.id.openE_repeat) {
            // Same toggle for the repeat field, with its own flag, so the two fields switch
            // independently.
            if (pwdIsVisible_repeat) {
                repeatET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                repeatET.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            pwdIsVisible_repeat = !pwdIsVisible_repeat;
            openE_repeat.setVisibility(View.GONE);
            closeE_repeat.setVisibility(View.VISIBLE);
        }else if(id == R.id.closeE_repeat) {
            if (pwdIsVisible_repeat) {
                repeatET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                repeatET.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            pwdIsVisible_repeat = !pwdIsVisible_repeat;
            openE_repeat.setVisibility(View.VISIBLE);
            closeE_repeat.setVisibility(View.GONE);
        }
    }
    /**
     * 通过短信获取验证码
     *
     */
    public void getCode(){
        try{
            RequestBean requestBean = new RequestBean();
            requestBean.setContext(this);
            // The phone number and delivery channel travel as query parameters; getPhone sends the
            // same path with way=call.
            requestBean.setRequestUrl("auth/sign-up/captcha?phone="+ mobileET.getText().toString() + "&way=sms");
            requestBean.setNeedEncrypting(false);
            requestBean.setNeedSetCookie(true);
            requestBean.setHttpType(ElementComParams.HTTP_TYPE_POST_JSON);
            serverDataManager.getDataFromServer(requestBean, new DataCallback<BaseParserBean>() {
                @Override
                public void processData(int statusCode, BaseParserBean baseParserBean, String errorMessage) {
                    // Only a 200 starts the countdown, so a failed request leaves the button
                    // clickable.
                    if(statusCode == 200) {
                        toast("获取验证码成功！");
                        startCount();
                    }else {
                        // Utility.judgeStatusCode gets the first chance to handle the status, and
                        // the generic failure toast appears only when it returns false.
                        if (!Utility.judgeStatusCode(RegisterActivity.this, statusCode, errorMessage)) {
                            toast("获取验证码失败，请稍后重试");
                        }
                    }
                }
            }, false);
        }catch(Exception e){
            loggerUtils.E(TAG, e);
        }
    }
    /**
     * 接收短信验证码广播并填入验证码输入框
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // 当接收到广播的时候的回调
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to the action registered in registerBroadcastReceiver. A null codeET or
            // a missing sms extra leaves the field untouched.
            String action = intent.getAction();

            if (action.equals("com.inthub.wuliubaodriver.sms_receive")) {
                if (codeET != null && intent.hasExtra("sms")) {
                    codeET.setText(intent.getStringExtra("sms"));
                }
            }
        }
    };
    private static final int REQUEST_PHONE_CODE=1025;
    /**
     * Message 0 is one countdown tick and message 1 submits the registration. An exception is
     * logged, and if it happens before the next tick is queued, the countdown stops there.
     */
    Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            try{
                switch(msg.what){
                    case 0:
                        // Clearing queued ticks first keeps a single chain of ticks running.
                        handler.removeMessages(0);
                        secondsLeft--;
                        // This fires once, on the tenth tick: starting from 120, ten decrements
                        // give 110. If the code field is still blank at that point, the voice-call
                        // button appears.
                        if (secondsLeft==120-10&& "".equals(codeET.getText().toString().trim())){
                            register_get_phone.setVisibility(View.VISIBLE);
                            toast("未输入验证码");
                        }
                        // Ticks continue while seconds remain. At 0 the button gets its listener
                        // back and its label resets; starting from 120, the 120th tick reaches 0,
                        // about two minutes after startCount.
                        if(secondsLeft>0){
                            getCodeBtn.setText(secondsLeft+"秒后重试");
                            handler.sendEmptyMessageDelayed(0, 1000);
                        }else{
                            getCodeBtn.setOnClickListener(RegisterActivity.this);
                            getCodeBtn.setText("获取验证码");
                        }
                        break;
                    case 1:
                        commit();
                        break;
                    default:
                        break;
                }
            }catch(Exception exc){
                loggerUtils.E(TAG, exc);
            }
        }
    };
    /**
     * Clearing queued ticks before resetting means a restarted count never runs two chains at
     * once. Removing the listener makes the get-code button ignore taps until the count ends.
     */
    private void startCount() {
        handler.removeMessages(0);
        register_get_phone.setVisibility(View.GONE);
        getCodeBtn.setOnClickListener(null);
        secondsLeft = 120;
        getCodeBtn.setText(secondsLeft + "秒后重试");
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * 获取语音验证码
     */
    private void getPhone() {
        // Requests the captcha by voice call; unlike getCode, success neither starts nor resets
        // the countdown.
        try{
            RequestBean requestBean = new RequestBean();
            requestBean.setContext(this);
            requestBean.setRequestUrl("auth/sign-up/captcha?phone="+ mobileET.getText().toString() + "&way=call");
            requestBean.setNeedEncrypting(false);
            requestBean.setNeedSetCookie(true);
            requestBean.setHttpType(ElementComParams.HTTP_TYPE_POST_JSON);

            serverDataManager.getDataFromServer(requestBean, new DataCallback<BaseParserBean>() {
                @Override
                public void processData(int statusCode, BaseParserBean baseParserBean, String errorMessage) {
                    if(statusCode == 200) {
                        toast("验证码将以语音形式提供，请稍后！");
                    }else {
                        if (!Utility.judgeStatusCode(RegisterActivity.this, statusCode, errorMessage)) {
                            toast("获取语音验证码失败，请稍后重试");
                        }
                    }
                }
            }, false);
        }catch(Exception e){
            loggerUtils.E(TAG, e);
        }
    }

    /**
     * 验证是否符合注册条件
     * @return
     */
    private boolean validate() {
        // Checks run in order, and the first failure shows its toast and returns false, so the
        // user sees one problem at a time. Password length counts trimmed text, so "12345 " has
        // length 5 and fails, while the repeat comparison uses the untrimmed strings.
        if(ElementUtil.isNull(mobileET.getText().toString())) {
            toast("请输入手机号码");
            return false;
        }else if(!Utility.isMobileNO(mobileET.getText().toString())) {
            toast("手机号码格式不正确");
            return false;
        }else if(ElementUtil.isNull(passwordET.getText().toString())) {
            toast("请输入密码");
            return false;
        }else if(passwordET.getText().toString().trim().length() <6) {
            toast("密码位数至少为6位");
            return false;
        }else if(ElementUtil.isNull(repeatET.getText().toString())) {
            toast("请输入重复密码");
            return false;
        }else if(!repeatET.getText().toString().equals(passwordET.getText().toString())) {
            toast("重复密码与原密码不符");
            return false;
        }else if(ElementUtil.isNull(codeET.getText().toString())) {
            toast("请输入验证码");
            return false;
        }else if(!bAgree) {
            toast("请同意真好运委托运输协议");
            return false;
        }
        return true;
    }

    //适配6.0或更高版本 请求动态权限
    public void   checkpermission(){
        // Below API 23 nothing is read here, so imei and IMSI stay empty. On API 23 and above
        // without READ_PHONE_STATE, the permission is requested and the method returns with both
        // fields unchanged.
        if (Build.VERSION.SDK_INT >= 23){
            int per= ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            if (per!= PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this , new String[]{Manifest.permission.READ_PHONE_STATE},10023);
                return;
            }else {
                imei=telephonyManager.getSimSerialNumber();
                IMSI=telephonyManager.getSubscriberId();
            }
        }
    }

    /**
     * 注册提交
     */
    private void commit() {
        try {
            // Guards against an area code emptied since initData, so the request never carries an
            // empty area code.
            if (areaCode == null || "".equals(areaCode)) {
                areaCode = "000000";
            }
            RequestBean requestBean = new RequestBean();
            // LinkedHashMap keeps the fields in the order they are put.
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            map.put("accountName", mobileET.getText().toString().trim());
            map.put("password", passwordET.getText().toString().trim());
            map.put("captcha", codeET.getText().toString().trim());
            map.put("areaCode", areaCode);
            // The invite code comes from manifest meta-data. A positive value is sent as its
            // decimal string, so 37 becomes "37", while zero or a negative value sends an empty
            // string.
            map.put("inviteCode", Utility.getMetaData(this, "INVITE_CODE") > 0 ? String.valueOf(Utility.getMetaData(this, "INVITE_CODE")) : "");
            // Read at submit time from TelephonyManager rather than from the imei field.
            String simSerialNumber = telephonyManager.getSimSerialNumber();
            map.put("model", android.os.Build.MODEL);//手机型号
            map.put("imei", simSerialNumber);//SIM卡序列号
            map.put("system", "Android " + android.os.Build.VERSION.RELEASE);//操作系统版本号
            map.put("operator", getProvidersName());//运营商
            requestBean.setRequestDataMap(map);
            requestBean.setContext(this);
            requestBean.setRequestUrl("auth/sign-up/new");
            requestBean.setNeedEncrypting(false);
            requestBean.setHttpType(ElementComParams.HTTP_TYPE_POST_JSON);
            serverDataManager.getDataFromServer(requestBean, new DataCallback<BaseParserBean>() {
                @Override
                public void processData(int statusCode, BaseParserBean baseParserBean, String errorMessage) {
                    // On success, back() clears pending Handler messages before leaving, so the
                    // countdown stops with the screen.
                    if (statusCode == 200) {
                        toast("注册成功！");
                        back();
                    } else {
                        if (!Utility.judgeStatusCode(RegisterActivity.this, statusCode, errorMessage)) {
                            toast("注册失败，请稍后重试");
                        }
                    }
                }
            }, false);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * 获取手机运营商
     * @return 运营商名称
     */
    public String getProvidersName() {
        // Reads the subscriber ID into a local variable, separate from the IMSI field. With no ID
        // the method returns an empty string. An ID that matches none of the listed prefixes
        // returns the placeholder instead, so an ID starting 46011 yields the placeholder.
        String ProvidersName = "无法获取";
        String IMSI = telephonyManager.getSubscriberId();
//  IMSI号前面3位460是国家，紧接着后面2位00 02是中国移动，01是中国联通，03是中国电信。
        if (IMSI!=null){
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                ProvidersName = "中国移动";
            } else if (IMSI.startsWith("46001")) {
                ProvidersName = "中国联通";
            } else if (IMSI.startsWith("46003")) {
                ProvidersName = "中国电信";
            }
            return ProvidersName;
        }else {
            return "";
        }
    }


    @Override
    protected void back() {
        // Drops pending countdown ticks and any queued submit message, so nothing fires after
        // leaving the screen.
        handler.removeCallbacksAndMessages(null);
        super.back();

    }

    @Override
    protected void onDestroy() {
        // Pairs with registerBroadcastReceiver in initView; the countdown stops here too when the
        // screen goes without back().
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
}
