/*
 * Edits a social credit code and returns it to the caller under the extra "value". Saving happens
 * from the title bar's right button, which either returns the result and closes the screen or
 * shows a toast and stays.
 */
package com.melnotix.mainmodule.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.utils.Utility;

public class CodeEditActivity extends BaseActivity {

    private EditText ed_value;

    public int viewById() {
        return R.layout.activity_code_edit;
    }

    protected void initView() {
        ed_value = $(R.id.ed_value);
    }

    protected void initData() {
        showBackBtn();
        setTitle("社会信用代码");
        // Clears any text already in the field so editing always starts empty.
        if(!TextUtils.isEmpty(ed_value.getText().toString().trim())){
            ed_value.setText("");
        }
        showRightTv("保存",new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input is accepted and returned as "", so the caller can clear the code.
                // Non-empty input must pass Utility.isValid first. The result is RESULT_OK
                // with the trimmed text under "value".
                if(TextUtils.isEmpty(ed_value.getText().toString().trim())){
                    Intent intent = new Intent();
                    intent.putExtra("value",ed_value.getText().toString().trim());
                    setResult(RESULT_OK,intent);
                    back();
                }else if(Utility.isValid(ed_value.getText().toString().trim())){
                    Intent intent = new Intent();
                    intent.putExtra("value",ed_value.getText().toString().trim());
                    setResult(RESULT_OK,intent);
                    back();
                }else{
                    toast("请输入正确的社会信用代码");
                }
            }
        });
    }
}
