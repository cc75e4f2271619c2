/*
 * Shows a paged list of waybills fetched from the server's "pool/waybill" endpoint, filtered by
 * origin city, destination city, vehicle model and vehicle length chosen in four drop-down menus.
 * A second tab narrows the loaded items to the lines listed by FocusLineUtils. Each filter change
 * or pull-down resets pageIndex, clears allBeans and calls getData, whose callback appends the
 * parsed page, rebuilds lineBeans through getLineDatas and refreshes both adapters. Reaching the
 * last row asks for the next page while pageflag allows it and no request is running. A row's
 * phone button goes through initCertificationDialog, which depends on the account's audit state
 * and, from API 23, on the CALL_PHONE runtime permission handled in onRequestPermissionsResult.
 */
package com.melnotix.mainmodule.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melnotix.mainmodule.BaseApplication;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.response.BaseParserBean;
import com.melnotix.mainmodule.response.HallParserBean;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.utils.Utility;
import com.melnotix.mainmodule.wigdet.FocusLineUtils;
import com.melnotix.mainmodule.wigdet.TreeMenuViewLeft;
import com.melnotix.mainmodule.wigdet.TreeMenuViewMiddle;
import com.melnotix.mainmodule.wigdet.dialog.ZHYAlertDialog;
import com.melnotix.mainmodule.wigdet.segment.SegmentControl;
import com.melnotix.mainmodule.wigdet.tabview.TreeMenuExpandTabView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Implements the segment listener so the top switch calls onSegmentControlClick with 0 for all
 * items and 1 for the focused lines.
 */
public class SearchingHallActivity extends BaseActivity implements SegmentControl.OnSegmentControlClickListener {

    /**
     * Static, so it outlives one instance; initView clears it and the first onResume sets it, so
     * the first resume after creation skips the refresh and later resumes run it, unless other
     * code sets it.
     */
    public static boolean needRefresh = false;

    private SegmentControl segmentLayout;

    private PullToRefreshListView mPullRefreshListView;
    private PullToRefreshListView mLineRefreshListView;
    private LinearLayout linear_all_listview;
    private LinearLayout linear_line_listview;
    private RelativeLayout relat_empty;
    private RelativeLayout line_relat_empty;

    TreeMenuExpandTabView search_address1;
    TreeMenuExpandTabView search_address2;
    TreeMenuExpandTabView search_car_type;
    TreeMenuExpandTabView search_car_lenght;

    private TreeMenuViewMiddle viewLeft, viewRight;
    private TreeMenuViewLeft viewLeft_car_type, viewLeft_car_length;

    /**
     * Rows asked for per page; a page shorter than this ends paging through pageflag.
     */
    private int pageSize = 20;
    /**
     * Next page number to request for the all list; reset to 1 by every new search and advanced
     * only after a page parses.
     */
    private int pageIndex = 1;
    private int pageLineIndex = 1;
    /**
     * An empty string means no filter; getData adds the from, to, model and length keys only when
     * the matching field is non-empty.
     */
    private String startCityId = "";
    private String endCityId="";
    private String search_lenght_str="";
    private String search_type_str="";
    /**
     * Becomes false once a page comes back shorter than pageSize or empty, which stops the
     * last-item listeners from loading more.
     */
    private boolean pageflag = true;
    /**
     * True from the start of getData until its latest reply arrives or the request throws; it
     * blocks overlapping load-more calls.
     */
    private boolean netWorking = false;
    /** Counts getData calls; only the answer to the latest one is applied. */
    private int requestCount = 0;

    /**
     * Each list holds the single popup view of one drop-down tab, paired with the one title given
     * to setValue.
     */
    private ArrayList<View> mViewArray_address1 = new ArrayList<View>();
    private ArrayList<View> mViewArray_address2 = new ArrayList<View>();
    private ArrayList<View> mViewArray3 = new ArrayList<View>();
    private ArrayList<View> mViewArray4 = new ArrayList<View>();

    private ListView myAllListView;
    private ListView myLineListview;

    /**
     * Selected segment, 0 for all items and 1 for lines; decides which list a phone call reads
     * from.
     */
    private int currentIndex;
    /**
     * Row of the pending call, read by onRequestPermissionsResult after the permission prompt
     * returns.
     */
    private int currentPostion;
    /**
     * All loaded pages in arrival order; created in initData before the adapter first reads its
     * size.
     */
    private List<HallParserBean> allBeans;
    /**
     * Subset of allBeans whose fromTo is a focused line; replaced by a new list on every filter,
     * not edited in place.
     */
    private List<HallParserBean> lineBeans = new ArrayList<>();

