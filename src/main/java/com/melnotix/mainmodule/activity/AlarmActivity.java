/*
 * Shows a paged list of alarms for the licence plate passed in the intent, loaded from the
 * tracking host's alarmListForLogistics endpoint. Pull-to-refresh and resumeData restart at page 1
 * with an empty list. Reaching the last item appends the next page, whether the last-item listener
 * or scrolling to rest at the bottom detects it. pageIndex, pageflag and netWorking are shared by
 * all three paths: pageflag stops paging after a short page, and netWorking blocks a second
 * request while one is in flight.
 */
package com.melnotix.mainmodule.activity;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.adapter.AlarmTreatedAdapter;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.response.AlarmParseBean;
import com.melnotix.mainmodule.response.RequestBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 报警信息
 *
 */
public class AlarmActivity extends BaseActivity {

	private LinearLayout lay_nodata,empty_lay_1;
	private List<AlarmParseBean.DataContentVo> list;
	private AlarmTreatedAdapter leftAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	/**
	 * Sent as pageCount; a reply of exactly this many items means another page may follow.
	 */
	private int pageSize = 10;
	/**
	 * Page to request next, starting at 1; incremented after each successful page.
	 */
	private int pageIndex = 1;
	/**
	 * Set false once a page returns fewer than pageSize items, which stops automatic loads until a
	 * refresh resets paging.
	 */
	private boolean pageflag = true;
	/**
	 * True from the start of a request until its callback runs, so scroll events can't start
	 * duplicate requests.
	 */
	private boolean netWorking = false;
	private String licensePlate;


	@Override
	protected void initView() {
		licensePlate =getIntent().getStringExtra("licensePlate");
		pageIndex = 1;
		
		mPullRefreshListView = (PullToRefreshListView) $(R.id.pull_refresh_list);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {

						String label = DateUtils.formatDateTime(getApplicationContext(),
								System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 显示上次刷新的时间
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						// Restarts paging at page 1 and drops the old rows before fetching.
						pageIndex = 1;
						if (list != null) {
							list.clear();
						}
						getDataFromCould(false);
					}
				});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						if (pageflag) {
							if (!netWorking) {
								getDataFromCould(false);
							}
						}
					}
				});
		listView = mPullRefreshListView.getRefreshableView();
		
	    lay_nodata = (LinearLayout) $(R.id.empty_lay);
		empty_lay_1 = (LinearLayout) $(R.id.empty_lay_1);
		lay_nodata.setVisibility(View.GONE);
		empty_lay_1.setVisibility(View.GONE);
		
		// The empty view appears automatically while the adapter has no rows.
		listView.setEmptyView(lay_nodata);
		mPullRefreshListView.setRefreshing(false);
	}

	@Override
	protected void initData() {
		showBackBtn();
		setTitle("报警信息");
		list = new ArrayList<AlarmParseBean.DataContentVo>();
		leftAdapter = new AlarmTreatedAdapter(this, list);
		// Relies on initView having run first, since listView is assigned there.
		listView.setAdapter(leftAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when scrolling stops with the last row visible.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
					&& view.getLastVisiblePosition() == view.getCount() - 1) {
					if (pageflag) {
						if (!netWorking) {
							getDataFromCould(false);
						}
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		});
	}

	
	/**
	 * Same reset-and-reload as a pull-to-refresh, without updating the refresh label.
	 */
	public void resumeData(){
		pageIndex = 1;
		if (list != null) {
			list.clear();
		}
		getDataFromCould(false);
	}

	@Override
	public int viewById() {
		return R.layout.activity_alarm;
	}
	
	private void getDataFromCould(boolean inSilence) {
		try {
			// Set before the request is built and cleared first thing in the callback, whatever
			// the status.
			netWorking = true;
			RequestBean request = new RequestBean();
			LinkedHashMap<String, Object> parames = new LinkedHashMap<String, Object>();
			parames.put("licensePlate", licensePlate);
			parames.put("pageIndex", pageIndex);
			parames.put("pageCount", pageSize);
		    parames.put("userId", 3761);
			
			//请求参数
			request.setRequestUrl(getString(R.string.track_host_url) + "alarmListForLogistics");
			request.setRequestDataMap(parames);// 添加参数
			request.setContext(this);// 添加上下文
			request.setNeedEncrypting(false);
		    request.setDoGZip(false);
		    //请求解析类
		    request.setParseClass(AlarmParseBean.class);//设置解析类
			request.setHttpType(ElementComParams.HTTP_TYPE_POST_JSON);
			serverDataManager.getDataFromServer("other", request,
					new DataCallback<AlarmParseBean>() {
						@Override
						public void processData(int statusCode, AlarmParseBean result,String json) {
							netWorking = false;
							// Ends the pull-to-refresh animation on success and failure alike.
							mPullRefreshListView.onRefreshComplete();
							try {
								// Success needs HTTP 200, a parsed body and a code of 0.
								if (statusCode == 200 && result!=null
										&& result.getCode()==0) {
									list.addAll(result.getData());
									// Example: with 23 alarms, pages 1 and 2 each return 10 rows
									// and keep pageflag true; page 3 returns 3, sets pageflag
									// false and leaves pageIndex at 4.
									if (result.getData() != null
											&& result.getData().size() == pageSize) {
										pageflag = true;
									} else { // 不足一页
										pageflag = false;
									}
									pageIndex++;
									leftAdapter.setList(list);
									leftAdapter.notifyDataSetChanged();
									// Both empty-state layouts are shown only when no rows have
									// loaded at all.
									if(list == null || list.size()==0){
										lay_nodata.setVisibility(View.VISIBLE);
									    empty_lay_1.setVisibility(View.VISIBLE);
									}
								} else {
									toast("获取数据失败");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, inSilence);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
