// Stand-in for Android-PickerView's TimePickerView: a bottom dialog with year/month/day/hour/minute/second wheels inside the caller's layout.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerView {

    private static final int YEAR = 0, MONTH = 1, DAY = 2, HOUR = 3, MIN = 4, SECOND = 5;

    private final Dialog dialog;
    private final View content;
    private final OnTimeSelectListener listener;
    private final WheelView[] wheels;
    private final Calendar start;
    private final Calendar end;

    public TimePickerView(Context context, OnTimeSelectListener listener, Calendar date,
                          Calendar startDate, Calendar endDate, int layoutRes, CustomListener customListener,
                          int textSize, boolean[] type, String[] labels, float lineSpacingMultiplier,
                          int[] textXOffset, boolean centerLabel, int dividerColor) {
        this.listener = listener;
        start = startDate != null ? startDate : yearStart(1900);
        end = endDate != null ? endDate : yearStart(2100);

        if (layoutRes != 0) {
            content = LayoutInflater.from(context).inflate(layoutRes, new FrameLayout(context), false);
        } else {
            content = new LinearLayout(context);
        }
        // The layout's wheels, in layout order, are year, month, day, hour, minute, second.
        List<WheelView> found = new ArrayList<WheelView>();
        collectWheels(content, found);
        // With fewer than six WheelViews found, the stub discards them and appends its own row of
        // six equal-width wheels to the content.
        if (found.size() < 6) {
            found.clear();
            LinearLayout row = new LinearLayout(context);
            for (int i = 0; i < 6; i++) {
                WheelView wheel = new WheelView(context);
                row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                found.add(wheel);
            }
            ((ViewGroup) content).addView(row, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        wheels = found.toArray(new WheelView[6]);
        for (int i = 0; i < 6; i++) {
            WheelView wheel = wheels[i];
            wheel.setVisibility(type != null && i < type.length && type[i] ? View.VISIBLE : View.GONE);
            wheel.setLabel(labels[i]);
            wheel.setTextSize(textSize);
            wheel.setLineSpacingMultiplier(lineSpacingMultiplier);
            wheel.setTextXOffset(textXOffset[i]);
            wheel.setCenterLabel(centerLabel);
            wheel.setDividerColor(dividerColor);
        }
        WheelView.OnValueChangedListener rangeUpdater = new WheelView.OnValueChangedListener() {
            @Override
            public void onValueChanged(WheelView wheel, int value) {
                updateRanges();
            }
        };
        wheels[YEAR].setOnValueChangedListener(rangeUpdater);
        wheels[MONTH].setOnValueChangedListener(rangeUpdater);

        Calendar selected = date != null ? date : Calendar.getInstance();
        wheels[HOUR].setRange(0, 23);
        wheels[MIN].setRange(0, 59);
        wheels[SECOND].setRange(0, 59);
        wheels[YEAR].setRange(start.get(Calendar.YEAR), end.get(Calendar.YEAR));
        wheels[YEAR].setValue(selected.get(Calendar.YEAR));
        updateRanges();
        wheels[MONTH].setValue(selected.get(Calendar.MONTH) + 1);
        updateRanges();
        wheels[DAY].setValue(selected.get(Calendar.DAY_OF_MONTH));
        wheels[HOUR].setValue(selected.get(Calendar.HOUR_OF_DAY));
        wheels[MIN].setValue(selected.get(Calendar.MINUTE));
        wheels[SECOND].setValue(selected.get(Calendar.SECOND));

        if (customListener != null) {
            customListener.customLayout(content);
        }

        // The stub shows the picker in a plain Dialog pinned to the bottom of the window. By
        // default the library attaches the picker to the activity's decor view instead.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * The stub shows the picker at once, without the slide-in-from-bottom animation the library
     * plays.
     */
    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Hands the time on the wheels to the OnTimeSelectListener. */
    public void returnData() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(wheels[YEAR].getValue(), wheels[MONTH].getValue() - 1, wheels[DAY].getValue(),
                wheels[HOUR].getValue(), wheels[MIN].getValue(), wheels[SECOND].getValue());
        if (listener != null) {
            listener.onTimeSelect(c.getTime(), content);
        }
    }

    /** Limits the month and day wheels to the range dates and to the length of the chosen month. */
    private void updateRanges() {
        int sy = start.get(Calendar.YEAR), sm = start.get(Calendar.MONTH) + 1, sd = start.get(Calendar.DAY_OF_MONTH);
        int ey = end.get(Calendar.YEAR), em = end.get(Calendar.MONTH) + 1, ed = end.get(Calendar.DAY_OF_MONTH);
        int y = wheels[YEAR].getValue();
        wheels[MONTH].setRange(y == sy ? sm : 1, y == ey ? em : 12);
        int m = wheels[MONTH].getValue();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        wheels[DAY].setRange(y == sy && m == sm ? sd : 1, y == ey && m == em ? Math.min(ed, days) : days);
    }

    private static Calendar yearStart(int year) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, Calendar.JANUARY, 1);
        return c;
    }

    private static void collectWheels(View view, List<WheelView> out) {
        if (view instanceof WheelView) {
            out.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectWheels(group.getChildAt(i), out);
            }
        }
    }
}
