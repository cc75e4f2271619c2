/*
 * Shows a user's waybills in five tabs, each backed by a new OrderFragment whose "type" argument
 * runs from 1 to 5, with a thin indicator image that slides under the chosen tab. On start the
 * first tab is shown at once, then one request fetches in-transit orders; if any come back, a
 * dialog offers to open the single order's details or to jump to the in-transit tab. Taps, the
 * dialogs and the failure paths change tabs through orderSelected, which animates the indicator
 * from the old tab's offset to the new one and then calls the matching click method to swap the
 * fragment. An ACTION_BACK broadcast makes the current fragment reload its data.
 */
package com.melnotix.mainmodule.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.google.gson.Gson;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseFragmentActivity;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.fragment.OrderFragment;
import com.melnotix.mainmodule.response.BaseParserBean;
import com.melnotix.mainmodule.response.OrderListParserBean;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.utils.ElementUtil;
import com.melnotix.mainmodule.utils.Utility;
import com.melnotix.mainmodule.wigdet.dialog.ZHYAlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Action this screen listens for to make the current order list reload; the receiver below is
	 * registered for it in initBroadcase and dropped in onDestroy.
	 */
	public static final String ACTION_BACK = "com.melnotix.mainmodule.activity.MyOrderActivity.ACTION_BACK";//返回

	private ImageView line_flag;
	private TextView order_djd;
	private TextView order_underway;
	private TextView order_dqs;
	private TextView order_signed;
	private TextView order_close;
	private boolean isOne = false;
	private boolean isUnder = false;

	private FragmentManager fragmentManager;
	/**
	 * The fragment last committed to the container; every tab method replaces it before
	 * committing, so the receiver refreshes the list of the most recently chosen tab.
	 */
	private OrderFragment fragment;
	private List<OrderListParserBean> orderBean;
	private FragmentTransaction transaction;

	private Animation animation = null;
	/**
	 * Width of one tab slot, a fifth of the screen width; tab i sits at x offset linewidth * i, so
	 * on a 1080 px screen the slots start at 0, 216, 432, 648 and 864.
	 */
	private int linewidth;

	/**
	 * Runs on the main thread for each ACTION_BACK broadcast and asks the current fragment to
	 * request its data again; nothing happens while no fragment exists.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() { // 注册广播接收者

		@Override
		public void onReceive(Context context, Intent intent) {// 实现广播接收到的事件

			if (fragment != null) {
				fragment.requestData();
			}
		}

	};

	@Override
	public int viewById() {
		return R.layout.activity_my_order;
	}

	@Override
	protected void initView() {

		line_flag = (ImageView) $(R.id.line_flag);
		order_djd = (TextView) $(R.id.order_djd);
		order_underway = (TextView) $(R.id.order_underway);
		order_dqs = (TextView) $(R.id.order_dqs);
		order_signed = (TextView) $(R.id.order_signed);
		order_close = (TextView) $(R.id.order_close);
		order_signed.setOnClickListener(this);
		order_close.setOnClickListener(this);

		order_djd.setOnClickListener(this);
		order_underway.setOnClickListener(this);
		order_dqs.setOnClickListener(this);
		order_signed.setOnClickListener(this);
		order_close.setOnClickListener(this);

		// Sizes the indicator to one tab slot; it reads line_flag, so it must follow the lookups
		// above.
		initImageView();
	}

	@Override
	protected void initData() {
		showBackBtn();
		setTitle("我的运单");
		// The fragment manager must be set before leftClick, which begins a transaction on it.
		fragmentManager = getSupportFragmentManager();

		// Selects the first tab directly, without animation, so the screen has content before the
		// network reply; because order_djd is then selected, a later orderSelected(0) from a
		// failed or empty reply returns early and changes nothing.
		leftClick();
		getUnderWay();
		// The receiver is registered only after leftClick has created a fragment.
		initBroadcase();
	}

	/**
	 * 初始化广播
	 */
	private void initBroadcase() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_BACK);
		registerReceiver(myReceiver, filter);
	}

	/**
	 * 获取在途中订单
	 */
	private void getUnderWay() {
		try {
			// Asks the order endpoint with GET for page 1, size 10, state underway, without
			// encryption; the reply body is parsed by hand below, so no parse class is set and the
			// result argument goes unused.
			RequestBean bean = new RequestBean();
			LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
			map.put("page", 1);
			map.put("size", 10);
			map.put("state", "underway");
			bean.setRequestDataMap(map);
			bean.setContext(this);
			bean.setRequestUrl("order");
			bean.setNeedEncrypting(false);
			bean.setHttpType(ElementComParams.HTTP_TYPE_GET_MARK);
			serverDataManager.getDataFromServerHttpGet(bean, new DataCallback<BaseParserBean>() {

				@Override
				public void processData(int statusCode, BaseParserBean result, String response) {
					try {
						if (statusCode == 200) {// 成功
							if (Utility.isNotNull(response)) {
								// The body is expected to be a JSON array; each element is turned
								// back into a string and mapped by Gson to an OrderListParserBean.
								// A body that is not an array throws, is caught below, and leaves
								// the first tab as it is.
								JSONArray ordes = new JSONArray(response);
								orderBean = new ArrayList<OrderListParserBean>();
								for (int i = 0; i < ordes.length(); i++) {
									JSONObject json = ordes.getJSONObject(i);
									OrderListParserBean bean = new Gson().fromJson(json.toString(),
											OrderListParserBean.class);
									orderBean.add(bean);
								}
								// An empty array lands here and goes back to the first tab. A
								// non-empty list is the only way to reach initDialog.
								if (orderBean != null && orderBean.size() != 0) {
									initDialog(orderBean);

								} else {
									orderSelected(0);
								}
							} else {
								// When isNotNull rejects the body, the screen also falls back to
								// the first tab and shows a no-orders toast.
								orderSelected(0);
								toast("暂无运单");

							}

						} else {
							orderSelected(0);
							// judgeStatusCode gets the first chance to handle the failing code;
							// the generic failure toast shows only when it returns false.
							if (!Utility.judgeStatusCode(MyOrderActivity.this, statusCode, response)) {
								toast("获取订单失败");
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the first tab with type 1. Unlike the other four click methods it has no early return
	 * when already selected, since initData calls it to set up the starting state; orderSelected
	 * guards it instead.
	 */
	public void leftClick() {
		order_djd.setSelected(true);
		order_underway.setSelected(false);
		order_dqs.setSelected(false);
		order_signed.setSelected(false);
		order_close.setSelected(false);
		transaction = fragmentManager.beginTransaction();
		fragment = new OrderFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		fragment.setArguments(bundle);
		transaction.replace(R.id.fragment_content, fragment);
		transaction.commit();
	}

	/**
	 * Clears the other four selections, marks its own tab, and commits a replace of
	 * fragment_content with a new OrderFragment whose type is the tab's 1-based index, here 2 for
	 * the second tab.
	 */
	public void underwayClick() {
		if (order_underway.isSelected()) {
			return;
		}
		order_djd.setSelected(false);
		order_underway.setSelected(true);
		order_dqs.setSelected(false);
		order_signed.setSelected(false);
		order_close.setSelected(false);
		transaction = fragmentManager.beginTransaction();
		fragment = new OrderFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", 2);
		fragment.setArguments(bundle);
		transaction.replace(R.id.fragment_content, fragment);
		transaction.commit();
	}

	/**
	 * Third tab, type 3; same steps as underwayClick.
	 */
	public void dqsClick() {
		if (order_dqs.isSelected()) {
			return;
		}
		order_djd.setSelected(false);
		order_underway.setSelected(false);
		order_dqs.setSelected(true);
		order_signed.setSelected(false);
		order_close.setSelected(false);
		transaction = fragmentManager.beginTransaction();
		fragment = new OrderFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", 3);
		fragment.setArguments(bundle);
		transaction.replace(R.id.fragment_content, fragment);
		transaction.commit();
	}

	/**
	 * Fourth tab, type 4; same steps as underwayClick.
	 */
	public void signedClick() {
		if (order_signed.isSelected()) {
			return;
		}
		order_djd.setSelected(false);
		order_underway.setSelected(false);
		order_dqs.setSelected(false);
		order_signed.setSelected(true);
		order_close.setSelected(false);
		transaction = fragmentManager.beginTransaction();
		fragment = new OrderFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", 4);
		fragment.setArguments(bundle);
		transaction.replace(R.id.fragment_content, fragment);
		transaction.commit();
	}

	/**
	 * Fifth tab, type 5; same steps as underwayClick.
	 */
	public void closeClick() {
		if (order_close.isSelected()) {
			return;
		}
		order_djd.setSelected(false);
		order_underway.setSelected(false);
		order_dqs.setSelected(false);
		order_signed.setSelected(false);
		order_close.setSelected(true);
		transaction = fragmentManager.beginTransaction();
		fragment = new OrderFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", 5);
		fragment.setArguments(bundle);
		transaction.replace(R.id.fragment_content, fragment);
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Tab views map to positions 0 to 4 in the order of their indicator slots, left to right.
		if (id == R.id.order_djd) {
			orderSelected(0);
		} else if (id == R.id.order_underway) {
			orderSelected(1);
		} else if (id == R.id.order_dqs) {
			orderSelected(2);
		} else if (id == R.id.order_signed) {
			orderSelected(3);
		} else if (id == R.id.order_close) {
			orderSelected(4);
		}
	}

	/**
	 * Moves the indicator from the selected tab's offset to position * linewidth, then calls the
	 * matching click method. Tapping the current tab returns early with no animation or fragment
	 * swap. For example, with linewidth 216 and the third tab selected, position 3 animates from
	 * 432 to 648 and then runs signedClick.
	 */
	private void orderSelected(int position) {
		switch (position) {
		case 0:
			if (order_djd.isSelected()) {
				return;
			}
			// The first selected tab found in this chain gives the start offset of the animation.
			if (order_underway.isSelected()) {
				changeSelected(linewidth, 0);
			} else {
				if (order_dqs.isSelected()) {
					changeSelected(linewidth * 2, 0);
				} else {
					if (order_signed.isSelected()) {
						changeSelected(linewidth * 3, 0);
					} else {
						if (order_close.isSelected()) {
							changeSelected(linewidth * 4, 0);
						}
					}
				}
			}
			leftClick();
			break;
		case 1:
			if (order_underway.isSelected()) {
				return;
			}
			if (order_djd.isSelected()) {
				changeSelected(0, linewidth);
			} else {
				if (order_dqs.isSelected()) {
					changeSelected(linewidth * 2, linewidth);
				} else {
					if (order_signed.isSelected()) {
						changeSelected(linewidth * 3, linewidth);
					} else {
						if (order_close.isSelected()) {
							changeSelected(linewidth * 4, linewidth);
						} else {
							// Only this case also animates, from 0, when no tab is selected yet.
							changeSelected(0, linewidth);
						}
					}
				}
			}
			underwayClick();
			break;
		case 2:
			if (order_dqs.isSelected()) {
				return;
			}
			if (order_djd.isSelected()) {
				changeSelected(0, linewidth * 2);
			} else {
				if (order_underway.isSelected()) {
					changeSelected(linewidth, linewidth * 2);
				} else {
					if (order_signed.isSelected()) {
						changeSelected(linewidth * 3, linewidth * 2);
					} else {
						if (order_close.isSelected()) {
							changeSelected(linewidth * 4, linewidth * 2);
						}
					}
				}
			}
			dqsClick();
			break;
		case 3:
			if (order_signed.isSelected()) {
				return;
			}
			if (order_djd.isSelected()) {
				changeSelected(0, linewidth * 3);
			} else {
				if (order_underway.isSelected()) {
					changeSelected(linewidth, linewidth * 3);
				} else {
					if (order_dqs.isSelected()) {
						changeSelected(linewidth * 2, linewidth * 3);
					} else {
						if (order_close.isSelected()) {
							changeSelected(linewidth * 4, linewidth * 3);
						}
					}
				}
			}
			signedClick();
			break;
		case 4:
			if (order_close.isSelected()) {
				return;
			}
			if (order_djd.isSelected()) {
				changeSelected(0, linewidth * 4);
			} else {
				if (order_underway.isSelected()) {
					changeSelected(linewidth, linewidth * 4);
				} else {
					if (order_dqs.isSelected()) {
						changeSelected(linewidth * 2, linewidth * 4);
					} else {
						if (order_signed.isSelected()) {
							changeSelected(linewidth * 3, linewidth * 4);
						}
					}
				}
			}
			closeClick();
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and handed to back(); other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Both arguments are x deltas in pixels from the indicator's laid-out position, slot 0;
	 * fill-after keeps it at the end offset, so each next animation must start from that offset,
	 * which is what orderSelected passes.
	 */
	void changeSelected(int startPosition, int endPosition) {
		animation = new TranslateAnimation(startPosition, endPosition, 0, 0);// 无Y轴偏移
		animation.setFillAfter(true);// True：图片停在动画结束位置
		animation.setDuration(300);
		line_flag.startAnimation(animation);
	}

	private void initImageView() {
		// Integer division, so the slot width rounds down; on a 1080 px wide screen the bar is 216
		// px wide and 2 dp high.
		linewidth = ElementUtil.getScreenWidth(this) / 5;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(linewidth, Utility.dip2px(this, 2));
		line_flag.setLayoutParams(lp);
	}

	@Override
	public void onGetMassTransitRouteResult(MassTransitRouteResult result) {

	}

	@Override
	public void onGetIndoorRouteResult(IndoorRouteResult result) {

	}

	@Override
	public void onGetBikingRouteResult(BikingRouteResult result) {

	}

	/**
	 * Builds the prompt for in-transit orders. With exactly one order the message names its from
	 * and to cities, and the details button opens OrderDetailActivity with that order's id; with
	 * more, for example 3, it says there are 3 and the same button switches to the in-transit tab.
	 * Cancel in both cases returns to the first tab, which does nothing if that tab is still
	 * selected.
	 */
	private void initDialog(final List<OrderListParserBean> orderBeans) {
		if (orderBeans != null && orderBeans.size() == 1) {
			ZHYAlertDialog.show(MyOrderActivity.this, "", "你有一条从" + Utility.getCity(MyOrderActivity.this, orderBeans.get(0).getFromAreaCode())
					+ "到" + Utility.getCity(MyOrderActivity.this, orderBeans.get(0).getToAreaCode()) + "的在途中运单", "查看详情",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							startActivity(new Intent(MyOrderActivity.this, OrderDetailActivity.class).putExtra("id", orderBeans.get(0).getId()));
						}

					}, "取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							orderSelected(0);
						}
					});
		} else {
			ZHYAlertDialog.show(MyOrderActivity.this, "", "你有" + orderBeans.size() + "条在途中的运单", "查看详情", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					orderSelected(1);

				}
			}, "取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					orderSelected(0);
				}
			});
		}

	}

	@Override
	protected void onDestroy() {
		try {
			// Wrapped because unregisterReceiver throws IllegalArgumentException for a receiver
			// that was never registered, as when initData did not reach initBroadcase.
			unregisterReceiver(myReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
