/*
 * Shows a paged list of bills for one bill category and time range, and the server's total for it.
 * The "type" intent extra picks the title, the total label and the request path, and "startTime"
 * and "endTime" go into every request. initData wires the adapter and the listeners, then loads
 * the first page. getData sends a GET request for pageIndex; its callback appends the bills to
 * beans, advances the page and decides from the page size whether more pages exist. MyAdapter
 * renders beans, and a tap opens OrderDetailActivity for that bill's order.
 */
package com.melnotix.mainmodule.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.response.BillListParserBean;
import com.melnotix.mainmodule.response.BillListParserBean.BillBrief;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 账单明细
 */
public class BillDetailActivity extends BaseActivity {

	/**
	 * Each constant's toString() is compared with the "type" extra; initData uses the match for
	 * the title and label, and getData uses it to choose the request path.
	 */
	public enum type {
		yidaozhang, weidaozhang, weidaozhang_history, yidaozhang_history
	}

	private PullToRefreshListView pull_refresh_list;
	private List<BillBrief> beans;

	/**
	 * One-based page number sent as "page"; it only advances after a response that holds at least
	 * one bill, so an empty or failed response does not skip a page.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Set true only when the last page came back full, and checked by the last-item listener
	 * before asking for more.
	 */
	private boolean pageFlag = true;// 是否有下一页，Flag
	/**
	 * True from the start of getData until its callback runs or it throws, so repeated last-item
	 * events do not start overlapping requests.
	 */
	private boolean netWorking = false;
	private MyAdapter myAdapter = new MyAdapter();

	private LinearLayout relat_empty;

	/**
	 * "bill" serves yidaozhang_history, "bill/paid" serves yidaozhang, and "bill/unpaid" serves
	 * both weidaozhang types.
	 */
	private String uri_all = "bill";
	private String uri_unpaid = "bill/unpaid";
	private String uri_paid = "bill/paid";

	private String uri_unpaid_his = "bill/all/unpaid";

	/**
	 * Replaced in initData by the "type" extra; if that extra is absent it becomes null, no branch
	 * matches, and neither a title nor a request path is set.
	 */
	private String typestr = type.yidaozhang.toString();
	private String startTime;
	private String endTime;
	private TextView type_id;
	private TextView total_price;

	@Override
	public int viewById() {
		return R.layout.activity_bill_detail;
	}