    /**
     * Set to "dialog" when the call starts from the under-review dialog, so the permission result
     * dials without a row.
     */
    private String phoneType = null;

    @Override
    public int viewById() {
        return R.layout.activity_searching_hall;
    }

    @Override
    protected void initView() {
        // Cleared so the first onResume after creation does not start a second refresh;
        // initMenuView starts the first one.
        needRefresh = false;
        segmentLayout = $(R.id.tab_topbar_middle);
        mPullRefreshListView = $(R.id.pull_refresh_list);
        mLineRefreshListView = $(R.id.pull_line_list);
        linear_all_listview = $(R.id.alllist);
        linear_line_listview = $(R.id.linelist);
        relat_empty = $(R.id.relat_empty);
        line_relat_empty = $(R.id.line_relat_empty);

        search_address1 = $(R.id.search_startAdress);
        search_address2 = $(R.id.search_endAddress);
        search_car_type = $(R.id.search_car_type);
        search_car_lenght = $(R.id.search_car_length);
    }

    @Override
    protected void initData() {
        // Order matters: allBeans must exist before initAll binds the adapter, and initMenuView
        // runs last because it starts the first refresh, which needs the adapters and the refresh
        // listeners in place.
        showBackBtn();
        allBeans = new ArrayList<>();
        pageIndex = 1;
        initSegmentLayout();
        initAll();
        initLine();
        // Opening any one of the four drop-downs closes the popups of the other three, so they do
        // not stack.
        search_address1.setOnButtonClickListener(new TreeMenuExpandTabView.OnButtonClickListener() {

            @Override
            public void onClick(int position) {
                search_address2.onPressBack();
                search_car_type.onPressBack();
                search_car_lenght.onPressBack();
            }

        });
        search_address2.setOnButtonClickListener(new TreeMenuExpandTabView.OnButtonClickListener() {
            @Override
            public void onClick(int position) {
                search_address1.onPressBack();
                search_car_type.onPressBack();
                search_car_lenght.onPressBack();
            }
        });

        search_car_type.setOnButtonClickListener(new TreeMenuExpandTabView.OnButtonClickListener() {
            @Override
            public void onClick(int position) {
                search_address2.onPressBack();
                search_address1.onPressBack();
                search_car_lenght.onPressBack();
            }
        });
        search_car_lenght.setOnButtonClickListener(new TreeMenuExpandTabView.OnButtonClickListener() {
            @Override
            public void onClick(int position) {
                search_address2.onPressBack();
                search_address1.onPressBack();
                search_car_type.onPressBack();
            }
        });
        initMenuView();
    }

