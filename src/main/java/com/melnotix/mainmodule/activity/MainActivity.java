/*
 * Hosts the three bottom tabs. Each tab click replaces the fragment in main_content_frame with a
 * new instance and recolours the tab bar through changeTabUI, while lastPosition ignores taps on
 * the tab already shown. initData registers a receiver that finishes this activity on
 * ACTION_LOGINOUT, binds the saved account name to the cloud push service and shows the home tab.
 * onDestroy unregisters the receiver, and the back key needs two presses within 2000 ms to finish.
 */
package com.melnotix.mainmodule.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.fragment.BaseFragment;
import com.melnotix.mainmodule.utils.Utility;
import com.melnotix.mainmodule.utils.loggerUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Once initData registers the receiver, this broadcast makes it remove the KEY_FROM extra from
	 * the launch intent and finish this screen.
	 */
	public static final String ACTION_LOGINOUT = "com.melnotix.mainmodule.activity.MainActivity.ACTION_LOGINOUT";


	private LinearLayout tab_home;
	private LinearLayout tab_order;
	private LinearLayout tab_mine;

	private ImageView iv_home;
	private TextView tv_grabOrder;
	private ImageView iv_mine;

	private TextView tv_home,tv_mine;

	/**
	 * Index of the visible tab: 0 home, 1 order, 2 mine. It starts at 0 to match the home fragment
	 * shown in initData.
	 */
	private int lastPosition = 0;
	/**
	 * createFragment fills this list with one instance per tab in tab order; the tab clicks build
	 * their own instances through newInstance.
	 */
	private List<BaseFragment> mFragments = new ArrayList<>();

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_LOGINOUT.equals(action)) {
				getIntent().removeExtra("KEY_FROM");
				finish();
			}
		}
	};

	private void registerBroadcase() {
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_LOGINOUT);
			registerReceiver(myReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unRegisterBroadcase() {
		// Both registration and unregistration catch exceptions and only print a stack trace.
		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered, and this catch absorbs it.
		try {
			unregisterReceiver(myReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private CloudPushService mPushService ;

	@Override
	public int viewById() {
		return R.layout.activity_main;
	}

	@Override
	protected void initView() {
		tab_home = $(R.id.ll_home);
		tab_order =  $(R.id.ll_order);
		tab_mine = $(R.id.ll_mine);
		iv_home = $(R.id.iv_home);
		tv_grabOrder = $(R.id.tv_add);
		iv_mine = $(R.id.iv_mine);
		tv_home = $(R.id.tv_home);
		tv_mine = $(R.id.tv_mine);

		tab_home.setOnClickListener(this);
		tab_order.setOnClickListener(this);
		tab_mine.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		registerBroadcase();
		// 阿里云推送绑定用户
		mPushService = PushServiceFactory.getCloudPushService();
		// bindAccount uses mPushService, so it has to run after the line above assigns it.
		bindAccount();

		replaceFragment(HomeActivity.newInstance());
		changeTabUI(0);
	}

	public void bindAccount() {
		// Returns without binding when there is no account info or its name is empty. Otherwise it
		// binds that name to the push service, and the callback only logs the outcome.
		if(Utility.getAccountInfo(this) == null) {
			return;
		}
		if(TextUtils.isEmpty(Utility.getAccountInfo(this).getAccountName())) {
			return;
		}
		String account = Utility.getAccountInfo(this).getAccountName();
		mPushService.bindAccount(account, new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				Log.d(TAG, "绑定账号成功");
			}
			@Override
			public void onFailed(String errorCode, String errorMessage) {
				Log.d(TAG, "绑定账号失败");
			}
		});
	}

	private void createFragment() {
		mFragments.add(HomeActivity.newInstance());
		mFragments.add(GrabOrderActivity.newInstance());
		mFragments.add(MineActivity.newInstance());
	}


	/**
	 * 切换底部tab的UI
	 *
	 * @param position
	 *            要显示的fragment
	 */
	public void changeTabUI(int position) {
		// 设置点击的tab
		switch (position) {
			// Each case gives one tab main_color and greys the other two with _808080. The order
			// tab changes only its text colour, and positions outside 0 to 2 change nothing.
			case 0:
				iv_home.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.newtab_home_selected));
				tv_home.setTextColor(ContextCompat.getColor(this,R.color.main_color));
				tv_grabOrder.setTextColor(ContextCompat.getColor(this,R.color._808080));
				iv_mine.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.newtab_mine_unselected));
				tv_mine.setTextColor(ContextCompat.getColor(this,R.color._808080));
				break;
			case 1:
				iv_home.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.newtab_home_unselected));
				tv_home.setTextColor(ContextCompat.getColor(this,R.color._808080));
				tv_grabOrder.setTextColor(ContextCompat.getColor(this,R.color.main_color));
				iv_mine.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.newtab_mine_unselected));
				tv_mine.setTextColor(ContextCompat.getColor(this,R.color._808080));
				break;
			case 2:
				iv_home.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.newtab_home_unselected));
				tv_home.setTextColor(ContextCompat.getColor(this,R.color._808080));
				tv_grabOrder.setTextColor(ContextCompat.getColor(this,R.color._808080));
				iv_mine.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.newtab_mine_selected));
				tv_mine.setTextColor(ContextCompat.getColor(this,R.color.main_color));
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		loggerUtils.D("Mainactivity", "onPause()");
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in initData before the activity is torn down.
		unRegisterBroadcase();
		loggerUtils.D("Mainactivity", "onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ll_home) {
			// Each branch returns at once for the current tab. Otherwise it swaps in a new
			// fragment, records the position and recolours the bar; for example, tapping order
			// from home sets lastPosition to 1 and calls changeTabUI(1).
			if (lastPosition == 0) {
				return;
			} else {
				replaceFragment(HomeActivity.newInstance());
				lastPosition = 0;
				changeTabUI(0);
			}
		} else if (id == R.id.ll_order) {
			if (1 == lastPosition) {
				return;
			}else {
				replaceFragment(GrabOrderActivity.newInstance());
				lastPosition = 1;
				changeTabUI(1);
			}
		} else if (id == R.id.ll_mine) {
			if (2 == lastPosition) {
				return;
			} else {
				replaceFragment(MineActivity.newInstance());
				lastPosition = 2;
				changeTabUI(2);
			}
		}
	}

	/**
	 * 设置当前主界面显示的fragment
	 *
	 * @param targetFragment
	 *            要显示的fragment
	 */
	public void replaceFragment(BaseFragment targetFragment) {

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// replace removes whatever fragment is in the frame, so each tab switch drops the previous
		// tab's instance.
		transaction.replace(R.id.main_content_frame, targetFragment);
		transaction.commit();
	}

	/**
	 * 设置当前主界面显示的fragment
	 *
	 * @param targetFragment
	 *            要显示的fragment
	 */
	public void switchFragment(BaseFragment currentFragment,
			BaseFragment targetFragment) {

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// With no current fragment this acts like replaceFragment. Otherwise it hides the current
		// fragment and either adds the target on first use or shows it if already added, so both
		// stay in the manager.
		if (currentFragment == null) {
			if (targetFragment != null) {
				transaction.replace(R.id.main_content_frame, targetFragment,
						null);
				transaction.commit();
			}
		} else {
			if (!targetFragment.isAdded()) {
				transaction
						.hide(currentFragment)
						.add(R.id.main_content_frame, targetFragment, null)
						.commit();
			} else {
				transaction.hide(currentFragment).show(targetFragment).commit();
			}
		}
	}

	@Override
	protected void back() {
		// exitTime is inherited from BaseActivity. A press more than 2000 ms after the last
		// recorded one only shows a toast and records the time. For example, presses at 0 and 1500
		// ms finish, while presses at 0 and 2500 ms only toast again.
		if (System.currentTimeMillis() - exitTime > 2000) {
			toast("再按一次退出程序");
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			Log.i(TAG, TAG + "===> exit from main...");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("onKeyDown", "keyCode:" + keyCode);
		// Back is consumed here and routed through back(), so it never reaches the default
		// handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
