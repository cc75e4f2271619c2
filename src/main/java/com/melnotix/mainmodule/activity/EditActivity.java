/*
 * Lets the user type or pick one value, and chooses the title, input widget and validation from
 * the int "type" extra. initData reads type first, then changeUi sets the title and initContent
 * chooses between the text field and a list, so both depend on type being set already. Typed
 * values go back only through the right-hand save button after the checks for that type pass. List
 * choices go back at once through onItemClick. A KeyboardUtil is created on first touch for type
 * 15 only, and the touch listener, back-key handling and onDestroy all use it; the last two hide
 * it if it is showing.
 */
package com.melnotix.mainmodule.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.utils.IdcardUtil;
import com.melnotix.mainmodule.utils.KeyboardUtil;
import com.melnotix.mainmodule.utils.Utility;
import com.melnotix.mainmodule.wigdet.DecimalInputTextWatcher;

/**
 * Edits one field, chosen by the "type" extra, and returns it with RESULT_OK.
 * The value goes back under "value", and type 11 also returns "car_type".
 */
public class EditActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private EditText ed_value;

    /**
     * Replaced in initData by the extra, or -1 if it is missing; every other method branches on
     * it.
     */
    private int type = 0;
    /**
     * Written only in onItemClick, just before being returned.
     */
    private String result = null;
    private String carType = null;

    private ListView listView;
    /**
     * Stays null unless type is 15 and the field has been touched, so every use checks for null
     * first.
     */
    private KeyboardUtil keyboardUtil;


    @Override
    public int viewById() {
        return R.layout.activity_edit;
    }

    @Override
    protected void initView() {
        ed_value = $(R.id.ed_value);
        listView = $(R.id.list);
    }

    @Override
    protected void initData() {
        // A value matching no case gets no title and the layout's default widgets, and saving then
        // only requires non-empty text, because yanZhengValue has no case for it.
        type = getIntent().getIntExtra("type", -1);
        changeUi();
        showBackBtn();

        // Clears any text already in the field so the edit always starts empty.
        if (!TextUtils.isEmpty(ed_value.getText().toString().trim())) {
            ed_value.setText("");
        }

        // Load (type 13) accepts only decimal digits, and the watcher limits how the number can be
        // typed.
        if (type == 13) {
            ed_value.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
            ed_value.addTextChangedListener(new DecimalInputTextWatcher(ed_value, 3, 3));
        }

        initContent();
        // The save flow has two patterns. Some types treat the field as optional, while the rest
        // require text and then call yanZhengValue.
        showRightTv("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For types 14, 3, 9 and 10, empty trimmed text is allowed and returns an empty
                // "value". Non-empty text must pass the check, otherwise a toast is shown and the
                // screen stays open.
                if (type == 14) {
                    if (TextUtils.isEmpty(ed_value.getText().toString().trim())) {
                        Intent intent = new Intent();
                        intent.putExtra("value", ed_value.getText().toString().trim());
                        EditActivity.this.setResult(RESULT_OK, intent);
                        back();
                    } else {
                        if (!Utility.checkVIN(ed_value.getText().toString().trim())) {
                            toast("请输入正确的车辆识别代码");
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("value", ed_value.getText().toString().trim());
                        EditActivity.this.setResult(RESULT_OK, intent);
                        back();
                    }
                } else if (type == 3) {
                    if (TextUtils.isEmpty(ed_value.getText().toString().trim())) {
                        Intent intent = new Intent();
                        intent.putExtra("value", ed_value.getText().toString().trim());
                        EditActivity.this.setResult(RESULT_OK, intent);
                        back();
                    } else {
                        // The practising-qualification number is checked with the same ID-card
                        // validator used for types 0 and 8.
                        if (!IdcardUtil.IdcardCheck(EditActivity.this, ed_value.getText().toString().trim(),true)) {
                            toast("请输入正确的从业资格证号");
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("value", ed_value.getText().toString().trim());
                        EditActivity.this.setResult(RESULT_OK, intent);
                        back();
                    }
                } else if (type == 9) {
                    if (TextUtils.isEmpty(ed_value.getText().toString().trim())) {
                        Intent intent = new Intent();
                        intent.putExtra("value", ed_value.getText().toString().trim());
                        EditActivity.this.setResult(RESULT_OK, intent);
                        back();
                    } else {
                        // Types 9 and 10 both use checkPhone and differ only in the toast text.
                        if (!Utility.checkPhone(ed_value.getText().toString().trim())) {
                            toast("请输入正确企业电话");
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("value", ed_value.getText().toString().trim());
                        EditActivity.this.setResult(RESULT_OK, intent);
                        back();
                    }
                } else if (type == 10) {
                    if (TextUtils.isEmpty(ed_value.getText().toString().trim())) {
                        Intent intent = new Intent();
                        intent.putExtra("value", ed_value.getText().toString().trim());
                        EditActivity.this.setResult(RESULT_OK, intent);
                        back();
                    } else {
                        if (!Utility.checkPhone(ed_value.getText().toString().trim())) {
                            toast("请输入正确企业传真");
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("value", ed_value.getText().toString().trim());
                        EditActivity.this.setResult(RESULT_OK, intent);
                        back();
                    }
                } else {
                    // Every remaining type needs non-empty text. This also covers list types 11
                    // and 12, although their field is hidden.
                    if (TextUtils.isEmpty(ed_value.getText().toString().trim())) {
                        toast("请填写内容");
                        return;
                    }
                    // A false result keeps the screen open. yanZhengValue shows its own toast for
                    // most failures.
                    if (yanZhengValue()) {
                        Intent intent = new Intent();
                        intent.putExtra("value", ed_value.getText().toString().trim());
                        EditActivity.this.setResult(RESULT_OK, intent);
                        back();
                    }
                }

            }
        });
    }


    /**
     * Swaps widgets by type. Types with no case keep the layout's default visibility for both the
     * field and the list.
     */
    public void initContent() {
        switch (type) {
            case 11:
                ed_value.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // The adapter shows the carModel strings in order, so a list position maps
                // straight back into that array in onItemClick.
                ArrayAdapter adapter = new ArrayAdapter(this, R.layout.edit_list_item, Utility.carModel);
                listView.setOnItemClickListener(this);
                listView.setAdapter(adapter);
                break;
            case 12:
                ed_value.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                ArrayAdapter adapterr = new ArrayAdapter(this, R.layout.edit_list_item, Utility.lengthArray);
                listView.setOnItemClickListener(this);
                listView.setAdapter(adapterr);
                break;

            case 13:
                ed_value.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                break;
            case 14:
                ed_value.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                break;
            // Type 15 hides the list but does not set the field's visibility, so it relies on the
            // layout showing the field.
            case 15:
                listView.setVisibility(View.GONE);
                ed_value.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent motionEvent) {
                        // On the first touch the helper is created for this field, the system soft
                        // input is suppressed, and the custom keyboard is shown. Later touches
                        // only show it again.
                        if (keyboardUtil == null) {
                            keyboardUtil = new KeyboardUtil(EditActivity.this, ed_value);
                            keyboardUtil.hideSoftInputMethod();
                            keyboardUtil.showKeyboard();
                        }else {
                            keyboardUtil.showKeyboard();
                        }
                        // Returning false lets the EditText still handle the touch, for example
                        // focus and cursor placement.
                        return false;
                    }
                });

                break;
        }
    }


    /**
     * Only sets the title. Types 0 and 8 get the same title, and an unmatched type leaves the
     * title untouched.
     */
    public void changeUi() {
        switch (type) {
            case 0:
                setTitle("身份证");
                break;
            case 1:
                setTitle("姓名");
                break;
            case 2:
                setTitle("驾驶证");
                break;
            case 3:
                setTitle("从业资格证");
                break;
            case 4:
                setTitle("企业名称");
                break;
            case 5:
                setTitle("社会信用代码");
                break;
            case 6:
                setTitle("联系人");
                break;
            case 7:
                setTitle("联系人电话");
                break;
            case 8:
                setTitle("身份证");
                break;
            case 9:
                setTitle("企业电话");
                break;
            case 10:
                setTitle("企业传真");
                break;
            case 11:
                setTitle("车型");
                break;
            case 12:
                setTitle("车长");
                break;
            case 13:
                setTitle("载重");
                break;
            case 14:
                setTitle("车辆识别代码");
                break;
            case 15:
                setTitle("车牌号");
                break;
        }
    }

    /**
     * Returns true unless the check for the current type fails. Types without a case, such as 2
     * and 6, pass as long as the text is non-empty, which the caller has already checked.
     */
    public boolean yanZhengValue() {
        switch (type) {
            // Types 0 and 8 fail with no toast raised in this method; the activity and a true flag
            // are passed to IdcardCheck.
            case 0://身份证
                if (!IdcardUtil.IdcardCheck(EditActivity.this, ed_value.getText().toString().trim(),true)) {
                    return false;
                }
                break;
            case 8://身份证
                if (!IdcardUtil.IdcardCheck(EditActivity.this, ed_value.getText().toString().trim(),true)) {
                    return false;
                }
                break;
            case 1://姓名
                // Length is counted after trimming, so a 15-character name passes and a
                // 16-character one is rejected.
                if (ed_value.getText().toString().trim().length() > 15) {
                    toast("名称长度不能超过15");
                    return false;
                }
                break;
            case 4://企业名称
                if (ed_value.getText().toString().trim().length() > 15) {
                    toast("名称长度不能超过15");
                    return false;
                }
                break;
            case 5://社会信用代码
                if (!Utility.isValid(ed_value.getText().toString().trim())) {
                    toast("请输入正确的企业社会信用代码");
                    return false;
                }
                break;
            case 7://联系人电话
                // Type 7 is rejected only when isMobileNO fails and the untrimmed text is not 11
                // characters long. For example, "123" is rejected, but an 11-character string that
                // fails isMobileNO is still accepted.
                if (!Utility.isMobileNO(ed_value.getText().toString().trim())) {
                    if (ed_value.getText().toString().length() != 11) {
                        toast("请输入正确的联系人电话");
                        return false;
                    }
                }
                break;
            case 15://车牌号
                if (!Utility.isCarNo(ed_value.getText().toString().trim())) {
                    toast("请输入正确的车牌号");
                    return false;
                }
                break;

        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hides the custom keyboard if it is showing, then still hands the key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyboardUtil != null) {
                if (keyboardUtil.isShow()) {
                    keyboardUtil.hideKeyboard();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Hides the custom keyboard before the activity is torn down, and only if the helper was
        // ever created.
        if (keyboardUtil != null) {
            if (keyboardUtil.isShow()) {
                keyboardUtil.hideKeyboard();
            }
        }
        super.onDestroy();
    }

    /**
     * The position indexes carModel and carModelType together, so those two arrays must stay the
     * same length and order. Type 12 reads lengthArray with the same index.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        if (type == 11) {
            result = Utility.carModel[position];
            carType = Utility.carModelType[position];
            intent.putExtra("car_type", carType);
        } else {
            // Any type other than 11 reads lengthArray here. In initContent, only types 11 and 12
            // register this listener.
            result = Utility.lengthArray[position];
        }
        // The tapped item is returned at once with RESULT_OK, with no further validation.
        intent.putExtra("value", result);
        EditActivity.this.setResult(RESULT_OK, intent);
        back();
    }
}