	@Override
	protected void initView() {
		beans = new ArrayList<BillBrief>();

		pull_refresh_list = $(R.id.pull_refresh_list);
		relat_empty = $(R.id.relat_empty);
		// Pull gestures are off, so further pages load only through the last-item-visible
		// listener.
		pull_refresh_list.setMode(PullToRefreshBase.Mode.DISABLED);
		type_id = $(R.id.type_id);
		total_price = $(R.id.total_price);

		// The empty view stays hidden until a response shows there are no bills at all.
		relat_empty.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {

		pull_refresh_list.setAdapter(myAdapter);
		pull_refresh_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (pageFlag) {
					if (!netWorking) {
						getData();
					}
				}
			}
		});
		pull_refresh_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The list position counts header views, so the header count is subtracted to
				// index beans; with one header, a tap at position 3 opens beans.get(2). The order
				// id is sent as a string.
				startActivity(new Intent(BillDetailActivity.this, OrderDetailActivity.class)
						.putExtra(
								"id",
								myAdapter.getItem(
										position - pull_refresh_list.getRefreshableView().getHeaderViewsCount()).getOrderId()
										+ ""));
			}
		});

		typestr = getIntent().getStringExtra("type");
		startTime = getIntent().getStringExtra("startTime");
		endTime = getIntent().getStringExtra("endTime");

		if (type.yidaozhang.toString().equals(typestr)) {
			setTitle("已到账");
			type_id.setText("已到帐（元）");
		} else if (type.weidaozhang.toString().equals(typestr)) {
			setTitle("本月未到账");
			type_id.setText("本月未到（元）");
		} else if (type.weidaozhang_history.toString().equals(typestr)) {
			setTitle("未到账");
			type_id.setText("未到帐（元）");
		} else if (type.yidaozhang_history.toString().equals(typestr)) {
			setTitle("已到账-历史");
			type_id.setText("已收总计（元）");
		}

		showBackBtn();

		getData();
	}

	private void getData() {

		try {
			netWorking = true;
			RequestBean bean = new RequestBean();

			LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
			// startTime and endTime are added even when the extras were missing.
			map.put("page", pageIndex);
			map.put("size", pageSize);
			map.put("startTime", startTime);
			map.put("endTime", endTime);
			bean.setRequestDataMap(map);

			bean.setContext(this);
			if (type.yidaozhang.toString().equals(typestr)) {
				bean.setRequestUrl(uri_paid);
			} else if (type.yidaozhang_history.toString().equals(typestr)) {
				bean.setRequestUrl(uri_all);
			} else if (type.weidaozhang_history.toString().equals(typestr) || type.weidaozhang.toString().equals(typestr)) {
				bean.setRequestUrl(uri_unpaid);
			}

			bean.setNeedEncrypting(false);
			bean.setNeedSetCookie(true);
			bean.setParseClass(BillListParserBean.class);
			bean.setHttpType(ElementComParams.HTTP_TYPE_GET_MARK);
			serverDataManager.getDataFromServerHttpGet(bean, new DataCallback<BillListParserBean>() {

				@Override
				public void processData(int responseCode, BillListParserBean jsonParser, String responMsg) {
					// Cleared for every response code, so paging can resume after an error.
					netWorking = false;
					if (responseCode == 200) {

						if (jsonParser != null) {
							// The total label is rewritten from each successful response, not
							// summed across pages.
							total_price.setText(Utility.get2Dot(jsonParser.getTotal().doubleValue()));
						}

						if (jsonParser != null && jsonParser.getBills() != null && jsonParser.getBills().size() > 0) {

							beans.addAll(jsonParser.getBills());
							// With pageSize 10, a page of 10 bills keeps pageFlag true, so the
							// next scroll to the end requests page 2; a page of 7 sets it false
							// and loading stops.
							if ((jsonParser.getBills().size() == pageSize)) {
								pageFlag = true;
							} else {
								pageFlag = false;
							}
							pageIndex++;

							myAdapter.notifyDataSetChanged();

							if (beans == null || beans.size() == 0) {
								pull_refresh_list.setVisibility(View.GONE);
								relat_empty.setVisibility(View.VISIBLE);
							}

						} else {
							// A response with no bills stops further page loads, and shows the empty
							// view when no bills were loaded before.
							if (beans.size() == 0) {
								pull_refresh_list.setVisibility(View.GONE);
								relat_empty.setVisibility(View.VISIBLE);
							}
							pageFlag = false;
						}

					} else {
						// The generic failure toast appears only when judgeStatusCode returns
						// false for this code.
						if (!Utility.judgeStatusCode(BillDetailActivity.this, responseCode, responMsg)) {
							toast("请求数据失败");
						}
					}
				}
			}, false);
		} catch (Exception e) {
			// Clearing the flag here lets a later last-item event try the request again.
			netWorking = false;
			e.printStackTrace();
		}

	}

	/**
	 * Reads beans directly, so every change to beans must be followed by notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter {

		ViewHolder viewHolder;

		@Override
		public int getCount() {
			return beans.size();
		}

		@Override
		public BillBrief getItem(int position) {
			return beans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated and its holder is stored in the tag, while a recycled row
			// takes its holder back from the tag; the viewHolder field only ever holds the holder
			// of the row being bound.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(BillDetailActivity.this).inflate(R.layout.item_bill_detail_list, null);
				convertView.setTag(viewHolder);

				viewHolder.item_start = (TextView) convertView.findViewById(R.id.item_start);
				viewHolder.item_end = (TextView) convertView.findViewById(R.id.item_end);
				viewHolder.item_price = (TextView) convertView.findViewById(R.id.item_price);
				viewHolder.item_num = (TextView) convertView.findViewById(R.id.item_num);
				viewHolder.item_time = (TextView) convertView.findViewById(R.id.item_time);
				viewHolder.img_isPay = (ImageView) convertView.findViewById(R.id.img_isPay);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			BillBrief bean = getItem(position);

			viewHolder.item_start.setText(bean.getFromDetail());

			viewHolder.item_end.setText(bean.getToDetail());

			viewHolder.item_price.setText("¥" + Utility.get2Dot(bean.getAmount().doubleValue()));

			viewHolder.item_num.setText("运单号：" + bean.getWaybillId());

			viewHolder.item_time.setText(Utility.sdf4.format(new Date(bean.getCreateTime())));

			// The payment icon is hidden on every row, including recycled ones.
			viewHolder.img_isPay.setVisibility(View.GONE);

			return convertView;
		}

		class ViewHolder {
			TextView item_start, item_end, item_price, item_num, item_time;
			ImageView img_isPay;
		}

	}

}
