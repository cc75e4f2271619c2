package com.melnotix.mainmodule.wigdet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Page dots under a ViewPager. The highlighted dot follows the scroll given to setOffX. The number
 * of dots is the page count of the ViewPager placed before it in the same parent (one when none
 * is found).
 */
public class ViewPagerIndicator extends View {
    private Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private float spacing;
    private float offX;

    public ViewPagerIndicator(Context context) {
        super(context);
        init();
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 12 * density;
        normalPaint.setColor(Color.parseColor("#CCCCCC"));
        selectedPaint.setColor(Color.parseColor("#FF8700"));
    }

    /**
     * Position 1 with offset 0.5 puts the marker halfway between dots 1 and 2.
     */
    public void setOffX(int position, float positionOffset) {
        offX = position + positionOffset;
        invalidate();
    }

    private int getPageCount() {
        if (getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            // The nearest pager before this view wins, so two pager/indicator pairs may share a
            // parent.
            for (int i = parent.indexOfChild(this); i >= 0; i--) {
                View child = parent.getChildAt(i);
                if (child instanceof ViewPager && ((ViewPager) child).getAdapter() != null) {
                    return Math.max(1, ((ViewPager) child).getAdapter().getCount());
                }
            }
        }
        return 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        float startX = (getWidth() - (count - 1) * spacing) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * spacing, cy, radius, normalPaint);
        }
        canvas.drawCircle(startX + Math.min(offX, count - 1) * spacing, cy, radius, selectedPaint);
    }
}
