/*
 * Builds a fixed horizontal row in code, with no layout file: an 80 dp title, an amount field that
 * fills the remaining width, the unit label and a 48 dp square image. The screen fills the row
 * through setTitle and setName and reads it back with getValue. It locks the field with
 * setTextViewEnable and loads the receipt picture into getMyImageView.
 */
package com.melnotix.mainmodule.wigdet;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnotix.mainmodule.R;

/**
 * One fee row of the extra-charge screen: title, amount field, "元" and the receipt thumbnail.
 * The thumbnail has id R.id.img, on which the screen dispatches its clicks.
 */
public class ExtraChargeItemView extends LinearLayout {
    private TextView titleTv;
    private EditText valueEt;
    private ImageView imageView;

    public ExtraChargeItemView(Context context) {
        super(context);
        init(context);
    }

    public ExtraChargeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Sizes are given in dp and turned into pixels. At density 2.0, pad is 20 px, so the row
        // gets 20 px at the left and right and 10 px at the top and bottom.
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (10 * density);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(pad, pad / 2, pad, pad / 2);

        titleTv = new TextView(context);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleTv.setTextColor(Color.parseColor("#333333"));
        addView(titleTv, new LayoutParams((int) (80 * density), ViewGroup.LayoutParams.WRAP_CONTENT));

        valueEt = new EditText(context);
        valueEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        valueEt.setSingleLine(true);
        valueEt.setHint("请输入金额");
        // The number class with the decimal flag lets the keyboard offer a point. The field itself
        // sets no limit on the number of digits.
        valueEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // A width of 0 with weight 1 gives the field all the space left after the title, the unit
        // and the image.
        addView(valueEt, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        TextView unitTv = new TextView(context);
        unitTv.setText("元");
        unitTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        unitTv.setTextColor(Color.parseColor("#333333"));
        unitTv.setPadding(pad / 2, 0, pad, 0);
        addView(unitTv, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        imageView = new ImageView(context);
        imageView.setId(R.id.img);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int size = (int) (48 * density);
        addView(imageView, new LayoutParams(size, size));
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    /**
     * Fills the amount. The screen passes value + "", so an unset amount arrives as "null".
     */
    public void setName(String amount) {
        if (amount == null || "null".equals(amount)) {
            // An empty text lets the hint show in place of a literal word.
            amount = "";
        }
        valueEt.setText(amount);
    }

    public void setTextViewEnable(boolean enable) {
        valueEt.setEnabled(enable);
    }

    public String getValue() {
        // The value is trimmed, so an entry of only spaces reads as empty.
        return valueEt.getText().toString().trim();
    }

    public ImageView getMyImageView() {
        return imageView;
    }
}
