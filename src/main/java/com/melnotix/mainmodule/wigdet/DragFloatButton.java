/*
 * Turns a press into a drag once the finger moves past the system touch slop, then moves the
 * button by each raw-coordinate step, clamped to the parent's bounds. Until that point every event
 * goes to ImageView, so a plain tap still clicks. downX and downY decide when the drag starts, and
 * lastX and lastY give the size of each step.
 */
package com.melnotix.mainmodule.wigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * A floating button that can be dragged inside its parent. A drag does not count as a click.
 */
public class DragFloatButton extends ImageView {
    private float downX, downY, lastX, lastY;
    private boolean isDrag;
    private int touchSlop;

    public DragFloatButton(Context context) {
        super(context);
        init(context);
    }

    public DragFloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragFloatButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Clickable is required here: a non-clickable ImageView returns false for ACTION_DOWN in
        // super.onTouchEvent, and the later MOVE events would then never reach this view.
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Screen coordinates are used because the view moves itself, and its local coordinates
        // would shift under the finger with every step.
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = rawX;
                downY = lastY = rawY;
                isDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDrag && (Math.abs(rawX - downX) > touchSlop || Math.abs(rawY - downY) > touchSlop)) {
                    isDrag = true;
                    // Ends the press so that the coming ACTION_UP fires no click.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (isDrag) {
                    // The step is measured from the last event, so the first step also covers the
                    // slop distance. With a slop of 16 and a first move of 20 px, the button jumps
                    // 20 px.
                    moveBy(rawX - lastX, rawY - lastY);
                }
                lastX = rawX;
                lastY = rawY;
                break;
            default:
                break;
        }
        // While dragging, ImageView never sees the event. ACTION_DOWN clears the flag again for
        // the next touch.
        if (isDrag) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveBy(float dx, float dy) {
        float x = getX() + dx;
        float y = getY() + dy;
        if (getParent() instanceof View) {
            View parent = (View) getParent();
            // Clamp example: in a parent 1080 px wide, a button 150 px wide keeps x within 0..930,
            // and one wider than its parent is pinned at 0.
            x = Math.max(0, Math.min(x, parent.getWidth() - getWidth()));
            y = Math.max(0, Math.min(y, parent.getHeight() - getHeight()));
        }
        setX(x);
        setY(y);
    }
}
