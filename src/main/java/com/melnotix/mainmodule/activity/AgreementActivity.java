/*
 * Shows the static transport agreement layout with a title and a back button, so initView has
 * nothing to set up.
 */
package com.melnotix.mainmodule.activity;

import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;

/**
 * 真好运委托运输协议
 *
 */
public class AgreementActivity extends BaseActivity {

    @Override
    protected void initView() {

    }
    @Override
    public int viewById() {
        return R.layout.activity_agreement;
    }
    @Override
    protected void initData() {
        setTitle("真好运委托运输协议");
        showBackBtn();
    }
}
