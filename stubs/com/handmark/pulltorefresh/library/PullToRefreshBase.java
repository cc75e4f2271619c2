// Stand-in for PullToRefresh's base view: a header above a scrollable view; pulling down past the header (or setRefreshing) calls the refresh listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a hidden header above the inner view from createRefreshableView, and calls the refresh
 * listener when a drag that starts with the inner view at its top ends at least 60 dp down. Unlike
 * the library, the header does not move with the finger, and pulling from the start is the only
 * direction offered.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START,
        DISABLED
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T mRefreshableView;
    private final LinearLayout mHeader;
    private final TextView mStateText;
    private final TextView mLabelText;
    private final int mTouchSlop;
    private final int mPullDistance;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullDistance = (int) (60 * density);

        mHeader = new LinearLayout(context);
        mHeader.setOrientation(VERTICAL);
        mHeader.setGravity(Gravity.CENTER);
        int pad = (int) (10 * density);
        mHeader.setPadding(pad, pad, pad, pad);
        mStateText = new TextView(context);
        mStateText.setTextColor(Color.DKGRAY);
        mStateText.setTextSize(14);
        mHeader.addView(mStateText);
        mLabelText = new TextView(context);
        mLabelText.setTextColor(Color.GRAY);
        mLabelText.setTextSize(12);
        mLabelText.setVisibility(GONE);
        mHeader.addView(mLabelText);
        mHeader.setVisibility(GONE);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mRefreshableView = createRefreshableView(context, attrs);
        // The XML attributes also reach the inner view; its id and visibility stay its own.
        mRefreshableView.setVisibility(VISIBLE);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the inner view is scrolled to its top, so that a downward drag means "refresh". */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                // Adds a fixed prefix to the label, unlike the library, which shows the label
                // exactly as given.
                mLabelText.setText("最后更新：" + label);
                mLabelText.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
            }
        };
    }

    /** Enters the refreshing state and calls the refresh listener, unless a refresh is already running. */
    public final void setRefreshing(boolean doScroll) {
        // doScroll is ignored and the header appears at once, whereas the library scrolls to its
        // refreshing view when doScroll is true.
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        showHeader("正在刷新...");
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        mPulling = false;
        mHeader.setVisibility(GONE);
    }

    private void showHeader(String state) {
        mStateText.setText(state);
        mHeader.setVisibility(VISIBLE);
    }

    private boolean canPull() {
        return mMode != Mode.DISABLED && !mRefreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mPulling
                && ev.getY() - mDownY > mTouchSlop && isReadyForPull()) {
            mPulling = true;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        float distance = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch, e.g. the inner list is hidden by its empty view.
                mDownY = ev.getY();
                mPulling = false;
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (!mPulling && distance > mTouchSlop && isReadyForPull()) {
                    mPulling = true;
                }
                if (mPulling) {
                    if (distance > 0) {
                        showHeader(distance >= mPullDistance ? "松开刷新" : "下拉刷新");
                    } else {
                        mHeader.setVisibility(GONE);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mPulling) {
                    mPulling = false;
                    if (distance >= mPullDistance) {
                        setRefreshing(true);
                    } else {
                        mHeader.setVisibility(GONE);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                mHeader.setVisibility(GONE);
                return true;
            default:
                return mPulling;
        }
    }
}