    /**
     * Builds the four drop-downs. Each selection closes its popup, stores the chosen code as a
     * filter, shows the chosen name as the tab title and restarts the search from page 1 with
     * allBeans emptied, so new results are not appended to old ones.
     */
    public void initMenuView() {
        viewLeft=new TreeMenuViewMiddle(this);
        // Both city menus load the same area data held by BaseApplication.
        viewLeft.init(BaseApplication.getInstance().areaCodeBean);
        mViewArray_address1.add(viewLeft);
        ArrayList<String> titleArray_address1 = new ArrayList<String>();
        titleArray_address1.add("始发地");
        search_address1.setValue(titleArray_address1, mViewArray_address1);
        viewLeft.setOnSelectListener(new TreeMenuViewMiddle.OnSelectListener() {
            @Override
            public void getValue(String provinceName, String cityName, String provinceCode, String cityCode) {
                search_address1.onPressBack();
                startCityId=cityCode;
                search_address1.setTitle(cityName, 0);
                pageIndex = 1;
                if (allBeans != null) {
                    allBeans.clear();
                    myAllAdapter.notifyDataSetChanged();
                }
                // An older request that is still running is ignored when it answers, because this
                // call bumps requestCount.
                getData(false);
            }
        });

        viewRight=new TreeMenuViewMiddle(this);
        viewRight.init(BaseApplication.getInstance().areaCodeBean);
        mViewArray_address2.add(viewRight);
        ArrayList<String> titleArray_address2 = new ArrayList<String>();
        titleArray_address2.add("目的地");
        search_address2.setValue(titleArray_address2, mViewArray_address2);
        viewRight.setOnSelectListener(new TreeMenuViewMiddle.OnSelectListener() {
            @Override
            public void getValue(String provinceName, String cityName, String provinceCode, String cityCode) {
                search_address2.onPressBack();
                endCityId=cityCode;
                search_address2.setTitle(cityName, 0);
                pageIndex = 1;
                if (allBeans != null) {
                    allBeans.clear();
                    myAllAdapter.notifyDataSetChanged();
                }
                getData(false);
            }
        });

        // Built from Utility's vehicle-model arrays; the chosen code is later compared with each
        // item's vehicle model in ispipei.
        viewLeft_car_type = new TreeMenuViewLeft(this, Utility.typeArrayHall, Utility.typeArray_noHall);
        mViewArray3.add(viewLeft_car_type);
        ArrayList<String> titleArray3 = new ArrayList<String>();
        titleArray3.add("车型");

        search_car_type.setValue(titleArray3, mViewArray3);

        viewLeft_car_type.setOnSelectListener(new TreeMenuViewLeft.OnSelectListener() {
            @Override
            public void getValue(String code, String showText) {
                search_car_type.onPressBack();
                search_car_type.setTitle(showText, 0);
                search_type_str = code;
                pageIndex = 1;
                if (allBeans != null) {
                    allBeans.clear();
                    myAllAdapter.notifyDataSetChanged();
                }
                getData(false);
            }
        });
        viewLeft_car_length = new TreeMenuViewLeft(this, Utility.lengthArrayHall, Utility.lengthArray_noHall);
        mViewArray4.add(viewLeft_car_length);
        ArrayList<String> titleArray4 = new ArrayList<String>();
        titleArray4.add("车长");
        search_car_lenght.setValue(titleArray4, mViewArray4);
        viewLeft_car_length.setOnSelectListener(new TreeMenuViewLeft.OnSelectListener() {
            @Override
            public void getValue(String code, String showText) {
                search_car_lenght.onPressBack();
                search_car_lenght.setTitle(showText, 0);
                search_lenght_str = code;
                pageIndex = 1;
                if (allBeans != null) {
                    allBeans.clear();
                    myAllAdapter.notifyDataSetChanged();
                }
                getData(false);
            }
        });

        // Starts a refresh on both lists without scrolling, which runs the refresh listeners set
        // in initAll and initLine and so loads the first page.
        mPullRefreshListView.setRefreshing(false);
        mLineRefreshListView.setRefreshing(false);
    }

    /**
     * Selects segment 0 and registers this activity, so the all list is the starting tab.
     */
    private void initSegmentLayout() {
        segmentLayout.setSelectedIndex(0);
        segmentLayout.setOnSegmentControlClickListener(this);
    }

