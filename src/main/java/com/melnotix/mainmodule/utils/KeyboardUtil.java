/*
 * Builds a licence-plate keyboard in code and overlays it at the bottom of the activity's content
 * frame, typing into one EditText. showKeyboard builds both pages on first use and picks the page
 * from the field's contents. onKey handles every tap: it inserts text at the selection, deletes,
 * switches pages or hides the keyboard. hideSoftInputMethod stops the system keyboard from opening
 * for the field.
 */
package com.melnotix.mainmodule.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 车牌号键盘：省份简称页和字母数字页，代码构建，浮在界面底部。
 * 输入框为空时显示省份页，输入省份后切到字母数字页，删空后回到省份页。
 */
public class KeyboardUtil {

    /**
     * Each character of each row becomes one key.
     */
    private static final String[] PROVINCE_ROWS = {"京津沪渝冀豫云辽", "黑湘皖鲁新苏浙赣", "鄂桂甘晋蒙陕吉闽", "贵粤青藏川宁琼"};
    // 车牌不用字母 I 和 O
    private static final String[] LETTER_ROWS = {"1234567890", "QWERTYUP", "ASDFGHJKL", "ZXCVBNM", "挂学警港澳"};
    /**
     * onKey matches taps by label, so these function labels must differ from every character key.
     */
    private static final String KEY_TO_LETTER = "ABC";
    private static final String KEY_TO_PROVINCE = "省份";
    private static final String KEY_DELETE = "删除";
    private static final String KEY_DONE = "完成";

    private Activity activity;
    private EditText editText;
    private LinearLayout keyboardView;
    private LinearLayout provincePage;
    private LinearLayout letterPage;

    public KeyboardUtil(Activity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    /**
     * 不再为该输入框弹出系统输入法
     */
    public void hideSoftInputMethod() {
        // Hides the system keyboard for the whole window; on API 21+ the field also stops
        // requesting it on focus.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editText.setShowSoftInputOnFocus(false);
        } else {
            // Older versions fall back to TYPE_NULL, which keeps the system keyboard from opening
            // for that field.
            editText.setInputType(InputType.TYPE_NULL);
        }
        // Closes a system keyboard that was already open for the field.
        ViewUtil.hideSoftInput(activity, editText.getWindowToken());
    }

    public void showKeyboard() {
        // Built and attached only once; later calls just show it again. Added last to the content
        // frame, it is drawn above the existing views and pinned to the bottom.
        if (keyboardView == null) {
            buildKeyboard();
            FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
            content.addView(keyboardView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        // An empty field opens the province page; any text opens the letter page.
        showProvincePage(editText.getText().length() == 0);
        keyboardView.setVisibility(View.VISIBLE);
    }

    public void hideKeyboard() {
        if (keyboardView != null) {
            keyboardView.setVisibility(View.GONE);
        }
    }

    public boolean isShow() {
        return keyboardView != null && keyboardView.getVisibility() == View.VISIBLE;
    }

    private void showProvincePage(boolean province) {
        provincePage.setVisibility(province ? View.VISIBLE : View.GONE);
        letterPage.setVisibility(province ? View.GONE : View.VISIBLE);
    }

    private void buildKeyboard() {
        keyboardView = new LinearLayout(activity);
        keyboardView.setOrientation(LinearLayout.VERTICAL);
        keyboardView.setBackgroundColor(Color.rgb(0xD1, 0xD5, 0xDB));
        int padding = Utility.dip2px(activity, 3);
        keyboardView.setPadding(padding, padding, padding, padding);
        // 吃掉空白处的点击，不让它落到下面的界面
        keyboardView.setClickable(true);

        // The province page's switch key is ABC and the letter page's is 省份, so each switch key
        // leads to the other page; both pages are added and showProvincePage hides one.
        provincePage = buildPage(PROVINCE_ROWS, KEY_TO_LETTER);
        letterPage = buildPage(LETTER_ROWS, KEY_TO_PROVINCE);
        keyboardView.addView(provincePage);
        keyboardView.addView(letterPage);
    }

    private LinearLayout buildPage(String[] rows, String switchKey) {
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        for (String row : rows) {
            LinearLayout line = newRow();
            for (int i = 0; i < row.length(); i++) {
                // Each character key has weight 1 of the row's 10, so the 7-key ZXCVBNM row fills
                // 7/10 and the centred gravity splits the other 3/10 evenly.
                addKey(line, String.valueOf(row.charAt(i)), 1, Color.WHITE);
            }
            page.addView(line);
        }
        LinearLayout bottom = newRow();
        // Three function keys of weight 2 fill 6 of the row's 10 units and are centred.
        addKey(bottom, switchKey, 2, Color.rgb(0xAD, 0xB5, 0xBD));
        addKey(bottom, KEY_DELETE, 2, Color.rgb(0xAD, 0xB5, 0xBD));
        addKey(bottom, KEY_DONE, 2, Color.rgb(0x1E, 0x88, 0xE5));
        page.addView(bottom);
        return page;
    }

    private LinearLayout newRow() {
        LinearLayout line = new LinearLayout(activity);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setGravity(Gravity.CENTER);
        // 一行最多 10 个普通键，每个普通键占一行宽度的 1/10
        line.setWeightSum(10);
        return line;
    }

    private void addKey(LinearLayout row, final String text, float weight, int color) {
        TextView key = new TextView(activity);
        key.setText(text);
        key.setGravity(Gravity.CENTER);
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        key.setTextColor(color == Color.WHITE ? Color.BLACK : Color.WHITE);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(Utility.dip2px(activity, 4));
        key.setBackground(background);
        key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKey(text);
            }
        });
        // Width 0 lets the weight alone size the key; the height is a fixed 42 dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, Utility.dip2px(activity, 42));
        params.weight = weight;
        int margin = Utility.dip2px(activity, 3);
        params.setMargins(margin, margin, margin, margin);
        row.addView(key, params);
    }

    private void onKey(String text) {
        Editable editable = editText.getText();
        // The selection getters return -1 when there is no selection; clamping to 0 makes a tap
        // act at the start instead of failing.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        if (KEY_DONE.equals(text)) {
            hideKeyboard();
        } else if (KEY_TO_LETTER.equals(text)) {
            showProvincePage(false);
        } else if (KEY_TO_PROVINCE.equals(text)) {
            showProvincePage(true);
        } else if (KEY_DELETE.equals(text)) {
            // Removes a selected range if there is one, otherwise the character before the cursor,
            // and nothing when the cursor is at 0.
            if (end > start) {
                editable.delete(start, end);
            } else if (start > 0) {
                editable.delete(start - 1, start);
            }
            // Emptying the field also switches back from the letter page.
            if (editable.length() == 0) {
                showProvincePage(true);
            }
        } else {
            // min/max handles a backwards selection, and typed text replaces any selected range;
            // the first key typed from the province page switches to letters.
            editable.replace(Math.min(start, end), Math.max(start, end), text);
            if (provincePage.getVisibility() == View.VISIBLE) {
                showProvincePage(false);
            }
        }
    }
}
