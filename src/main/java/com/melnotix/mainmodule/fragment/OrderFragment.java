/*
 * Shows one category of orders, picked by the int argument "type" (1 to 5), in a pull-to-refresh
 * list that loads page by page. afterView wires the list and fills it at once from a locally saved
 * copy of page 1 for types 1 to 3, then starts a refresh. Each refresh resets pageIndex to 1 and
 * calls getData. Reaching the last row calls getData for the next page while pageFlag says more
 * may exist and netWorking shows no load in flight. getData sends a GET to "order" with page,
 * size, carrier id and a state for the type, then puts the parsed JSON array into the adapter and
 * saves page 1 as the new local copy.
 */
package com.melnotix.mainmodule.fragment;

import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.activity.OrderDetailActivity;
import com.melnotix.mainmodule.adapter.OrderNewAdapter;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.response.BaseParserBean;
import com.melnotix.mainmodule.response.OrderListParserBean;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.utils.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class OrderFragment extends BaseFragment {


    /**
     * Empty view of the list; it is cleared before each load and given a per-type message when no
     * orders remain.
     */
    private TextView noDataTv;
    /**
     * Filled only by getUnderWay with the orders from its last non-empty reply.
     */
    List<OrderListParserBean> orderBean;

    @Override
    public int viewById() {
        return R.layout.fragment_order;
    }

    @Override
    public void bindView(View view) {
        // Starts blank; only setNoData gives it text.
        noDataTv = $(view, R.id.empty_data);
        noDataTv.setText("");
        mPullToRefreshListView = $(view, R.id.pull_refresh_list);
    }

    private PullToRefreshListView mPullToRefreshListView;
    private OrderNewAdapter myAdapter;


    /**
     * Order category from the fragment arguments; 1 is only the value before afterView reads them.
     */
    private int type = 1;
    /**
     * Next page to request, counted from 1; it is incremented after each accepted reply.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * pageFlag stays true while the last reply held a full page, so another page may exist;
     * netWorking is true from the start of getData until its reply is handled.
     */
    private boolean pageFlag = true;
    private boolean netWorking = false;


    @Override
    public void afterView() {
        // getArguments must be non-null; a missing key yields 0, which matches no case, so no
        // state filter, cache or empty message is used.
        type = getArguments().getInt("type");
        mPullToRefreshListView.setEmptyView(noDataTv);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils
                        .formatDateTime(
                                getActivity()
                                        .getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        label);
                // Resets paging so the reply replaces the adapter contents and the page-1 cache.
                pageIndex = 1;
                getData();
            }
        });
        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Example: after a 10-row page, pageFlag stays true and the next page loads; after
                // a 7-row page, pageFlag is false and reaching the end loads nothing.
                if (pageFlag && !netWorking)
                    getData();
            }
        });
        myAdapter = new OrderNewAdapter(getActivity());
        mPullToRefreshListView.setAdapter(myAdapter);
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Row positions include the list's header views, so their count is subtracted to
                // get the adapter index.
                OrderListParserBean bean = myAdapter.getItem(position - mPullToRefreshListView.getRefreshableView().getHeaderViewsCount());
                // Started through the activity, so the result for request code 200 goes to the
                // activity, not this fragment.
                getActivity().startActivityForResult(new Intent(getActivity(),
                                OrderDetailActivity.class).putExtra("id", bean.getId())
                        , 200);
            }
        });
        // The cached page is shown first so the list has content while the refresh is pending.
        setCache();
        requestData();
    }

    /**
     * Types 4 and 5 have no cache key, so data stays empty and nothing comes from cache; a stored
     * string that is not a JSON array is only printed.
     */
    public void setCache() {
        String data = "";
        switch (type) {
            case 1:
                data = Utility.getStringFromLightDB(getActivity(), "SP_NEW_ORDER_DFC");
                break;
            case 2:
                data = Utility.getStringFromLightDB(getActivity(), "SP_NEW_ORDER_UNDERWAY");
                break;
            case 3:
                data = Utility.getStringFromLightDB(getActivity(), "SP_NEW_ORDER_DQS");
                break;
        }
        // Each array element is turned back into a JSON string and mapped with Gson into an
        // OrderListParserBean.
        if (Utility.isNotNull(data)) {
            try {
                JSONArray array=new JSONArray(data);
                List<OrderListParserBean> orders = new ArrayList<OrderListParserBean>();
                for (int i = 0; i < array.length(); i++) {
                    orders.add(new Gson().fromJson(array.getJSONObject(i).toString(), OrderListParserBean.class));
                }
                myAdapter.setData(orders);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    }

    public void requestData() {
        // Puts the list into its refreshing state without scrolling; the refresh listener set in
        // afterView then runs the first getData.
        mPullToRefreshListView.setRefreshing(false);
    }

    /**
     * Set only by getUnderWay: isUnder after any non-empty reply, isOne when that reply holds
     * exactly one order.
     */
    boolean isUnder = false;
    boolean isOne = false;

    /**
     * Other type values leave the empty view blank, as getData cleared it.
     */
    void setNoData() {
        switch (type) {
            case 1:
                noDataTv.setText("还没有待发车运单");
                break;
            case 2:
                noDataTv.setText("还没有在途中运单");
                break;
            case 3:
                noDataTv.setText("还没有待签收运单");
                break;
            case 4:
                noDataTv.setText("还没有已签收运单");
                break;
            case 5:
                noDataTv.setText("还没有已关闭运单");
                break;
        }
    }

    /**
     * 根据type获取数据
     */
    private void getData() {
        try {
            netWorking = true;
            // The page number is captured so the reply can be matched against pageIndex when it
            // returns.
            final int page = pageIndex;
            noDataTv.setText("");
            RequestBean bean = new RequestBean();
            LinkedHashMap<String, Object> httpMaps = new LinkedHashMap<>();
            httpMaps.put("page", pageIndex);
            httpMaps.put("size", pageSize);
            // Orders are filtered to the carrier of the saved account.
            httpMaps.put("carrierId", Utility.getAccountInfo(getActivity()).getId());
            switch (type) {
                case 1:
                    httpMaps.put("state", "todepart");
                    break;
                case 2:
                    httpMaps.put("state", "underway");
                    break;
                case 3:
                    httpMaps.put("state", "signing");
                    break;
                case 4:
                    httpMaps.put("state", "completed");
                    break;
                case 5:
                    httpMaps.put("state", "closed");
                    break;
            }
            bean.setRequestDataMap(httpMaps);
            bean.setContext(getActivity());
            bean.setRequestUrl("order");
            bean.setNeedEncrypting(false);
            bean.setHttpType(ElementComParams.HTTP_TYPE_GET_MARK);
            // On success the response body arrives as the string argument and is parsed as a JSON
            // array of orders.
            serverDataManager.getDataFromServerHttpGet(bean,
                    new DataCallback<BaseParserBean>() {
                        @Override
                        public void processData(int statusCode, BaseParserBean result, String response) {
                            // A refresh restarted from page 1 while this page was in flight.
                            if (page != pageIndex) {
                                return;
                            }
                            // Cleared before parsing so the next scroll or refresh can load again,
                            // even if parsing fails below.
                            netWorking = false;
                            mPullToRefreshListView.onRefreshComplete();
                            try {
                                if (statusCode == 200) {
                                    if (Utility.isNotNull(response)) {
                                        JSONArray array = new JSONArray(response);
                                        List<OrderListParserBean> orders = new ArrayList<OrderListParserBean>();
                                        for (int i = 0; i < array.length(); i++) {
                                            orders.add(new Gson().fromJson(array.getJSONObject(i).toString(), OrderListParserBean.class));
                                        }
                                        // Any row count other than pageSize ends paging: 10 rows
                                        // keep pageFlag true, and 0 to 9 rows set it false.
                                        if (array == null || array.length() != pageSize) {
                                            pageFlag = false;
                                        } else {
                                            pageFlag = true;
                                        }
                                        // Only a page-1 reply overwrites the cache for types 1 to
                                        // 3 and clears the adapter, so cached orders shown earlier
                                        // are replaced rather than kept.
                                        if (pageIndex == 1) {
                                            switch (type) {
                                                case 1:
                                                    Utility.saveStringToLightDB(getActivity(), "SP_NEW_ORDER_DFC", response);
                                                    break;
                                                case 2:
                                                    Utility.saveStringToLightDB(getActivity(), "SP_NEW_ORDER_UNDERWAY", response);
                                                    break;
                                                case 3:
                                                    Utility.saveStringToLightDB(getActivity(), "SP_NEW_ORDER_DQS", response);
                                                    break;
                                            }
                                            myAdapter.clearData();
                                        }
                                        // Advanced before the adapter update so the next getData
                                        // asks for the following page.
                                        pageIndex++;
                                        myAdapter.setData(orders);
                                        // Checked after adding, so the message appears only when
                                        // the adapter holds no orders at all.
                                        if (myAdapter.getData() == null || myAdapter.getData().size() == 0) {
                                            setNoData();
                                        }
                                    } else {
                                        // Status 200 with an empty body is treated as a failure.
                                        toast("获取订单失败");
                                    }
                                } else {
                                    // Non-200 replies go to judgeStatusCode first; only a false
                                    // result adds the generic failure toast.
                                    if (!Utility.judgeStatusCode(getActivity(), statusCode, response)) {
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
     * Fetches one page of underway orders without a carrier filter and stores the result in
     * orderBean, isOne and isUnder instead of the adapter; it reads pageIndex and pageSize but
     * does not change them.
     */
    private void getUnderWay() {
        try {
            RequestBean bean = new RequestBean();
            LinkedHashMap<String, Object> httpMaps = new LinkedHashMap<>();
            httpMaps.put("page", pageIndex);
            httpMaps.put("size", pageSize);
            httpMaps.put("state", "underway");
            bean.setRequestDataMap(httpMaps);
            bean.setContext(getActivity());
            bean.setRequestUrl("order");
            bean.setNeedEncrypting(false);
            bean.setHttpType(ElementComParams.HTTP_TYPE_GET_MARK);
            serverDataManager.getDataFromServerHttpGet(bean,
                    new DataCallback<BaseParserBean>() {
                        @Override
                        public void processData(
                                int statusCode,
                                BaseParserBean result, String response) {
                            try {
                                // 请求结果
                                if (statusCode == 200) {
                                    if (Utility.isNotNull(response)) {
                                        JSONArray array = new JSONArray(response);
                                        orderBean = new ArrayList<OrderListParserBean>();
                                        for (int i = 0; i < array.length(); i++) {
                                            orderBean.add(new Gson().fromJson(array.getJSONObject(i).toString(), OrderListParserBean.class));
                                        }
                                        if (orderBean != null && orderBean.size() == 1) {
                                            isOne = true;
                                        }
                                        isUnder = true;
                                    } else {
                                        // An empty body counts as no orders and clears isUnder;
                                        // non-200 statuses leave both flags as they were.
                                        toast("暂无运单");
                                        isUnder = false;
                                    }
                                } else {
                                    if (!Utility.judgeStatusCode(getActivity(), statusCode, response)) {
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
}