    /**
     * Wires the all list: pull-down restarts from page 1 with an emptied list, and reaching the
     * last row loads the next page.
     */
    public void initAll() {
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last-updated label shows the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                pageIndex = 1;
                if (allBeans != null) {
                    allBeans.clear();
                    myAllAdapter.notifyDataSetChanged();
                }
                getData(false);
            }
        });
        // 上拉加载更多
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Skipped when the last page was short or a request is still running, so the same
                // page is not asked for twice.
                if (pageflag && !netWorking) {
                    getData(false);
                }
            }
        });

        // 设置ListView Adaper
        myAllListView = mPullRefreshListView.getRefreshableView();
        myAllListView.setAdapter(myAllAdapter);


    }

    /**
     * Wires the line list; both gestures only re-filter allBeans through getLineDatas and make no
     * server request.
     */
    public void initLine() {
        mLineRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                pageLineIndex = 1;
                if (lineBeans != null) {
                    lineBeans.clear();
                }
                getLineDatas();
            }
        });
        // 上拉加载更多
        mLineRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                if (pageflag && !netWorking) {
                    getLineDatas();
                }
            }
        });

        // 设置ListView Adaper
        myLineListview = mLineRefreshListView.getRefreshableView();
        myLineListview.setAdapter(myLineAdapter);
    }

    @Override
    protected void onResume() {
        // On a resume after the first one, restarts loading on both lists through the same refresh
        // listeners.
        if (needRefresh) {
            mPullRefreshListView.setRefreshing(false);
            mLineRefreshListView.setRefreshing(false);
        }
        needRefresh = true;
        super.onResume();
    }

    //判断是否匹配，筛选条件
    public boolean ispipei(HallParserBean bean) {
        boolean isStartAdress = false;
        boolean isEndAddress = false;
        if (!(search_type_str.equals(bean.getVehicleModel()))) {
            return false;
        } else {
            //车长
            if (!(search_lenght_str.equals(bean.getVehicleLength()))) {
                return false;
            } else {
                //始发地
                if (startCityId != null && !"".equals(startCityId) && startCityId.equals(Utility.getCityCode(this, bean.getFromAreaCode() + ""))) {
                    isStartAdress = true;
                } else {
                    isStartAdress = false;
                }
                //目的地
                if (endCityId != null && !"".equals(endCityId) && endCityId.equals(Utility.getCityCode(this, bean.getToAreaCode() + ""))) {
                    isEndAddress = true;
                } else {
                    isEndAddress = false;
                }
            }
        }
        if (isStartAdress && isEndAddress) {
            return true;
        }
        return false;
    }

    /**
     * Holds the tab index and the row captured at bind time, so a later tap opens the call dialog
     * for that row.
     */
    public class MyPhoneListener implements View.OnClickListener {
        private int index;
        private int currentPos;

        public MyPhoneListener(int index, int currentPos) {
            this.index = index;
            this.currentPos = currentPos;
        }

        @Override
        public void onClick(View v) {
            initCertificationDialog(index, currentPos);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the first open popup, checked in the order destination, origin, vehicle
        // type, length, and consumes the key; only when none is open does it call back(). Other
        // keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (search_address2.getPopupWindow() != null
                    && search_address2.getPopupWindow().isShowing()) {
                search_address2.onPressBack();
                return true;
            }
            if (search_address1.getPopupWindow() != null
                    && search_address1.getPopupWindow().isShowing()) {
                search_address1.onPressBack();
                return true;
            }
            if (search_car_type.getPopupWindow() != null
                    && search_car_type.getPopupWindow().isShowing()) {
                search_car_type.onPressBack();
                return true;
            }
            if (search_car_lenght.getPopupWindow() != null
                    && search_car_lenght.getPopupWindow().isShowing()) {
                search_car_lenght.onPressBack();
                return true;
            }
            back();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onSegmentControlClick(int index) {
        switch (index) {
            case 0:
                currentIndex = 0;
                linear_all_listview.setVisibility(View.VISIBLE);
                linear_line_listview.setVisibility(View.GONE);
                break;
            case 1:
                currentIndex = 1;
                linear_all_listview.setVisibility(View.GONE);
                linear_line_listview.setVisibility(View.VISIBLE);
                // Switching to tab 1 rebuilds lineBeans from what allBeans already holds, with no
                // new request.
                final List<String> list=FocusLineUtils.getInstance().getStartList();
                lineBeans=ListUtils.filter(allBeans, new ListUtilsHelp<HallParserBean>() {
                    @Override
                    public boolean getLineDatas(HallParserBean bean) {
                        return list.contains(bean.getFromTo());
                    }
                });
                // This branch only shows the empty view; hiding it happens in getLineDatas.
                if(lineBeans==null||lineBeans.size()==0){
                    line_relat_empty.setVisibility(View.VISIBLE);
                }
                if (myLineAdapter != null) {
                    myLineAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Rebuilds lineBeans by keeping each loaded item whose fromTo string is in FocusLineUtils'
     * start list, toggles the empty view, ends the line list's refresh animation and notifies its
     * adapter. It runs after each parsed page and on line-list gestures, so the line tab follows
     * allBeans.
     */
    public void getLineDatas(){
        final List<String> list=FocusLineUtils.getInstance().getStartList();
        lineBeans=ListUtils.filter(allBeans, new ListUtilsHelp<HallParserBean>() {
            @Override
            public boolean getLineDatas(HallParserBean bean) {
                return list.contains(bean.getFromTo());
            }
        });
        if(lineBeans==null||lineBeans.size()==0){
            line_relat_empty.setVisibility(View.VISIBLE);
        }else{
            line_relat_empty.setVisibility(View.GONE);
        }
        mLineRefreshListView.onRefreshComplete();
        myLineAdapter.notifyDataSetChanged();
    }
    /**
     * Predicate used by ListUtils.filter; returning true keeps the item.
     */
    public interface ListUtilsHelp<T> {
        boolean getLineDatas(T t);
    }
    public static class ListUtils{
        /**
         * Returns a new trimmed list of the items the helper accepts, in their original order; the
         * source list is not changed and an empty source gives an empty list.
         */
        public static  <T>List<T> filter(List<T> collection, ListUtilsHelp<T> helper){
            ArrayList<T> newList = new ArrayList<>();
            Iterator iter = collection.iterator();
            while (iter.hasNext()) {
                T t = (T) iter.next();
                if (helper.getLineDatas(t)) {
                    newList.add(t);
                }
            }
            newList.trimToSize();
            return newList;
    }
    }
    /* -------------------------------------------------逻辑处理------------------------------ */

    private void getData(boolean isShowDialog) {
        try {
            netWorking = true;
            // Captured per call; two quick filter changes give requests 1 and 2, and a late reply
            // to 1 no longer equals requestCount, so it is dropped.
            final int request = ++requestCount;
            RequestBean requestBean = new RequestBean();
            LinkedHashMap<String, Object> requestDataMap = new LinkedHashMap<String, Object>();
            requestDataMap.put("page", pageIndex);
            requestDataMap.put("size", pageSize);
            if (!"".equals(startCityId)) {
                requestDataMap.put("from", startCityId);
            }
            if (!"".equals(endCityId)) {
                requestDataMap.put("to", endCityId);
            }
            if (!"".equals(search_type_str)) {
                requestDataMap.put("model", search_type_str);
            }
            if (!"".equals(search_lenght_str)) {
                requestDataMap.put("length", search_lenght_str);
            }
            requestBean.setRequestDataMap(requestDataMap);
            requestBean.setContext(this);
            requestBean.setRequestUrl("pool/waybill");
            requestBean.setNeedEncrypting(false);
            requestBean.setNeedSetCookie(true);
            requestBean.setHttpType(ElementComParams.HTTP_TYPE_GET_MARK);

            serverDataManager.getDataFromServerHttpGet(requestBean, new DataCallback<BaseParserBean>() {
                @Override
                public void processData(int statusCode, BaseParserBean result, String allDatas) {
                    // A new search or refresh has cleared the list and asked again since.
                    if (request != requestCount) {
                        return;
                    }
                    netWorking = false;
                    // Both lists stop their refresh animations because either may have started
                    // this load.
                    mPullRefreshListView.onRefreshComplete();
                    mLineRefreshListView.onRefreshComplete();
                    if (statusCode == 200) {
                        try {
                            if (Utility.isNotNull(allDatas)) {
                                JSONArray jsonArray = new JSONArray(allDatas);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each array element is parsed into a HallParserBean and
                                    // appended, so pages accumulate in allBeans.
                                    allBeans.add(new Gson().fromJson(jsonArray.getJSONObject(i).toString(), HallParserBean.class));
                                }
                                // fromTo joins the origin and destination area codes as text, so
                                // 11 and 31 give 1131; getLineDatas matches on this key. The loop
                                // covers every item, earlier pages included.
                                for (int i = 0; i < allBeans.size(); i++) {
                                    StringBuffer buffer = new StringBuffer();
                                    String fromCode = allBeans.get(i).getFromAreaCode() + "";
                                    String toCode = allBeans.get(i).getToAreaCode() + "";
                                    StringBuffer sBuffer = buffer.append(fromCode).append(toCode);
                                    allBeans.get(i).setFromTo(sBuffer.toString());
                                }
                                // A full page, 20 of 20, leaves pageflag true so the next
                                // last-item event loads more; a page of 13 ends paging.
                                if (jsonArray == null || jsonArray.length() != pageSize) {
                                    pageflag = false;
                                } else {
                                    pageflag = true;
                                }
                                // Only the first page's raw JSON is stored, under the key
                                // SP_ORDER_SEARCH.
                                if (pageIndex == 1) {
                                    Utility.saveStringToLightDB(SearchingHallActivity.this, "SP_ORDER_SEARCH", allDatas);
                                }
                                // Advanced only after a page parsed, so a failed parse asks for
                                // the same page next time.
                                pageIndex++;
                                getLineDatas();
                                myAllAdapter.notifyDataSetChanged();

                                if (allBeans == null || allBeans.size() == 0) {
                                    relat_empty.setVisibility(View.VISIBLE);
                                } else {
                                    relat_empty.setVisibility(View.GONE);
                                }
                            } else {
                                // An empty body also ends paging.
                                pageflag = false;
                            }
                        } catch (JsonSyntaxException jsonSyntaxException) {
                            jsonSyntaxException.printStackTrace();
                            toast("请求数据失败");
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast("请求数据失败");
                        }
                    } else { // 失败
                        // Utility.judgeStatusCode gets the failed status first; the generic toast
                        // shows only when it returns false.
                        if (!Utility.judgeStatusCode(SearchingHallActivity.this, statusCode, allDatas)) {
                            toast("请求数据失败");
                        }
                    }
                }
            }, isShowDialog);
        } catch (Exception e) {
            // If building or sending the request throws, the loading state is cleared so later
            // gestures can retry.
            netWorking = false;
            mPullRefreshListView.onRefreshComplete();
            mLineRefreshListView.onRefreshComplete();
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles the CALL_PHONE result for request code 10023, which both call paths use.
        switch (requestCode) {
            case 10023:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // "dialog" marks a request made from the review-in-progress dialog, on either
                    // tab, which dials with an empty number instead of an item's phone.
                    if ("dialog".equals(phoneType)) {
                        Utility.callPhone(this, "");
                    } else if (currentIndex == 0) {
                        // Reads the row saved in currentPostion from the list of the tab that is
                        // current when the result arrives.
                        Utility.callPhone(this, allBeans.get(currentPostion).getPhone());
                    } else {
                        Utility.callPhone(this, lineBeans.get(currentPostion).getPhone());
                    }
                } else {
                    toast("请同意打电话权限");
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Branches on the account's audit state: 0 shows an under-review notice whose button dials
     * with an empty number, 1 shows the row's phone and dials it, 2 and 3 offer to open
     * CertificationActivity, and any other value shows nothing.
     */
    public void initCertificationDialog(final int index, final int currentPos) {
        int userAuditStatus = Utility.getAccountInfo(this).getAuditState();
        switch (userAuditStatus) {
            case 0:
                ZHYAlertDialog.show(this, "", "资料审核中，请耐心等待", "联系我们", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        phoneType = "dialog";
                        initCallPhonePermission();
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
            case 1:
                // index picks the list, 0 for allBeans and anything else for lineBeans, read at
                // row currentPos.
                ZHYAlertDialog.show(this, "", (index == 0 ? allBeans : lineBeans).get(currentPos).getPhone(), "拨打", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // From API 23 CALL_PHONE must be granted at runtime. If it is missing, the
                        // call is made from onRequestPermissionsResult instead of here, for the
                        // row kept in currentPostion.
                        currentPostion = currentPos;
                        if (Build.VERSION.SDK_INT >= 23) {
                            int checkCallPhonePermission = ContextCompat.checkSelfPermission(SearchingHallActivity.this, Manifest.permission.CALL_PHONE);
                            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(SearchingHallActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 10023);
                            } else {
                                //有权限，请打电话
                                if (index == 0) {
                                    Utility.callPhone(SearchingHallActivity.this, allBeans.get(currentPos).getPhone());
                                } else {
                                    Utility.callPhone(SearchingHallActivity.this, lineBeans.get(currentPos).getPhone());
                                }
                            }
                        } else {
                            //有权限，请打电话
                            if (index == 0) {
                                Utility.callPhone(SearchingHallActivity.this, allBeans.get(currentPos).getPhone());
                            } else {
                                Utility.callPhone(SearchingHallActivity.this, lineBeans.get(currentPos).getPhone());
                            }
                        }
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
            case 2:
            // States 2 and 3 share the same certification prompt.
            case 3:
                ZHYAlertDialog.show(this, "", "您还未通过身份认证，请您先进行身份认证哦！", "立即认证", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens CertificationActivity on top of this screen; the dialog is not
                        // dismissed here.
                        startActivity(new Intent(SearchingHallActivity.this, CertificationActivity.class));
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
        }
    }

    /**
     * Dials with an empty number, first asking for CALL_PHONE on API 23 and above when it is not
     * granted; a grant is then handled in onRequestPermissionsResult, where phoneType selects the
     * same empty-number call.
     */
    public void initCallPhonePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(SearchingHallActivity.this, Manifest.permission.CALL_PHONE);
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(SearchingHallActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 10023);
            } else {
                //请打电话
                Utility.callPhone(SearchingHallActivity.this, "");
            }
        } else {
            //有权限，请打电话
            Utility.callPhone(SearchingHallActivity.this, "");
        }
    }

    /**
     * Created at field initialisation, so they exist before initAll and initLine attach them; they
     * read allBeans and lineBeans afresh on each call.
     */
    MyAllAdapter myAllAdapter = new MyAllAdapter();
    MyLineAdapter myLineAdapter = new MyLineAdapter();

    /**
     * Binds the rows of allBeans; each item id is its position.
     */
    class MyAllAdapter extends BaseAdapter {
        ViewHolder viewHolder = null;

        @Override
        public int getCount() {
            return allBeans.size();
        }

        @Override
        public HallParserBean getItem(int position) {
            return allBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView and the ViewHolder kept in its tag; only new rows are inflated
            // and looked up.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(SearchingHallActivity.this).inflate(R.layout.item_hall_order_list, null);
                viewHolder.item_type = (ImageView) convertView.findViewById(R.id.item_type);
                viewHolder.item_tv_from_city = (TextView) convertView.findViewById(R.id.item_tv_from_city);// 始发城市名称
                viewHolder.item_tv_to_city = (TextView) convertView.findViewById(R.id.item_tv_to_city);// 目的城市名称
                viewHolder.item_tv_huowu = (TextView) convertView.findViewById(R.id.item_tv_huowu);// 货物类型
                viewHolder.item_tv_qiuche = (TextView) convertView.findViewById(R.id.item_tv_qiuche);// 车长
                viewHolder.item_tv_huozhu = (TextView) convertView.findViewById(R.id.item_tv_huozhu);// 货主名称
                viewHolder.item_tv_phone = (TextView) convertView.findViewById(R.id.item_tv_phone);// 货主电话
                viewHolder.item_tv_time = (TextView) convertView.findViewById(R.id.item_tv_time);// 推送时间
                viewHolder.btn_phone = (Button) convertView.findViewById(R.id.btn_phone);// 电话按钮
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // A new listener on every bind keeps the button's row in step with the recycled view;
            // it captures currentIndex at bind time.
            viewHolder.btn_phone.setOnClickListener(new MyPhoneListener(currentIndex, position));
            // The phone button is hidden when Utility.isNull reports no phone.
            if (Utility.isNull(allBeans.get(position).getPhone())) {
                viewHolder.btn_phone.setVisibility(View.GONE);
            } else {
                viewHolder.btn_phone.setVisibility(View.VISIBLE);
            }
            HallParserBean value = getItem(position);
            // Shows the match icon when ispipei accepts the item, otherwise the other icon.
            if(ispipei(value)){
                viewHolder.item_type.setImageResource(R.mipmap.icon_order_pipei);
            }else {
                viewHolder.item_type.setImageResource(R.mipmap.icon_order_tj);
            }
            viewHolder.item_tv_from_city.setText(Utility.getCity(SearchingHallActivity.this, value.getFromAreaCode() + ""));
            viewHolder.item_tv_to_city.setText(Utility.getCity(SearchingHallActivity.this, value.getToAreaCode() + ""));
            String carType = "";
            // Maps the VehicleModel names to a display label; an unknown model leaves it empty, so
            // the text is just the length and its suffix.
            if (Utility.VehicleModel.high_sided.toString().equals(value.getVehicleModel())) {
                carType = "高栏";
            } else if (Utility.VehicleModel.flatbed.toString().equals(value.getVehicleModel())) {
                carType = "平板";
            } else if (Utility.VehicleModel.van.toString().equals(value.getVehicleModel())) {
                carType = "箱式";
            } else if (Utility.VehicleModel.other.toString().equals(value.getVehicleModel())) {
                carType = "其他";
            }
            // An unknown cargo type is shown the same way as the other type.
            if (Utility.CargoType.bulky.toString().equals(value.getCargoType())) {
                viewHolder.item_tv_huowu.setText("泡货 " + value.getWeight() + "吨");
            } else if (Utility.CargoType.heavy.toString().equals(value.getCargoType())) {
                viewHolder.item_tv_huowu.setText("重货 " + value.getWeight() + "吨");
            } else if (Utility.CargoType.other.toString().equals(value.getCargoType())) {
                viewHolder.item_tv_huowu.setText("其他 " + value.getWeight() + "吨");
            } else {
                viewHolder.item_tv_huowu.setText("其他 " + value.getWeight() + "吨");
            }
            viewHolder.item_tv_qiuche.setText(value.getVehicleLength() + "米" + carType + "车");// 车型&车长
            viewHolder.item_tv_huozhu.setText("匿名");
            viewHolder.item_tv_phone.setText(value.getPhone());
            // publishTime is taken as epoch milliseconds and formatted with Utility.sdf4.
            String publishTime = Utility.sdf4.format(new Date(value.getPublishTime()));
            viewHolder.item_tv_time.setText(publishTime);
            return convertView;
        }

        /**
         * Cached child views of one row, stored in that row's tag.
         */
        class ViewHolder {
            ImageView item_type;
            TextView item_tv_from_city; // 始发城市名称
            TextView item_tv_to_city; // 目的城市名称
            TextView item_tv_huowu; // 货物类型
            TextView item_tv_qiuche; // 车长
            TextView item_tv_huozhu; // 货主名称
            TextView item_tv_phone; // 货主电话
            TextView item_tv_time; // 推送时间
            Button btn_phone;
        }
    }

    /**
     * Same binding as MyAllAdapter over lineBeans; getCount reads the field on each call, so the
     * new list from getLineDatas shows after notifyDataSetChanged.
     */
    class MyLineAdapter extends BaseAdapter {
        ViewHolder viewHolder = null;

        @Override
        public int getCount() {
            return lineBeans.size();
        }

        @Override
        public HallParserBean getItem(int position) {
            return lineBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(SearchingHallActivity.this).inflate(R.layout.item_hall_order_list, null);
                viewHolder.item_type = (ImageView) convertView.findViewById(R.id.item_type);
                viewHolder.item_tv_from_city = (TextView) convertView.findViewById(R
                        .id.item_tv_from_city);// 始发城市名称
                viewHolder.item_tv_to_city = (TextView) convertView.findViewById(R.id.item_tv_to_city);// 目的城市名称
                viewHolder.item_tv_huowu = (TextView) convertView.findViewById(R.id.item_tv_huowu);// 货物类型
                viewHolder.item_tv_qiuche = (TextView) convertView.findViewById(R.id.item_tv_qiuche);// 车长
                viewHolder.item_tv_huozhu = (TextView) convertView.findViewById(R.id.item_tv_huozhu);// 货主名称
                viewHolder.item_tv_phone = (TextView) convertView.findViewById(R.id.item_tv_phone);// 货主电话
                viewHolder.item_tv_time = (TextView) convertView.findViewById(R.id.item_tv_time);// 推送时间
                viewHolder.btn_phone = (Button) convertView.findViewById(R.id.btn_phone);// 电话按钮
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The button captures currentIndex at bind time, and initCertificationDialog uses it
            // to pick the list the phone is read from.
            viewHolder.btn_phone.setOnClickListener(new MyPhoneListener(currentIndex, position));
            if (Utility.isNull(lineBeans.get(position).getPhone())) {
                viewHolder.btn_phone.setVisibility(View.GONE);
            } else {
                viewHolder.btn_phone.setVisibility(View.VISIBLE);
            }

            HallParserBean value = getItem(position);

            // The match icon uses the same filter test as the all list.
            if(ispipei(value)){
                viewHolder.item_type.setImageResource(R.mipmap.icon_order_pipei);
            }else {
                viewHolder.item_type.setImageResource(R.mipmap.icon_order_tj);
            }
            viewHolder.item_tv_from_city.setText(Utility.getCity(SearchingHallActivity.this, value.getFromAreaCode() + ""));
            viewHolder.item_tv_to_city.setText(Utility.getCity(SearchingHallActivity.this, value.getToAreaCode() + ""));

            String carType = "";
            if (Utility.VehicleModel.high_sided.toString().equals(value.getVehicleModel())) {
                carType = "高栏";
            } else if (Utility.VehicleModel.flatbed.toString().equals(value.getVehicleModel())) {
                carType = "平板";
            } else if (Utility.VehicleModel.van.toString().equals(value.getVehicleModel())) {
                carType = "箱式";
            } else if (Utility.VehicleModel.other.toString().equals(value.getVehicleModel())) {
                carType = "其他";
            }

            if (Utility.CargoType.bulky.toString().equals(value.getCargoType())) {
                viewHolder.item_tv_huowu.setText("泡货 " + value.getWeight() + "吨");
            } else if (Utility.CargoType.heavy.toString().equals(value.getCargoType())) {
                viewHolder.item_tv_huowu.setText("重货 " + value.getWeight() + "吨");
            } else if (Utility.CargoType.other.toString().equals(value.getCargoType())) {
                viewHolder.item_tv_huowu.setText("其他 " + value.getWeight() + "吨");
            } else {
                viewHolder.item_tv_huowu.setText("其他 " + value.getWeight() + "吨");
            }

            viewHolder.item_tv_qiuche.setText(value.getVehicleLength() + "米" + carType + "车");// 车型&车长
            viewHolder.item_tv_huozhu.setText("匿名");
            viewHolder.item_tv_phone.setText(value.getPhone());
            String publishTime = Utility.sdf4.format(new Date(value.getPublishTime()));
            viewHolder.item_tv_time.setText(publishTime);
            return convertView;
        }

        class ViewHolder {
            ImageView item_type;
            TextView item_tv_from_city; // 始发城市名称
            TextView item_tv_to_city; // 目的城市名称
            TextView item_tv_huowu; // 货物类型
            TextView item_tv_qiuche; // 车长
            TextView item_tv_huozhu; // 货主名称
            TextView item_tv_phone; // 货主电话
            TextView item_tv_time; // 推送时间
            Button btn_phone;
        }
    }
}
