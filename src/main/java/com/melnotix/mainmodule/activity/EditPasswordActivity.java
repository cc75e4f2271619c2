/*
 * Lets the user change their password and then forces a fresh sign-in. initView wires the commit
 * button, and a click runs validate, which calls editPassword only when every check passes.
 * validate compares the old password with the one saved locally under "SP_MAIN_PASSWORD".
 * editPassword posts the old and new passwords as JSON to "profile/password" through the inherited
 * serverDataManager. On code 200 it clears the saved password and account info, opens
 * LoginActivity and closes this screen.
 */
package com.melnotix.mainmodule.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.response.BaseParserBean;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.utils.Utility;
import com.melnotix.mainmodule.utils.loggerUtils;

import java.util.LinkedHashMap;

public class EditPasswordActivity extends BaseActivity implements View.OnClickListener
{
    private EditText oldET;
    private EditText newET;
    private EditText againET;
    private Button commitBtn;
    
    @Override
    public int viewById()
    {
        return R.layout.activity_edit_password;
    }
    
    @Override
    protected void initView()
    {
        oldET = (EditText) $(R.id.edit_password_old);
        newET = (EditText) $(R.id.edit_password_new);
        againET = (EditText) $(R.id.edit_password_again);
        commitBtn = (Button) $(R.id.edit_password_commit);
        // Only the commit button is bound to this listener, so onClick has just one id to handle.
        commitBtn.setOnClickListener(this);
    }
    
    @Override
    protected void initData()
    {
        showBackBtn();
        setTitle("修改密码");
    }
    
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.edit_password_commit:
                // validate stops at the first rule that fails and shows that rule's toast, so no
                // request is sent for invalid input.
                if(validate())
                    editPassword();
                break;
                
            default:
                break;
        }
    }
    
    // 校验
    private boolean validate()
    {
        if(Utility.isNull(oldET.getText().toString()))
        {
            toast("请输入原密码");
            return false;
        }
        // The old password is checked against the locally saved copy, not the server; the empty
        // check above runs first, so an empty field gets the "enter old password" toast rather
        // than "wrong password".
        if(!Utility.getStringFromLightDB(this, "SP_MAIN_PASSWORD").equals(oldET.getText().toString()))
        {
            toast("原密码输入错误");
            return false;
        }
        if(Utility.isNull(newET.getText().toString()))
        {
            toast("请输入新密码");
            return false;
        }
        // The length counts characters: "12345" (5) is rejected, "123456" (6) passes.
        if(newET.getText().toString().length() < 6)
        {
            toast("密码位数至少为6位");
            return false;
        }
        // A new password equal to the old one is rejected even when it meets the length rule.
        if(newET.getText().toString().equals(oldET.getText().toString()))
        {
            toast("新密码与原密码一样");
            return false;
        }
        if(Utility.isNull(againET.getText().toString()))
        {
            toast("请重新输入一遍");
            return false;
        }
        // The confirmation must match the new password exactly, including case.
        if(!newET.getText().toString().equals(againET.getText().toString()))
        {
            toast("重新输入的密码与新密码不符");
            return false;
        }
        return true;
    }
    
    public void editPassword()
    {
        try
        {
            RequestBean bean = new RequestBean();
            // LinkedHashMap keeps oldPassword before newPassword in the order they are put.
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();// 请求数据Map
            map.put("oldPassword", oldET.getText().toString());
            map.put("newPassword", newET.getText().toString());
            bean.setRequestDataMap(map);
            bean.setContext(EditPasswordActivity.this);
            bean.setRequestUrl("profile/password");
            // The body is sent unencrypted as a JSON POST.
            bean.setNeedEncrypting(false);
            bean.setHttpType(ElementComParams.HTTP_TYPE_POST_JSON);
            serverDataManager.getDataFromServer(bean, new DataCallback<BaseParserBean>() {
                
                @Override
                public void processData(int code, BaseParserBean result, String msg)
                {
                    // Only code 200 counts as success; every other code goes to the failure
                    // branch.
                    if(code == 200)
                    {
                        toast("修改密码成功！");
                        setResult(RESULT_OK);
                        // The saved password and account info are cleared so the old credentials
                        // cannot be reused, and the user must log in with the new password.
                        Utility.removeValueFromLightDB(EditPasswordActivity.this, "SP_MAIN_PASSWORD");// 修改密码成功后清空账号密码
                        Utility.setAccountInfo(EditPasswordActivity.this, null);
                        Intent intent = new Intent(EditPasswordActivity.this,LoginActivity.class);// 修改密码后重新登录
                        // With CLEAR_TOP, if LoginActivity is already in the back stack, the
                        // activities above it are finished rather than a second copy being
                        // stacked.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        back();
                    }
                    else
                    {
                        // judgeStatusCode gets the first chance to handle the code; the generic
                        // failure toast appears only when it returns false.
                        if(!Utility.judgeStatusCode(EditPasswordActivity.this, code, msg))
                            toast("修改密码失败");
                    }
                }
            }, false);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // An exception while building or sending the request is only logged; the user sees no
            // toast.
            loggerUtils.E(TAG, e);
        }
    }
}
