/*
 * Moves a ViewPagerIndicator in step with ViewPager scrolling. Page-selected and scroll-state
 * events are ignored.
 */
package com.melnotix.mainmodule.common.listener;

import android.support.v4.view.ViewPager;

import com.melnotix.mainmodule.wigdet.ViewPagerIndicator;

public class MyPagerListner implements ViewPager.OnPageChangeListener {

	private ViewPagerIndicator mIndicator;

	public MyPagerListner(ViewPagerIndicator indicator){

		this.mIndicator = indicator;

	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the index of the left visible page and positionOffset is its fraction toward
		// the next page, so 2 with 0.5 means halfway to page 3.
		mIndicator.setOffX(position, positionOffset);

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
	
}
