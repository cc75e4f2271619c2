/*
 * Hosts child activities as tabs in one window. A subclass sets contentLayout and its data in
 * initView and initData, then its showTab(int) calls showTab(item, clazz, ...). That call starts
 * the child through the LocalActivityManager and hands the child's decor view to showView, which
 * swaps it into contentLayout. currentTabId remembers the open tab, so asking for it again does
 * nothing. changeTabUI unmarks the old tab and marks the new one. Back needs two presses within
 * two seconds to finish.
 */
package com.melnotix.mainmodule.base;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.melnotix.mainmodule.utils.ElementUtil;
import com.melnotix.mainmodule.utils.loggerUtils;

public abstract class ElementTabActivity extends ActivityGroup implements View.OnClickListener {
	protected ViewGroup contentLayout;
	
	protected static final String TAG = "ElementTabActivity";
	
	// 当前Tab
	protected int currentTabId = -1;
	
	/**
	 * Set in onCreate to the newest instance and never cleared here, so getInstance returns null
	 * before the first onCreate.
	 */
	private static ElementTabActivity instance =null ; 
	/**
	 * 用于判断是否退出程序
	 */
	protected long exitTime = 0;
	/**
	 * 多tab切换基于ActivityGroup的LocalActivityManager实现，
	 * 子界面通过startActivity(id, intent)获取并替换当前view。
	 * @param savedInstanceState
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题显示
		instance = this;
		initView();
		initData();
	}
	
	public static ElementTabActivity getInstance(){
		return instance;
	}

	/**
	 * 各模块需初始化的视图
	 */
	protected abstract void initView();
	
	/**
	 * 各模块需初始化数据
	 */
	protected abstract void initData();
	
	/**
	 * 各模块根据需要重写此方法进行切换
	 * 
	 * @param item
	 */
	public abstract void showTab(int item);

	/**
	 * TAB切换
	 * 
	 * @param item
	 */
	public void showTab(int item, Class clazz) {
		showTab(item, clazz, null, null);
	}

	/**
	 * TAB切换
	 * 
	 * @param item
	 * @param clazz
	 * @param extraKey
	 * @param extraValue
	 */
	public void showTab(int item, Class clazz, String extraKey,String extraValue) {
		try {
			if (item != currentTabId) {
				//当前界面刷新
				if(currentTabId>=0){
					changeTabUI(currentTabId, false);
				}
				currentTabId = item;
				changeTabUI(currentTabId, true);
				// 固定格式
				@SuppressWarnings(
						{ "unchecked", "deprecation" })
				Intent i = new Intent(this, clazz)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (ElementUtil.isNotNull(extraKey)) {// 需要携带数据
					i.putExtra(extraKey, extraValue);
				}
				// 获取界面
				View widget = getLocalActivityManager().startActivity(
						"com.melnotix.mainmodule.activity." + clazz.getSimpleName(), i)
						.getDecorView();
				// The local id comes from the class's simple name, so returning to a class reuses
				// the same record.
				showView(widget);
			}
		} catch (Exception e) {
			// Errors such as a null clazz or unset contentLayout are only logged, and by then
			// currentTabId and the tab UI may already have changed.
			loggerUtils.E(TAG, e);
		}
	}

	/**
	 * 改变模块tab选中UI
	 * 
	 * @param item
	 */
	protected abstract void changeTabUI(int item, boolean selected);

	/**
	 * 用传入的View替换内容区域，铺满父布局
	 * @param view
	 */
	public void showView(View view) {
		contentLayout.removeAllViews();
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		contentLayout.addView(view, lp);
	}

	/**
	 * 2秒内再次调用则关闭当前界面，否则提示再按一次并重置退出计时。
	 */
	public void back() { // 判断退出标识
		// exitTime starts at 0, so the first press shows the toast. A second press 1500 ms later
		// finishes, since 1500 <= 2000. One 2500 ms later shows the toast again and restarts the
		// window.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis(); // 重置退出标识
		} else {
			finish();
			Log.i(TAG, TAG + "===> exit from main...");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("onKeyDown", "keyCode:" + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: { // 返回键退出
			back();
			// Returning true consumes the key, so the default back handling does not run.
			return true;
		}
		default: {
			break;
		}
		}
		return super.onKeyDown(keyCode, event);
	}
}
