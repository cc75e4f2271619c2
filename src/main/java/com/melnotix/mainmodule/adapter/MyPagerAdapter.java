/*
 * Feeds a ViewPager from a list of already built page views: each view is added to the container
 * when its page is shown, returned as the page key, and removed again when destroyed, so
 * isViewFromObject matches by identity.
 */
package com.melnotix.mainmodule.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MyPagerAdapter extends PagerAdapter {

    private List<View> mViews = new ArrayList<>();

    public MyPagerAdapter(List<View> list) {
        // The caller's list is held by reference.
        mViews = list;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
