/*
 * Hosts a ViewPager with one ImageView page per Banner, plus a Runnable that re-posts itself and
 * moves the pager one page on every INTERVAL. onStart and onStop drive that timer and record the
 * wish in running. Detaching from the window only halts the timer, and reattaching restarts it
 * while running is still set. setUpData fills the pager; until it is called the list is empty and
 * the timer leaves the pager alone.
 */
package com.melnotix.mainmodule.wigdet.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Image banner that pages by itself every few seconds between onStart and onStop. A tap reports
 * the page to OnBannerItemClickListener.
 */
public class BannerView extends FrameLayout {
    /**
     * The time between page turns, in milliseconds.
     */
    private static final long INTERVAL = 3000;

    private ViewPager viewPager;
    private List<Banner> banners = new ArrayList<Banner>();
    private OnBannerItemClickListener mListener;
    private boolean running;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // With zero or one banner there is nothing to turn, but the task keeps re-posting
            // itself until it is stopped.
            if (banners.size() > 1) {
                // The pager wraps at the end: with 3 banners, page 2 goes to (2 + 1) % 3 = 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % banners.size(), true);
            }
            postDelayed(this, INTERVAL);
        }
    };

    public BannerView(Context context) {
        super(context);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setUpData(List<Banner> list, OnBannerItemClickListener listener) {
        // Keeps the caller's list itself. The new adapter then makes the pager build its pages
        // again from that list.
        banners = list == null ? new ArrayList<Banner>() : list;
        mListener = listener;
        viewPager.setAdapter(new BannerAdapter());
    }

    /**
     * Starts (or restarts) the auto-scroll. Calling it again does not stack the timers.
     */
    public void onStart() {
        removeCallbacks(scrollTask);
        running = true;
        postDelayed(scrollTask, INTERVAL);
    }

    public void onStop() {
        running = false;
        removeCallbacks(scrollTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending posts are dropped so the task does not run for a view that is off screen.
        // running stays set for onAttachedToWindow.
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            // The timer restarts with a full interval before the next turn.
            onStart();
        }
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // position is captured as final, so the click reports the page this view was built
            // for.
            iv.setImageResource(banners.get(position).imageResId);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onBannerClick(position, banners.get(position));
                    }
                }
            });
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The pager removes pages that fall out of the range it keeps and builds them again
            // when they come back.
            container.removeView((View) object);
        }
    }

    public static class Banner {
        public int imageResId;

        public Banner(int imageResId) {
            this.imageResId = imageResId;
        }
    }

    public interface OnBannerItemClickListener {
        void onBannerClick(int position, Banner banner);
    }
}
