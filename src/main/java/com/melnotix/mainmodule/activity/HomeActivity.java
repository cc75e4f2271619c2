/*
 * Builds the home screen as a fragment. The screen is a pull-to-refresh list whose header holds a
 * rotating banner, a one-page icon grid pager, a second advertisement pager and three shortcut
 * rows, and whose body lists order rows. bindView must run before afterView, because afterView
 * uses the title-bar views it finds to set buttons, then fills the header and seeds the list with
 * sample rows. getData loads one page of orders through serverDataManager in an RxJava chain, maps
 * the orders to display beans and replaces the adapter's rows, sharing the paging fields
 * pageIndex, pageFlag and netWorking. Grid taps go to startShowActivity, which checks account
 * state, and the phone flow runs from initCallPhonePermission to onRequestPermissionsResult.
 */
package com.melnotix.mainmodule.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.adapter.MyGridAdapter;
import com.melnotix.mainmodule.adapter.MyPagerAdapter;
import com.melnotix.mainmodule.adapter.ViewHolder;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.common.listener.MyPagerListner;
import com.melnotix.mainmodule.fragment.BaseFragment;
import com.melnotix.mainmodule.response.BaseParserBean;
import com.melnotix.mainmodule.response.DynamiclistBean;
import com.melnotix.mainmodule.response.HomeIconInfo;
import com.melnotix.mainmodule.response.OrderListParserBean;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.utils.ElementUtil;
import com.melnotix.mainmodule.utils.Utility;
import com.melnotix.mainmodule.wigdet.ViewPagerIndicator;
import com.melnotix.mainmodule.wigdet.banner.BannerView;
import com.melnotix.mainmodule.wigdet.dialog.ZHYAlertDialog;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * 首页Activity实现类
 *
 */
public class HomeActivity extends BaseFragment implements View.OnClickListener {
    /**
     * Outer pull-to-refresh widget; afterView takes its inner ListView and gives it the header and
     * the adapter.
     */
    private PullToRefreshListView pull_refresh_list;
    /**
     * Set in initBannerView to a quarter of the screen height, the same value used for the
     * banner's layout height.
     */
    private int bannerHeight = 0;
    private BannerView mBannerView;
    private List<BannerView.Banner> banners;
    /**
     * mViewPager holds the icon grid page and mPagerAdaver_second holds the second advertisement
     * pages; afterView binds both from the header layout.
     */
    private ViewPager mViewPager, mPagerAdaver, mPagerAdaver_second;
    private ViewPagerIndicator mIndicator, mIndicatorAdver, mIndicatorAdver_second;
    private ListView mListView;
    private MyListAdapter mMyAdapter;
    private LinearLayout linear_daohang, linear_weizhang, linear_dingwei;
    private ImageView iv_back, iv_right, iv_rightTwo;
    private FrameLayout LeftLayout;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult, so the two values
     * must stay equal.
     */
    private static final int REQUEST_CALL_PHONE_CODE = 1003;
    /**
     * 1-based page number sent as "page". It grows after each parsed response, and while it is 1
     * the response is cached and the adapter is cleared first.
     */
    private int pageIndex = 1;
    /**
     * Sent as "size". A response with exactly this many elements (20) sets pageFlag to true.
     */
    private int pageSize = 20;
    /**
     * True when the last response was a full page, meaning another page may exist.
     */
    private boolean pageFlag = true;
    /**
     * Set to true when getData starts a request and back to false in its server callback.
     */
    private boolean  netWorking = false;
    //第二种广告
    private List<View> mViewsAdver_second = new ArrayList<>();
    /**
     * Pages of mViewPager; afterView adds only the grid view, so that pager has one page.
     */
    private List<View> mViews = new ArrayList<>();
    /**
     * Chooses the order state filter in getData: 1 todepart, 2 underway, 3 signing, 4 completed, 5
     * closed. Any other value sends no state parameter.
     */
    private int type = 1;
    /**
     * Label and icon pairs for the grid, in array order; a grid position is an index here and is
     * also the case number in startShowActivity.
     */
    private List<HomeIconInfo> mPagerOneData = new ArrayList<>();
    /**
     * One image per second-advertisement page; the loop in afterView runs once and reads only
     * index 0, so adding pages needs both a new entry and a wider loop bound.
     */
    private int []second_resID = {R.mipmap.banner_second1};

