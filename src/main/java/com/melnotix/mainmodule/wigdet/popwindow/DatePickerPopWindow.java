/*
 * Builds the whole popup in code: a row with 取消 and 确定, then five NumberPickers with unit labels,
 * all inside a focusable PopupWindow 90% of the screen wide. If the start time cannot be parsed,
 * the pickers open at the current time. One listener, shared by the year and month pickers, resets
 * the day picker's upper bound. 确定 reads all five pickers into the target and closes the window,
 * while 取消 only closes it. showAtLocation and setOnDismissListener pass straight through to the
 * wrapped window.
 */
package com.melnotix.mainmodule.wigdet.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnotix.mainmodule.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a date and time (year, month, day, hour, minute) and writes it into the target TextView as
 * "yyyy-MM-dd HH:mm" when 确定 is pressed. It starts at the given time ("yyyyMMddHHmmss").
 * It wraps a PopupWindow instead of extending it: the caller passes the generic findViewById(...)
 * to showAtLocation, which would be ambiguous between PopupWindow's View and IBinder overloads.
 */
public class DatePickerPopWindow {
    private PopupWindow popupWindow;
    private NumberPicker yearPicker, monthPicker, dayPicker, hourPicker, minutePicker;
    private TextView target;

    public DatePickerPopWindow(Context context, String now, TextView target) {
        this.target = target;
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).parse(now));
        } catch (ParseException e) {
            // Keeps the current time.
        }
        // Only the year, month, day, hour and minute are read back from the calendar, so parsed
        // seconds are dropped. For a starting year y, the picker offers y − 5 through y + 5,
        // eleven values in all.
        int year = calendar.get(Calendar.YEAR);

        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (10 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = makeButton(context, "取消", Color.parseColor("#808080"), pad);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView ok = makeButton(context, "确定", context.getResources().getColor(R.color.main_color), pad);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // %02d pads single digits, so month 3, day 7, hour 9 and minute 5 come out as
                // 03-07 09:05 after the four-digit year.
                DatePickerPopWindow.this.target.setText(String.format(Locale.getDefault(), "%04d-%02d-%02d %02d:%02d",
                        yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue(),
                        hourPicker.getValue(), minutePicker.getValue()));
                dismiss();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        pickers.setGravity(Gravity.CENTER);
        pickers.setPadding(pad, 0, pad, pad);
        yearPicker = addPicker(context, pickers, year - 5, year + 5, year, "年");
        // Calendar months run from 0 to 11, so one is added here for the 1 to 12 picker and
        // subtracted again when the day count is worked out.
        monthPicker = addPicker(context, pickers, 1, 12, calendar.get(Calendar.MONTH) + 1, "月");
        // The day range starts from the length of the starting month.
        dayPicker = addPicker(context, pickers, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), "日");
        hourPicker = addPicker(context, pickers, 0, 23, calendar.get(Calendar.HOUR_OF_DAY), "时");
        minutePicker = addPicker(context, pickers, 0, 59, calendar.get(Calendar.MINUTE), "分");
        root.addView(pickers);

        // The number of days follows the chosen year and month.
        NumberPicker.OnValueChangeListener monthChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar c = Calendar.getInstance();
                // clear() drops the time fields, and day 1 makes the calendar stand in the chosen
                // month whatever today's day is.
                c.clear();
                c.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
                // Example: picking month 2 in a leap year gives 29. NumberPicker pulls a chosen
                // day above the new bound down to it, so 31 becomes 29.
                dayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        yearPicker.setOnValueChangedListener(monthChange);
        monthPicker.setOnValueChangedListener(monthChange);

        // Passing true makes the window focusable, so it takes key input and the back key closes
        // it.
        popupWindow = new PopupWindow(root, (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9f),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // With a background set, a touch outside the window dismisses it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    private void dismiss() {
        popupWindow.dismiss();
    }

    private TextView makeButton(Context context, String text, int color, int pad) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    private NumberPicker addPicker(Context context, LinearLayout parent, int min, int max, int value, String unit) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // Blocking descendant focus keeps each picker's inner text field from taking focus, so
        // values cannot be typed and no keyboard opens.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Each picker takes an equal share of the row width, and its unit label follows it at its
        // natural width.
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView unitTv = new TextView(context);
        unitTv.setText(unit);
        unitTv.setTextColor(Color.parseColor("#333333"));
        parent.addView(unitTv);
        return picker;
    }
}
