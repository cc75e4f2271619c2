// Stand-in for Android-PickerView's WheelView: a vertical wheel of whole numbers; drag it, or tap a row above or below the middle, to pick.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Locale;

/**
 * Unlike the library's adapter-based wheel with setCurrentItem and cyclic scrolling, this one
 * holds only an integer range and stops at its ends.
 */
public class WheelView extends View {

    public interface OnValueChangedListener {
        void onValueChanged(WheelView wheel, int value);
    }

    private static final int VISIBLE_ROWS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private int min;
    private int max;
    private int value;
    private String label = "";
    private boolean centerLabel = true;
    private float lineSpacingMultiplier = 1.6f;
    private int textXOffset;
    private float offset;
    private float lastY;
    private float downY;
    private int downValue;
    private OnValueChangedListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        dividerPaint.setColor(Color.LTGRAY);
        dividerPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setRange(int min, int max) {
        this.min = min;
        this.max = Math.max(min, max);
        setValue(value);
    }

    public void setValue(int v) {
        value = Math.max(min, Math.min(max, v));
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        requestLayout();
    }

    public void setCenterLabel(boolean centerLabel) {
        this.centerLabel = centerLabel;
        invalidate();
    }

    public void setTextSize(float sp) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getResources().getDisplayMetrics()));
        requestLayout();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        // The stub applies only a lower bound; the library also caps the multiplier at 4.
        lineSpacingMultiplier = Math.max(1f, multiplier);
        requestLayout();
    }

    public void setTextXOffset(int px) {
        textXOffset = px;
        invalidate();
    }

    private int itemHeight() {
        return (int) (textPaint.getTextSize() * (lineSpacingMultiplier + 0.8f));
    }

    private String text(int v, boolean withLabel) {
        String s = String.format(Locale.US, "%02d", v);
        return withLabel ? s + label : s;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) textPaint.measureText(text(max, true)) + getPaddingLeft() + getPaddingRight()
                + 2 * Math.abs(textXOffset) + (int) textPaint.getTextSize();
        int h = itemHeight() * VISIBLE_ROWS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f + textXOffset;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2f;
        for (int k = -VISIBLE_ROWS / 2 - 1; k <= VISIBLE_ROWS / 2 + 1; k++) {
            int v = value + k;
            if (v < min || v > max) {
                continue;
            }
            float y = centerY + k * itemHeight + offset;
            boolean center = Math.abs(y - centerY) < itemHeight / 2f;
            textPaint.setColor(center ? 0xFF2A2A2A : 0xFFA8A8A8);
            canvas.drawText(text(v, !centerLabel || center), x, y + baseline, textPaint);
        }
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, dividerPaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, dividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int itemHeight = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                downValue = value;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                while (offset > itemHeight / 2f && value > min) {
                    value--;
                    offset -= itemHeight;
                }
                while (offset < -itemHeight / 2f && value < max) {
                    value++;
                    offset += itemHeight;
                }
                offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
                invalidate();
                return true;
            // On release the wheel snaps straight to the current row with no fling, whereas the
            // library's wheel keeps scrolling with inertia after a quick swipe.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(event.getY() - downY) < touchSlop) {
                    // A tap on a row moves that row to the middle.
                    setValue(value + Math.round((event.getY() - getHeight() / 2f) / itemHeight));
                }
                offset = 0;
                invalidate();
                if (value != downValue && listener != null) {
                    listener.onValueChanged(this, value);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
