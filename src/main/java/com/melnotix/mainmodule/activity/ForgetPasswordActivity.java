/*
 * Resets a forgotten password. The user requests a captcha by SMS (or by voice call), enters or
 * receives it, then submits phone, new password and captcha to "auth/password/reset". A successful
 * SMS request starts a 120-second countdown driven by one Handler: the get-code button is
 * disabled, and ten seconds in, if no code has been typed, the voice-call button appears. The
 * captcha field can also be filled from a broadcast, whose receiver is registered in initData and
 * unregistered in onDestroy. Pending countdown ticks are dropped in both back and onDestroy.
 */
package com.melnotix.mainmodule.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.response.BaseParserBean;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.utils.LogTool;
import com.melnotix.mainmodule.utils.Utility;
import com.melnotix.mainmodule.utils.loggerUtils;

import java.util.LinkedHashMap;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText mobileET, codeET, passwordET, repeatET;
    private Button getCodeBtn, commitBtn,register_get_phone;
    /**
     * Counts down once per handler tick. startCount resets it to 120 before every new countdown.
     */
    private int secondsLeft = 120; // 120秒

    /**
     * Fills the code field from broadcasts with this action; called from initData, undone in
     * onDestroy.
     */
    public void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.inthub.wuliubaodriver.sms_receive");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The field is filled only when the action matches, the view exists and the intent
            // carries an "sms" extra.
            if (intent.getAction().equals("com.inthub.wuliubaodriver.sms_receive")
                    && codeET != null) {

                if (intent.hasExtra("sms")) {
                    codeET.setText(intent.getStringExtra("sms"));
                }

            }
        }
    };

    @Override
    public int viewById() {
        return R.layout.main_activity_forget;
    }

    @Override
    protected void initView() {

        mobileET = (EditText) $(R.id.forget_mobile);
        codeET = (EditText) $(R.id.forget_code);
        getCodeBtn = (Button) $(R.id.forget_get_code);
        passwordET = (EditText) $(R.id.forget_password);
        repeatET = (EditText) $(R.id.forget_repeat);
        commitBtn = (Button) $(R.id.forget_commit);
        register_get_phone = (Button) $(R.id.register_get_phone);
        // The voice-call button stays hidden until the countdown reaches 110 with an empty code
        // field.
        register_get_phone.setVisibility(View.GONE);
        register_get_phone.setOnClickListener(this);
        getCodeBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        registerBroadcastReceiver();
        showBackBtn();
        setTitle("忘记密码");
    }

    @Override
    protected void back() {
        // Dropping queued ticks stops the countdown from touching views after the user leaves.
        handler.removeCallbacksAndMessages(null);
        super.back();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        // Pairs with the registration made in initData.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.forget_get_code) {
            // The phone is trimmed and must be exactly 11 characters; its characters are not
            // checked.
            if (Utility.isNull(mobileET.getText().toString().trim())) {
                toast("请输入手机号码");
            } else if (mobileET.getText().toString().trim().length() != 11) {
                toast("手机号码格式错误");
            } else {
                getCode();
            }

        } else if (id == R.id.forget_commit) {
            if (validate()) {
                commit();
            }

        }else if (id == R.id.register_get_phone) {
            getPhone();
        }
    }

    /**
     * Asks the same captcha endpoint as getCode but with way=call. Success only shows a toast and
     * does not restart the countdown.
     */
    private void getPhone() {
        try{
            RequestBean requestBean = new RequestBean();
            requestBean.setContext(this);
            requestBean.setRequestUrl("auth/password/reset/captcha?phone="+mobileET.getText().toString().trim()+"&way=call");
            requestBean.setNeedEncrypting(false);
            requestBean.setNeedSetCookie(true);
            requestBean.setHttpType(ElementComParams.HTTP_TYPE_POST_JSON);
            serverDataManager.getDataFromServer(requestBean,  new DataCallback<BaseParserBean>() {

                @Override
                public void processData(int statusCode, BaseParserBean result, String errorMsg) {
                    if (statusCode == 200) {
                        toast("验证码将以语音形式提供，请稍后！");
                    } else {
                        if (!Utility.judgeStatusCode(ForgetPasswordActivity.this, statusCode, errorMsg)) {
                            toast("获取语音验证码失败，请稍后重试");
                        }
                    }
                }
            },false);
        }catch (Exception e) {
            LogTool.e(TAG, e);
        }
    }

    /**
     * 验证输入
     */
    private boolean validate() {
        // The checks run in order and stop at the first failure, so one tap shows at most one
        // toast. Unlike the get-code check, the phone length here counts untrimmed text, so
        // surrounding spaces count toward the 11.
        if (Utility.isNull(mobileET.getText().toString())) {

            toast("请输入手机号码");
            return false;
        }
        if (mobileET.getText().toString().length() != 11) {
            toast("手机号码格式错误");
            return false;
        }
        if (Utility.isNull(codeET.getText().toString())) {

            toast("请输入验证码");
            return false;
        }
        if (Utility.isNull(passwordET.getText().toString())) {

            toast("请输入密码");
            return false;
        }
        // The new password needs at least 6 characters, and the repeat must match it exactly.
        if (passwordET.getText().toString().length() < 6) {
            toast("密码位数至少为6位");
            return false;
        }
        if (Utility.isNull(repeatET.getText().toString())) {
            toast("请重复密码");
            return false;
        }
        if (!repeatET.getText().toString().equals(passwordET.getText().toString())) {
            toast("两次输入的密码不一致");
            return false;
        }
        return true;
    }

    /**
     * 获取短信验证码
     */
    private void getCode() {
        try {
            RequestBean requestBean = new RequestBean();
            requestBean.setContext(this);
            // The trimmed phone goes into the query string with way=sms. Only a 200 reply starts
            // the countdown.
            requestBean.setRequestUrl("auth/password/reset/captcha?phone=" + mobileET.getText().toString().trim()+"&way=sms");
            requestBean.setNeedEncrypting(false);
            requestBean.setNeedSetCookie(true);
            requestBean.setHttpType(ElementComParams.HTTP_TYPE_POST_JSON);
            serverDataManager.getDataFromServer(requestBean, new DataCallback<BaseParserBean>() {

                @Override
                public void processData(int statusCode, BaseParserBean result, String errorMsg) {
                    if (statusCode == 200) {
                        toast("获取验证码成功！");
                        startCount();
                    } else {
                        if (!Utility.judgeStatusCode(ForgetPasswordActivity.this, statusCode, errorMsg)) {
                            toast("获取验证码失败，请稍后重试");
                        }
                    }
                }
            }, false);
        } catch (Exception e) {
            loggerUtils.E(TAG, e);
        }
    }

    private void startCount() {
        // Removing any queued tick first keeps a second request from running two countdowns at
        // once.
        handler.removeMessages(0);
        register_get_phone.setVisibility(View.GONE);
        // Clearing the listener makes taps do nothing until the countdown ends and restores it.
        getCodeBtn.setOnClickListener(null);
        secondsLeft = 120;
        getCodeBtn.setText(secondsLeft + "秒后重试");
        handler.sendEmptyMessageDelayed(0, 1000L);
    }

    /**
     * Built as a field of the activity, so it is bound to the thread that creates the activity.
     * Each message 0 is one second of the countdown.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Clears duplicate ticks before scheduling the next one, so only one is ever
                // queued.
                handler.removeMessages(0);
                secondsLeft -= 1;
                // 120 goes to 110 after ten ticks, roughly ten seconds after the code request.
                // This is the only point where the voice option can appear.
                if (secondsLeft == 110 && "".equals(codeET.getText().toString().trim())) {
                    register_get_phone.setVisibility(View.VISIBLE);
                    toast("未输入验证码");
                }
                // Ticks continue while above zero. At zero the button gets its listener and label
                // back.
                if (secondsLeft > 0) {
                    getCodeBtn.setText(secondsLeft + "秒后重试");
                    handler.sendEmptyMessageDelayed(0, 1000L);
                } else {
                    getCodeBtn.setOnClickListener(ForgetPasswordActivity.this);
                    getCodeBtn.setText("获取验证码");
                }
            } catch (Exception e) {
                loggerUtils.E(TAG, e);
            }
        }
    };

    /**
     * 重置密码
     */
    private void commit() {
        try {

            RequestBean requestBean = new RequestBean();

            LinkedHashMap<String, Object> hashMap = new LinkedHashMap<String, Object>();// 保证顺序
            // The fields are sent as typed, without trimming.
            hashMap.put("accountName", mobileET.getText().toString());
            hashMap.put("password", passwordET.getText().toString());
            hashMap.put("captcha", codeET.getText().toString());

            requestBean.setRequestDataMap(hashMap);
            requestBean.setContext(this);
            requestBean.setRequestUrl("auth/password/reset");
            requestBean.setNeedEncrypting(false);
            requestBean.setHttpType(ElementComParams.HTTP_TYPE_POST_JSON);
            serverDataManager.getDataFromServer(requestBean, new DataCallback<BaseParserBean>() {

                @Override
                public void processData(int statusCode, BaseParserBean result, String errorMsg) {
                    if (statusCode == 200) {
                        toast("重置密码成功！");
                        // back also clears the countdown before leaving the screen.
                        back();
                    } else {
                        if (!Utility.judgeStatusCode(ForgetPasswordActivity.this, statusCode, errorMsg)) {
                            toast("重置密码失败，请稍后重试");
                        }
                    }
                }
            }, false);
        } catch (Exception e) {
            loggerUtils.E(TAG, e);
        }
    }

}