    public static HomeActivity newInstance() {
        return new HomeActivity();
    }

    @Override
    public int viewById() {
        return R.layout.main_activity_home;
    }

    @Override
    public void bindView(View view) {
        // These lookups must succeed before afterView, because showLeftBtn and showRightBtnTwo
        // write straight into these views.
        pull_refresh_list = (PullToRefreshListView) $(view, R.id.pull_refresh_list);
        LeftLayout = (FrameLayout) $(view, R.id.common_title_btn_back);
        iv_back = (ImageView) $(view, R.id.iv_title_btn_back);
        iv_right = (ImageView) $(view, R.id.common_title_btn_right_iv);
        iv_rightTwo = (ImageView) $(view, R.id.common_title_btn_right_iv_two);
    }

    @Override
    public void afterView() {
        // The left title button opens the phone dialog, and the second right button opens the
        // message center.
        showLeftBtn(R.mipmap.customer, new MyPhoneListener());
        showRightBtnTwo(R.mipmap.message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MessageCenterActivity.class));
            }
        });

        String[] strs = getResources().getStringArray(R.array.home_bar_labels);
        // Icons are read by the same index as the labels, so both arrays must be in the same
        // order; a missing resource gives id 0.
        TypedArray icons = getResources().obtainTypedArray(R.array.home_bar_icon);
        for (int i = 0; i < strs.length; i++) {
            mPagerOneData.add(new HomeIconInfo(strs[i], icons.getResourceId(i, 0)));
        }
        //加载更多广告
        for (int i = 0; i < 1; i++) {
            View view = View.inflate(getActivity(), R.layout.head_pager_second_image, null);

            SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.iv_item);
            simpleDraweeView.setImageResource(second_resID[i]);
            simpleDraweeView.setOnClickListener(new pagerImagOnclick());
            mViewsAdver_second.add(view);
        }

        // Inflated without a parent because it is added below as a list header and not to a view
        // group.
        View mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.home_headviewall, null);

        linear_daohang = (LinearLayout) mHeadView.findViewById(R.id.linear_daohang);
        linear_daohang.setOnClickListener(this);
        linear_weizhang = (LinearLayout) mHeadView.findViewById(R.id.linear_weizhang);
        linear_weizhang.setOnClickListener(this);
        linear_dingwei = (LinearLayout) mHeadView.findViewById(R.id.linear_dingwei);
        linear_dingwei.setOnClickListener(this);
        mBannerView = (BannerView) mHeadView.findViewById(R.id.home_bannerView);
        // Needs mBannerView from the line above, since it sets that view's layout height and data.
        initBannerView();


        mViewPager = (ViewPager) mHeadView.findViewById(R.id.viewPager);
        mIndicator = (ViewPagerIndicator) mHeadView.findViewById(R.id.indicator);
        // Each pager has its own listener so that page changes move the matching indicator.
        mViewPager.setOnPageChangeListener(new MyPagerListner(mIndicator));

        mPagerAdaver_second= (ViewPager)mHeadView.findViewById(R.id.pager_adver_second);
        mIndicatorAdver_second =(ViewPagerIndicator) mHeadView.findViewById(R.id.indicator_adver_second);
        mPagerAdaver_second.setOnPageChangeListener(new MyPagerListner(mIndicatorAdver_second));

        mPagerAdaver_second.setAdapter(new MyPagerAdapter(mViewsAdver_second));


        View homeGrid = LayoutInflater.from(getActivity()).inflate(R.layout.home_gridview, null);
        GridView gridView = (GridView) homeGrid.findViewById(R.id.gridView);
        // The grid is built from mPagerOneData, so its positions follow the label array order.
        gridView.setAdapter(new MyGridAdapter(mPagerOneData, getActivity()));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startShowActivity(position);
            }
        });
        // The grid is the only page of mViewPager.
        mViews.add(homeGrid);
        mViewPager.setAdapter(new MyPagerAdapter(mViews));

        mListView = pull_refresh_list.getRefreshableView();
        // Added before setAdapter, because ListView on older platform versions rejects headers
        // added after an adapter is set.
        mListView.addHeaderView(mHeadView);
        mMyAdapter = new MyListAdapter(getActivity());
        // Fills the adapter with sample rows before it is attached, so the list shows them at
        // once.
        addOrderData();
        mListView.setAdapter(mMyAdapter);
    }

    /**
     * 首页请求数据的方法
     */
    public void requestData() {
        // Sends no request itself; it only drives the pull-to-refresh widget into its refreshing
        // state through the library call.
        pull_refresh_list.setRefreshing(false);
    }

    /**
     * 初始化左按钮的view
     *
     * @param ResourcesId 图片的id
     * @param listener    监听事件
     */
    public void showLeftBtn(int ResourcesId, View.OnClickListener listener) {
        // The listener goes on the whole left FrameLayout, so a tap anywhere in the frame counts,
        // not only on the icon.
        iv_back.setImageResource(ResourcesId);
        LeftLayout.setOnClickListener(listener);
        LeftLayout.setVisibility(View.VISIBLE);
    }

    public void showRightBtn(int ResourcesId, View.OnClickListener listener) {
        // Unlike the left button, the listener here goes on the image itself, so only the icon
        // area is tappable.
        iv_right.setImageResource(ResourcesId);
        iv_right.setOnClickListener(listener);
        iv_right.setVisibility(View.VISIBLE);
    }

    public void showRightBtnTwo(int ResourcesId, View.OnClickListener listener) {
        iv_rightTwo.setImageResource(ResourcesId);
        iv_rightTwo.setOnClickListener(listener);
        iv_rightTwo.setVisibility(View.VISIBLE);
    }

    private void initBannerView() {
        // The banner height is a quarter of the screen height; on a 1920 px tall screen it is 480
        // px. The value is also stored in bannerHeight.
        int height = ElementUtil.getScreenHeight(getActivity());
        height = bannerHeight = height / 4;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);
        mBannerView.setLayoutParams(params);
        // Three local drawables, shown in this order; the click listener passed below does
        // nothing.
        int[] ids = {R.mipmap.banner3, R.mipmap.banner2,
                R.mipmap.banner};
        banners = new ArrayList<>();
        for (int id : ids) {
            banners.add(new BannerView.Banner(id));
        }
        mBannerView.setUpData(banners, new BannerView.OnBannerItemClickListener() {
            @Override
            public void onBannerClick(int position, BannerView.Banner banner) {
            }
        });
        // Starts the banner rotation; onResume starts it again and onDetach stops it.
        mBannerView.onStart();
    }

    @Override
    public void onClick(View v) {
        // Each of the three shortcut rows shows the same toast.
        int id = v.getId();
        if (id == R.id.linear_daohang) {
            toast("功能正在赶来的路上，敬请期待");
        } else if (id == R.id.linear_weizhang) {
            toast("功能正在赶来的路上，敬请期待");
        } else if (id == R.id.linear_dingwei) {
            toast("功能正在赶来的路上，敬请期待");
        }
    }


    //request order data
    private void getData() {
        // Set before the Single is built, so it is already true while the request runs on the io
        // thread.
        netWorking = true;
        // The subscribe block builds request parameters, calls the server with a callback that
        // parses into beans, and then calls onSuccess with beans once getDataFromServerHttpGet
        // returns.
        Single.create(new SingleOnSubscribe<List<OrderListParserBean>>() {
            @Override
            public void subscribe(final SingleEmitter<List<OrderListParserBean>> emitter) throws Exception {
                final List<OrderListParserBean> beans = new ArrayList<>();
                RequestBean requestBean = new RequestBean();
                LinkedHashMap<String, Object> Params = new LinkedHashMap<>();
                Params.put("page", pageIndex);
                Params.put("size", pageSize);
                // For example, type 3 adds state=signing, next to page=pageIndex and size=20.
                switch (type) {
                    case 1:
                        Params.put("state", "todepart");
                        break;
                    case 2:
                        Params.put("state", "underway");
                        break;
                    case 3:
                        Params.put("state", "signing");
                        break;
                    case 4:
                        Params.put("state", "completed");
                        break;
                    case 5:
                        Params.put("state", "closed");
                        break;
                }
                requestBean.setRequestDataMap(Params);
                requestBean.setContext(getActivity());
                requestBean.setRequestUrl("order");
                requestBean.setNeedEncrypting(false);
                requestBean.setHttpType(ElementComParams.HTTP_TYPE_GET_MARK);
                serverDataManager.getDataFromServerHttpGet(requestBean, new DataCallback<BaseParserBean>() {
                    @Override
                    public void processData(int statusCode, BaseParserBean result, String json) {
                        // Runs for every status code: it clears the busy flag and ends the refresh
                        // animation before the status is checked.
                        netWorking = false;
                        pull_refresh_list.onRefreshComplete();
                        if (statusCode == 200) {
                            try {
                                if (Utility.isNotNull(json)) {
                                    // The body is read as a JSON array, and each element is turned
                                    // into an OrderListParserBean with Gson through its string
                                    // form.
                                    JSONArray array = new JSONArray(json);
                                    for (int i = 0; i < array.length(); i++) {
                                        beans.add(new Gson().fromJson(array.getJSONObject(i).toString(), OrderListParserBean.class));
                                    }
                                    // With pageSize 20, a 20-element array sets pageFlag to true,
                                    // and a 7-element array sets it to false.
                                    if (array != null && array.length() == pageSize) {
                                        pageFlag = true;
                                    } else {
                                        pageFlag = false;
                                    }
                                    // On the first page, the raw JSON is stored under a key for
                                    // types 1 to 3 (types 4 and 5 are not stored), and the adapter
                                    // is cleared.
                                    if (pageIndex == 1) {
                                        switch (type) {
                                            case 1:
                                                Utility.saveStringToLightDB(getActivity(), "SP_NEW_ORDER_DFC", json);
                                                break;
                                            case 2:
                                                Utility.saveStringToLightDB(getActivity(), "SP_NEW_ORDER_UNDERWAY", json);
                                                break;
                                            case 3:
                                                Utility.saveStringToLightDB(getActivity(), "SP_NEW_ORDER_DQS", json);
                                                break;
                                            case 4:
                                                break;
                                            case 5:
                                                break;
                                        }
                                        mMyAdapter.clearData();
                                    }
                                    // Advances only after a non-empty body has been parsed; a
                                    // non-200 status or an empty body leaves the page number as it
                                    // was.
                                    pageIndex++;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A parse failure turns into onError, which the observer shows as
                                // a toast.
                                emitter.onError(new Throwable("获取动态失败"));
                            }
                        }
                    }
                }, false);
                emitter.onSuccess(beans);
            }
        }).flatMap(new Function<List<OrderListParserBean>, SingleSource<List<DynamiclistBean>>>() {
            @Override
            public SingleSource<List<DynamiclistBean>> apply(final List<OrderListParserBean> orderListParserBeans) throws Exception {
                return Single.create(new SingleOnSubscribe<List<DynamiclistBean>>() {
                    @Override
                    public void subscribe(SingleEmitter<List<DynamiclistBean>> e) throws Exception {
                        List<DynamiclistBean> beenList = new ArrayList<>();
                        // A null or empty order list still gives an empty row list, not an error.
                        if (orderListParserBeans != null && orderListParserBeans.size() > 0) {
                            for (int i = 0; i < orderListParserBeans.size(); i++) {
                                DynamiclistBean b = new DynamiclistBean();
                                b.setAvatar("");
                                b.setFromAreaCode(orderListParserBeans.get(i).getFromAreaCode());
                                b.setToAreaCode(orderListParserBeans.get(i).getToAreaCode());
                                b.setRealName(orderListParserBeans.get(i).getCargoName().contains(",") ? "多样货" : orderListParserBeans.get(i).getCargoName());
                                b.setTime(orderListParserBeans.get(i).getTime());
                                b.setState(orderListParserBeans.get(i).getState());

                                beenList.add(b);
                            }
                            e.onSuccess(beenList);
                        }else{
                            e.onSuccess(beenList);
                        }
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<List<DynamiclistBean>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(List<DynamiclistBean> value) {
                    // setData clears the adapter's list before adding, so the list shows only the
                    // rows of this emission.
                    mMyAdapter.setData(value);
                    mMyAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                toast("获取动态失败");
            }
        });
    }

    /**
     * Builds 13 sample rows from four parallel string arrays, each stamped with the current time.
     * Every array needs at least 13 entries, or indexing throws.
     */
    public void addOrderData() {
        List<DynamiclistBean> dd = new ArrayList<>();
        String[] names = getResources().getStringArray(R.array.home_bar_name);
        String[] froms = getResources().getStringArray(R.array.home_bar_from);
        String[] tos = getResources().getStringArray(R.array.home_bar_to);
        String[] states = getResources().getStringArray(R.array.home_bar_state);
        for (int i = 0; i < 13; i++) {
            DynamiclistBean b = new DynamiclistBean();
            b.setAvatar("");
            b.setFromAreaCode(froms[i]);
            b.setToAreaCode(tos[i]);
            b.setRealName(names[i]);
            b.setTime(new Date().getTime());
            b.setState(states[i]);

            dd.add(b);
        }

        // Replaces the rows through setData; the notify call redraws the list when the adapter is
        // already attached.
        mMyAdapter.setData(dd);
        mMyAdapter.notifyDataSetChanged();
    }

    /**
     * Waits 1.5 s on a background thread and then ends the refresh animation on the main thread.
     */
    class MyAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... unused) {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Guards against a missing list view when the delay ends.
            if (pull_refresh_list != null) {
                pull_refresh_list.onRefreshComplete();
            }
        }
    }

    /**
     * Shows a dialog with the service number. Its positive button closes the dialog and goes
     * through the phone permission check, and its negative button only closes it.
     */
    public class MyPhoneListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            ZHYAlertDialog.show(getActivity(), "", "400-000-0000", "拨打",
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            initCallPhonePermission();
                        }
                    }, "取消", new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALL_PHONE_CODE:
                // grantResults can be empty when the request is cancelled, so the length check
                // comes before the index.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Utility.callPhone(getActivity(), "");
                } else {
                    toast("请同意打电话权限");
                }
                break;
        }
        // Requests with any other code pass straight to the base class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the banner rotation each time the fragment resumes, including the first time
        // after afterView started it.
        if (mBannerView != null) mBannerView.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the banner rotation when the fragment leaves its activity.
        if (mBannerView != null) mBannerView.onStop();
    }

    /**
     * Adapter for the order rows. It keeps its own list, made in the constructor, and setData
     * copies rows into that list instead of taking the caller's list.
     */
    class MyListAdapter extends BaseAdapter {
        private List<DynamiclistBean> beans;
        private Context con;

        public MyListAdapter(Context con) {
            this.con = con;
            beans = new ArrayList<DynamiclistBean>();
        }

        /**
         * Clears and then copies, so later changes to the caller's list do not reach the adapter;
         * a null argument makes addAll throw.
         */
        public void setData(List<DynamiclistBean> beans) {
            if (this.beans != null) {
                this.beans.clear();
                this.beans.addAll(beans);
            }
        }

        public List<DynamiclistBean> getData() {
            return beans;
        }

        public void clearData() {
            if (beans != null) {
                beans.clear();
            }
        }

        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public Object getItem(int position) {
            return beans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ViewHolder.get reuses convertView when one is given, so every field below is set
            // again for each row.
            ViewHolder holder = ViewHolder.get(getActivity(), R.layout.orders_list_item, convertView, parent);

            ImageView iv_icon = (ImageView) holder.getView(R.id.iv_icon2);
            TextView tv_name = (TextView) holder.getView(R.id.tv_name);
            TextView tv_time = (TextView) holder.getView(R.id.tv_time);
            TextView origin = (TextView) holder.getView(R.id.origin);
            TextView destination = (TextView) holder.getView(R.id.destination);
            TextView wait_order = (TextView) holder.getView(R.id.wait_order);

            // An image is loaded only for a non-empty avatar; rows built in this fragment always
            // have an empty avatar.
            if (!TextUtils.isEmpty(beans.get(position).getAvatar()))
                finalBitmap.display(iv_icon, "http://img.example/file/" + beans.get(position).getAvatar());
            tv_name.setText(beans.get(position).getRealName());
            // The time is epoch milliseconds formatted with Utility.sdf4; the sample rows use the
            // moment they were built.
            tv_time.setText(Utility.sdf4.format(new Date(beans.get(position).getTime())));
            origin.setText(Utility.getCity(getActivity(), beans.get(position).getFromAreaCode()));
            destination.setText(Utility.getCity(getActivity(), beans.get(position).getToAreaCode()));

            // The state string is compared with the enum names. States still in progress are shown
            // in orange, while completed and closed use the main color.
            if(Utility.OrderState.inviting.toString().equals(beans.get(position).getState())){
                wait_order.setText("待抢单");
                wait_order.setTextColor(ContextCompat.getColor(getActivity(), R.color._FF8700));
            }
            else if (Utility.OrderState.todepart.toString().equals(beans.get(position).getState())) {
                wait_order.setText("待发车");
                wait_order.setTextColor(ContextCompat.getColor(getActivity(), R.color._FF8700));
            } else if (Utility.OrderState.underway.toString().equals(beans.get(position).getState())) {
                wait_order.setText("在途中");
                wait_order.setTextColor(ContextCompat.getColor(getActivity(), R.color._FF8700));
            } else if (Utility.OrderState.signing.toString().equals(beans.get(position).getState())) {
                wait_order.setText("待签收");
                wait_order.setTextColor(ContextCompat.getColor(getActivity(), R.color._FF8700));
            } else if (Utility.OrderState.completed.toString().equals(beans.get(position).getState())) {
                wait_order.setText("已完成");
                wait_order.setTextColor(ContextCompat.getColor(getActivity(), R.color.main_color));
            } else if (Utility.OrderState.closed.toString().equals(beans.get(position).getState())) {
                wait_order.setText("已关闭");
                wait_order.setTextColor(ContextCompat.getColor(getActivity(), R.color.main_color));
            }

            return holder.getConvertView();
        }

    }

    /**
     * Cases follow grid order: 0 is the search hall, 1 is my orders, 2 and 3 are the certification
     * check with flag "0" or "1", 4 and 5 are vehicle features, and 6 and 7 are placeholders.
     * Other positions do nothing.
     */
    public void startShowActivity(int position) {
        switch (position) {
            case 0:
                Intent intent = new Intent(getActivity(), SearchingHallActivity.class);
                startActivity(intent);
                break;
            case 1:
                Intent intent1 = new Intent(getActivity(), MyOrderActivity.class);
                startActivity(intent1);
                break;
            case 2:
                initCertificationDialog("0");
                break;
            case 3:
                initCertificationDialog("1");
                break;
            case 4:
                // Needs a vehicle on the account whose isDipperPowered is true; a null vehicle
                // shows the toast instead.
                if (Utility.getAccountInfo(getActivity()).getVehicle() != null && Utility.getAccountInfo(getActivity()).getVehicle().isDipperPowered() == true) {
                    startActivity(new Intent(getActivity(), CarLocationActivity.class));
                } else {
                    toast("您还不是北斗用户，不能使用此功能");
                }
                break;
            case 5:
                if (Utility.getAccountInfo(getActivity()).getVehicle() != null && Utility.getAccountInfo(getActivity()).getVehicle().isDipperPowered()) {
                    // Needs a plate number too, which is sent as the "licensePlate" extra; a
                    // vehicle with no plate does nothing.
                    if (Utility.getAccountInfo(getActivity()) != null && Utility.getAccountInfo(getActivity()).getVehicle() != null && Utility.getAccountInfo(getActivity()).getVehicle().getPlateNumber() != null) {
                        startActivity(new Intent(getActivity(), AlarmActivity.class).putExtra("licensePlate", Utility.getAccountInfo(getActivity()).getVehicle().getPlateNumber()));
                    }
                } else {
                    toast("您还不是北斗用户，不能使用此功能");
                }
                break;
            case 6:
                toast("功能正在路上，尽请期待");
                break;
            case 7:
                toast("功能正在路上，尽请期待");
                break;
        }
    }

    /**
     * 发货人信息的识别
     *
     * @param flag 假如是接单跳转的话验证传入0否则传１
     */
    public void initCertificationDialog(String flag) {
        // The branch is chosen by audit state. Pending (0) offers a contact call, approved (1)
        // opens FocusLineActivity when flag is "1" and shows a toast when it is "0", and 2 and 3
        // both prompt certification. Other values do nothing.
        switch (Utility.getAccountInfo(getActivity()).getAuditState()) {
            case 0:
                ZHYAlertDialog.show(getActivity(), "",
                        "资料审核中，请耐心等待", "联系我们", new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Unlike the other buttons, this one does not dismiss the dialog
                                // before the permission check.
                                initCallPhonePermission();
                            }
                        }, "取消", new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                break;
            case 1:
                if (flag.equals("0")) {
                    toast("功能正在赶来的路上，敬请期待");
                } else {
                    startActivity(new Intent(getActivity(), FocusLineActivity.class));
                }
                break;
            case 2:
                ZHYAlertDialog.show(getActivity(), "", "您还未通过身份认证，请您先进行身份认证哦",
                        "立即认证", new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(getActivity(), CertificationActivity.class));
                            }
                        }, "取消",
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                break;
            case 3:
                ZHYAlertDialog.show(getActivity(), "", "您还未通过身份认证，请您先进行身份认证哦",
                        "立即认证", new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(getActivity(), CertificationActivity.class));
                            }
                        }, "取消",
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                break;
        }
    }

    /**
     * 拨打电话
     */
    public void initCallPhonePermission() {

        // 检查手机版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检测是否有权限
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // 请求权限
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE_CODE);
            } else { // 用户已经授权
                // Reached when CALL_PHONE is already granted; otherwise the call waits for
                // onRequestPermissionsResult.
                Utility.callPhone(getActivity(), "");
            }
        } else {
            // Before API 23, permissions are granted at install time, so the call is made
            // directly.
            Utility.callPhone(getActivity(), "");
        }
    }

    /**
     * Attached to each second-advertisement image. It checks the view id, so only an iv_item tap
     * opens GuidanceActivity.
     */
    private class pagerImagOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_item) {
                startActivity(new Intent(getActivity(), GuidanceActivity.class));
            }
        }
    }
}
