/*
 * Shows a three-page swipeable welcome guide whose last page has a button that opens the login
 * screen. initData builds the three page views from one item layout, each with its own background
 * image, and stores them in pageViews in page order. The inner GuidePageAdapter does not create
 * views; it adds and removes those same prebuilt views by position. initData needs viewPager to
 * have been found in initView first, because it attaches the adapter and page listener to it.
 */
package com.melnotix.mainmodule.activity;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {
    private ViewPager viewPager;  //ViewPager
    private ArrayList<View> pageViews;  //list
    /**
     * Created at field initialisation, but getCount reads pageViews, so the adapter is attached
     * only after the list is filled in initData.
     */
    private GuidePageAdapter pageAdapter = new GuidePageAdapter();  //页面适配器
    private int loginFlag = 0;

    @Override
    public int viewById() {
        return R.layout.main_activity_guide_page;
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.vPager);
    }

    @Override
    protected void initData() {
        // List index equals page position; the adapter reads views from it by position.
        pageViews = new ArrayList<View>();  //list列表

        //初始化三个welcome视图
        pageViews.add(getMView1());
        pageViews.add(getMView2());
        pageViews.add(getMView3());


        // Set after all three views are in the list, so the pager sees a count of three on its
        // first layout.
        viewPager.setAdapter(pageAdapter);
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
    }

    /**
     * 第一个欢迎界面
     */
    public View getMView1() {
        View welcome_tip_view;
        // Inflated with no parent so instantiateItem can add it to the ViewPager later without it
        // already having a parent.
        welcome_tip_view = LayoutInflater.from(this).inflate(R.layout.main_activity_guide_item, null);
        ImageView img = (ImageView) welcome_tip_view
                .findViewById(R.id.new_guide_img);
        img.setBackgroundResource(R.mipmap.icon_guide_1);

        return welcome_tip_view;
    }

    /**
     * 第二个欢迎界面
     */
    public View getMView2() {
        View welcome_tip_view;
        welcome_tip_view = LayoutInflater.from(this).inflate(R.layout.main_activity_guide_item, null);
        ImageView img = (ImageView) welcome_tip_view
                .findViewById(R.id.new_guide_img);
        img.setBackgroundResource(R.mipmap.icon_guide_2);

        return welcome_tip_view;
    }

    /**
     * 第三个欢迎界面
     */
    public View getMView3() {
        View welcome_tip_view;
        welcome_tip_view = LayoutInflater.from(this).inflate(R.layout.main_activity_guide_item, null);
        ImageView img = (ImageView) welcome_tip_view
                .findViewById(R.id.new_guide_img);
        img.setBackgroundResource(R.mipmap.icon_guide_3);
        // Every page uses the same item layout, but only this third page makes the enter button
        // visible and gives it a click action.
        Button go_enter = (Button) welcome_tip_view.findViewById(R.id.enter_btn);
        go_enter.setVisibility(View.VISIBLE);
        go_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                // Runs after startActivity, so the login screen is already requested when this
                // activity goes back.
                back();
            }
        });

        return welcome_tip_view;
    }

    /**
     * Hands out the cached views, so a position always maps to the same View instance.
     */
    class GuidePageAdapter extends PagerAdapter {
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Removes the view from the pager only; it stays in pageViews so instantiateItem can add
         * it again when the user swipes back.
         */
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        public void finishUpdate(View container) {
        }

        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }

        public boolean isViewFromObject(View view, Object object) {
            // A plain identity check is enough because instantiateItem uses each view as its own
            // key.
            return view == object;
        }

        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * No pager state is saved, so restoreState has nothing to read.
         */
        public Parcelable saveState() {
            return null;
        }

        public void startUpdate(View container) {
        }
    }

    /**
     * Every callback is empty, so page changes cause no extra work.
     */
    class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {

        }
    }


    @Override
    protected void onResume() {


        super.onResume();
    }


}
