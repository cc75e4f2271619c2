/*
 * Builds one TextView for each entry of TEXTS inside a white rounded border and keeps exactly one
 * of them highlighted. A tap first moves the highlight through setSelectedIndex and then reports
 * the index to the listener, so the listener sees the new state already drawn. A call to
 * setSelectedIndex from code repaints the segments but does not notify the listener.
 */
package com.melnotix.mainmodule.wigdet.segment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnotix.mainmodule.R;

/**
 * Two-segment switch for the title bar: 0 = 全部货源, 1 = 关注路线. The selected segment is white
 * with main-colour text; the other is outlined.
 */
public class SegmentControl extends LinearLayout {
    private static final String[] TEXTS = {"全部货源", "关注路线"};

    /**
     * Filled in init in TEXTS order, so position i here is the same index that setSelectedIndex
     * and the listener use.
     */
    private TextView[] segments = new TextView[TEXTS.length];
    private int selectedIndex = 0;
    private OnSegmentControlClickListener mListener;

    public SegmentControl(Context context) {
        super(context);
        init(context);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The sizes below are in dp multiplied by density. At density 2 the border is 2 px wide
        // with 8 px corners, and each segment gets 24 px side padding and 10 px top and bottom
        // padding.
        float density = getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        GradientDrawable border = new GradientDrawable();
        border.setStroke((int) density, Color.WHITE);
        border.setCornerRadius(4 * density);
        setBackground(border);
        for (int i = 0; i < TEXTS.length; i++) {
            // Copied to a final local so each click listener keeps its own segment index rather
            // than the loop variable.
            final int index = i;
            TextView tv = new TextView(context);
            tv.setText(TEXTS[i]);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setPadding((int) (12 * density), (int) (5 * density), (int) (12 * density), (int) (5 * density));
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedIndex(index);
                    if (mListener != null) {
                        mListener.onSegmentControlClick(index);
                    }
                }
            });
            addView(tv, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            segments[i] = tv;
        }
        // Paints the first state with segment 0 selected, because selectedIndex starts at 0.
        updateSegments();
    }

    public void setSelectedIndex(int index) {
        // Out-of-range indexes, negatives included, are ignored and leave the current selection
        // and colours unchanged.
        if (index >= 0 && index < segments.length) {
            selectedIndex = index;
            updateSegments();
        }
    }

    private void updateSegments() {
        for (int i = 0; i < segments.length; i++) {
            // Repaints every segment on each call. The selected one gets a white background with
            // main-colour text, and the rest get white text on a transparent background.
            boolean selected = i == selectedIndex;
            segments[i].setBackgroundColor(selected ? Color.WHITE : Color.TRANSPARENT);
            segments[i].setTextColor(selected ? getResources().getColor(R.color.main_color) : Color.WHITE);
        }
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
        mListener = listener;
    }

    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }
}
