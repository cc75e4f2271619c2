/*
 * Shows a paged list of bills plus income totals, both filtered by an optional start and end time
 * picked in a popup. initView finds the views and builds the popup and time picker once. initData
 * wires the filter button, paging and row taps, then sends the first list request and the totals
 * request. getBillData appends each page to beans, which MyBillAdapter reads directly, and
 * advances pageIndex, while pageFlag and netWorking decide whether reaching the last row loads
 * another page. Confirming a filter bumps filterCount, resets paging and requests both again, and
 * callbacks tagged with an older count are ignored.
 */
package com.melnotix.mainmodule.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.response.BillListParserBean;
import com.melnotix.mainmodule.response.BillMainpageParserBean;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.utils.ElementUtil;
import com.melnotix.mainmodule.utils.Utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class MyBillActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created at field initialisation but reads beans through the outer instance, so beans must be
     * assigned in initView before the list asks for a count.
     */
    private MyBillAdapter myBillAdapter = new MyBillAdapter();
    private List<BillListParserBean.BillBrief> beans;
    /**
     * Next page to request, starting at 1. It goes up by one after each non-empty page and returns
     * to 1 when a filter is confirmed.
     */
    private int pageIndex = 1;
    /**
     * Rows per page; a page that returns exactly this many rows is taken to mean more may follow.
     */
    private int pageSize = 10;
    /**
     * True while more pages may exist; a short or empty page clears it, so further last-item
     * callbacks send nothing.
     */
    private boolean pageFlag = true;
    /**
     * Set while a list request is in flight so the last-item callback cannot start a second
     * request for the same page.
     */
    private boolean netWorking = false;
    private RelativeLayout top_bar;
    private LinearLayout add_time_start_lay, add_time_end_lay,bill_yidaozhang_lay,bill_weidaozhang_lay;
    private TextView add_time_start_tv, add_time_end_tv, empty_data,bill_weidaozhang,bill_yidaozhang,bill_all;
    private TimePickerView pvCustomTime;
    private Button btn_confirm,btn_cancle;
    private PullToRefreshListView listView;
    /**
     * Which field the shared time picker fills: 0 for start, 1 for end. The two row click handlers
     * set it just before showing the picker.
     */
    private int index;
    private LinearLayout relat_empty;
    /**
     * 日期是查询条件
     */
    private String startTime = "";
    /**
     * Both values stay empty until picked, and the empty strings are still sent in both requests;
     * confirm will not run while either is empty.
     */
    private String endTime = "";
    /**
     * Counts confirmed filters; answers to requests made under an earlier filter are dropped.
     */
    private int filterCount = 0;


    @Override
    public int viewById() {
        return R.layout.activity_my_bill;
    }

    @Override
    protected void initView() {
        beans = new ArrayList<>();
        top_bar = (RelativeLayout) $(R.id.top_bar);
        listView = (PullToRefreshListView) $(R.id.pull_refresh_list);
        empty_data = (TextView) $(R.id.empty_data);
        relat_empty = (LinearLayout) $(R.id.relat_empty);
        // With pulling disabled, further pages load only through the last-item listener.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        bill_yidaozhang_lay = (LinearLayout) $(R.id.bill_yidaozhang_lay);
        bill_weidaozhang_lay = (LinearLayout) $(R.id.bill_weidaozhang_lay);
        bill_yidaozhang_lay.setOnClickListener(this);
        bill_weidaozhang_lay.setOnClickListener(this);
        bill_weidaozhang = (TextView) $(R.id.bill_weidaozhang);
        bill_yidaozhang = (TextView) $(R.id.bill_yidaozhang);
        bill_all = (TextView) $(R.id.bill_all);
        initPopupwindow();
        initCustomTimePicker();
    }

    @Override
    protected void initData() {
        showBackBtn();
        setTitle("我的账单");
        listView.setAdapter(myBillAdapter);
        // Toggles the filter popup and places its top edge below the bar, at the bar's measured
        // height plus the status bar height, e.g. 100 + 60 gives y = 160 px.
        showRightBtn(R.mipmap.filter, new View.OnClickListener() {
            public void onClick(View v) {
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        popupWindow.showAtLocation(top_bar, Gravity.NO_GRAVITY, 0, top_bar.getMeasuredHeight() + ElementUtil.getStatusBarHeight(MyBillActivity.this));
                    }
                }
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Loads the next page only while more may exist and no list request is pending.
                if (pageFlag && !netWorking) {
                    getBillData();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header views, so they are subtracted; with one header,
                // tapping it gives -1 and is ignored, and position 3 maps to row 2.
                int listPosition = position - listView
                        .getRefreshableView().getHeaderViewsCount();
                if (listPosition > -1) {
                    startActivity(new Intent(MyBillActivity.this, OrderDetailActivity.class)
                            .putExtra("id",""+myBillAdapter.getItem(listPosition).getOrderId()));
                }
            }
        });
        // The empty view stays hidden until a response reports no rows at all.
        relat_empty.setVisibility(View.GONE);
        // Both first requests go out together, tagged with the same filterCount.
        getBillData();
        //查询账单金额数据
        getData();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.bill_yidaozhang_lay) {
            // Each summary row forwards the current filter strings, which may be empty.
            startActivity(new Intent(this,BillDetailActivity.class).putExtra("type",BillDetailActivity.type.yidaozhang.toString()).putExtra("startTime",startTime).putExtra("endTime",endTime));
        } else if (viewId == R.id.bill_weidaozhang_lay) {
            startActivity(new Intent(this,BillDetailActivity.class).putExtra("type",BillDetailActivity.type.weidaozhang_history.toString()).putExtra("startTime",startTime).putExtra("endTime",endTime));
        }
    }

    /*=================================弹出框设置============================================================================================*/

    public void initPopupwindow() {
        // 获得布局
        View contentView = LayoutInflater.from(MyBillActivity.this).inflate(R.layout.tools_pop_time_picker, null);
        // Measuring with unspecified specs yields a height before the view is attached; that
        // measured height becomes the popup's height.
        contentView.measure(0, 0);
        add_time_start_lay = (LinearLayout) contentView
                .findViewById(R.id.add_time_start_lay);
        add_time_start_tv = (TextView) contentView
                .findViewById(R.id.add_time_start_tv);
        add_time_end_lay = (LinearLayout) contentView
                .findViewById(R.id.add_time_end_lay);
        add_time_end_tv = (TextView) contentView
                .findViewById(R.id.add_time_end_tv);
        btn_confirm = (Button) contentView.findViewById(R.id.btn_confirm);
        btn_cancle = (Button) contentView.findViewById(R.id.btn_cancle);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                contentView.getMeasuredHeight());
        popupWindow.setTouchable(true);
        // Neither focusable nor outside-touchable, so taps elsewhere do not close it; the filter
        // button, confirm and cancel do.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        /*
		 * 开始日期
		 */
        add_time_start_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                index = 0;
                pvCustomTime.show();
            }
        });
        /*
		 * 结束日期
		 */
        add_time_end_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                index = 1;
                pvCustomTime.show();
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the picker first, so confirm acts only on values already picked.
                if (pvCustomTime != null && pvCustomTime.isShowing()) {
                    pvCustomTime.dismiss();
                }
                if (TextUtils.isEmpty(startTime)) {
                    toast("请选择开始时间");
                    return;
                }
                if (TextUtils.isEmpty(endTime)) {
                    toast("请选择结束时间");
                    return;
                }
                // The counter is bumped before anything else so that responses still pending for
                // the old filter are dropped. The list state is then reset so the new results
                // start from page 1.
                filterCount++;
                beans.clear();
                pageIndex = 1;
                pageFlag = true;
                // Brings the list back in case the previous filter ended on the empty view.
                listView.setVisibility(View.VISIBLE);
                relat_empty.setVisibility(View.GONE);
                getBillData();
                //查询账单金额数据
                getData();
                popupWindow.dismiss();
            }
        });
        btn_cancle.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Clears both labels and stored times but sends no request; the list keeps its
                // last results until the next confirm.
                add_time_start_tv.setText("请选择开始时间");
                add_time_end_tv.setText("请选择结束时间");
                startTime = "";
                endTime = "";
                if (pvCustomTime != null && pvCustomTime.isShowing()) {
                    pvCustomTime.dismiss();
                }
            }
        });
    }

    private void initCustomTimePicker() {
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so the range runs from 1 January 2012 to 31 March 2030;
        // the other fields keep the current time of day.
        startDate.set(2012, 0, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2030, 2, 31);
        pvCustomTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Each branch checks the picked time with Utility.compare, against the current
                // time and against the other field's label text. When compare returns true it
                // shows a toast and resets the label; otherwise it shows the time and stores it.
                if (index == 0) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String DateCurrnet = simpleDateFormat.format(new Date());
                    if (Utility.compare(DateCurrnet, getTime(date))) {
                        toast("开始时间不能大于当前日期");
                        add_time_start_tv.setText("请选择开始时间");
                        return;
                    } else if (Utility.compare(add_time_end_tv.getText().toString().trim(), getTime(date))) {
                        toast("开始时间不能大于结束时间");
                        add_time_start_tv.setText("请选择开始时间");
                        return;
                    } else {
                        add_time_start_tv.setText(getTime(date));
                        // The label keeps the yyyy-MM-dd HH:mm:ss text, while the value sent in
                        // requests is the Utility.getDateTime form of it.
                        startTime = Utility.getDateTime(getTime(date));
                    }
                } else {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String DateCurrnet = simpleDateFormat.format(new Date());
                    if (Utility.compare(DateCurrnet, getTime(date))) {
                        toast("结束时间不能大于当前日期");
                        add_time_end_tv.setText("请选择结束时间");
                        return;
                    }
                    if (Utility.compare(getTime(date), add_time_start_tv
                            .getText().toString().trim())) {
                        add_time_end_tv.setText("请选择结束时间");
                        toast("结束时间不能小于开始时间");
                        return;
                    } else {
                        add_time_end_tv.setText(getTime(date));
                        endTime = Utility.getDateTime(getTime(date));
                    }
                }
            }
        })
                .setDate(selectedDate).setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        TextView tvFinish = (TextView) v.findViewById(R.id.tv_finish);
                        TextView ivCancel = (TextView) v.findViewById(R.id.iv_cancel);

                        tvFinish.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // returnData hands the wheel's current date to the
                                // OnTimeSelectListener above, and the picker is then closed.
                                pvCustomTime.returnData();
                                pvCustomTime.dismiss();
                            }
                        });
                        ivCancel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                pvCustomTime.dismiss();
                            }
                        });
                    }
                }).setContentTextSize(18).setType(new boolean[]{true, true, true, true, true, true})
                .setLabel("年", "月", "日", "时", "分", "秒").setLineSpacingMultiplier(1.2f).setTextXOffset(40, 0, 40, 40, 0, -40)
                .isCenterLabel(false).setDividerColor(0xFF24AD9D).build();

    }

    private String getTime(Date date) {
        // Same pattern as the current-time string in onTimeSelect, so compared strings share one
        // format.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    /**
     * 请求账单列表数据
     */
    private void getBillData() {
        try {
            netWorking = true;
            // Captures the filter generation this request belongs to, for the stale check in the
            // callback.
            final int filter = filterCount;
            RequestBean bean = new RequestBean();
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            // Page, size and both times are sent as GET parameters to "bill".
            map.put("page", pageIndex);
            map.put("size", pageSize);
            map.put("startTime", startTime);
            map.put("endTime", endTime);

            bean.setRequestDataMap(map);
            bean.setContext(this);
            bean.setRequestUrl("bill");
            bean.setNeedEncrypting(false);
            bean.setNeedSetCookie(true);
            bean.setParseClass(BillListParserBean.class);
            bean.setHttpType(ElementComParams.HTTP_TYPE_GET_MARK);
            serverDataManager.getDataFromServerHttpGet(bean, new DataCallback<BillListParserBean>() {
                @Override
                public void processData(int resultCode, BillListParserBean bean, String errorMsg) {
                    // A response from before the latest confirm is dropped. netWorking is left
                    // alone because the newer request has already set it.
                    if (filter != filterCount) {
                        return;
                    }
                    netWorking = false;
                    if (resultCode==200){
                        // A missing or empty page stops paging, and replaces the list with the
                        // empty view when no rows were loaded before.
                        if (bean==null||bean.getBills()==null||bean.getBills().size()<=0){
                            myBillAdapter.notifyDataSetChanged();
                            pageFlag = false;
                            if (beans.size()==0){
                                relat_empty.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }
                        }else {
                            beans.addAll(bean.getBills());
                            myBillAdapter.notifyDataSetChanged();
                            // With pageSize 10, a page of 10 rows keeps paging on and a page of 7
                            // marks the end. A full last page costs one more request, whose empty
                            // result then stops paging.
                            if (bean.getBills().size()==pageSize) {
                                pageFlag = true;
                            } else {
                                pageFlag = false;
                            }
                            // Advances only after rows arrive, so a failed or empty page is not
                            // skipped.
                            pageIndex++;
                            if (beans==null||beans.size()==0){
                                relat_empty.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }
                        }
                    }else {
                        //非200时先交给judgeStatusCode处理，未处理的提示失败
                        if (!Utility.judgeStatusCode(MyBillActivity.this, resultCode, errorMsg)) {
                            toast("请求数据失败");
                        }
                    }
                }
            },false);
        } catch (Exception e) {
            // Cleared here too, so a thrown exception does not leave paging blocked.
            netWorking = false;
            e.printStackTrace();
        }
    }

    /**
     * 查询账单金额数据
     */
    private void getData() {
        try {
            final int filter = filterCount;
            RequestBean bean = new RequestBean();
            LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("startTime", startTime);
            map.put("endTime", endTime);
            bean.setRequestDataMap(map);
            bean.setContext(MyBillActivity.this);
            bean.setRequestUrl("bill/income");
            bean.setNeedEncrypting(false);
            bean.setNeedSetCookie(true);
            bean.setParseClass(BillMainpageParserBean.class);
            bean.setHttpType(ElementComParams.HTTP_TYPE_GET_MARK);
            serverDataManager.getDataFromServerHttpGet(bean, new DataCallback<BillMainpageParserBean>() {
                @Override
                public void processData(int resultCode, BillMainpageParserBean bean, String errorMsg) {
                    if (filter != filterCount) {
                        return;
                    }
                    if (resultCode == 200 && bean != null) {
                        // The first figure combines unpaid and allunpaid, and the total adds all
                        // three; e.g. paid 100, unpaid 20 and allunpaid 5 give 25 and 125 before
                        // Utility.get2Dot formats them.
                        bill_weidaozhang.setText(Utility.get2Dot(bean.getUnpaid()+bean.getAllunpaid()));
                        bill_yidaozhang.setText(Utility.get2Dot(bean.getPaid()));
                        bill_all.setText(Utility.get2Dot((bean.getPaid()+bean.getUnpaid()+bean.getAllunpaid())));
                    } else {
                        //非200时先交给judgeStatusCode处理，未处理的提示失败
                        if (!Utility.judgeStatusCode(MyBillActivity.this, resultCode, errorMsg)) {
                            toast("请求数据失败");
                        }
                    }
                }
            },false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The popup is closed before the activity tears down, so its window is not left attached.
        popupWindow.dismiss();
        super.onDestroy();
    }

    /**
     * 账单列表适配器
     */
    class MyBillAdapter extends BaseAdapter {
        /**
         * One holder field, reassigned on every getView call to the row being bound.
         */
        ViewHolder viewHolder;
        @Override
        public int getCount() {
            // Reads the shared beans list; every change to it is followed by notifyDataSetChanged
            // in this class.
            return beans.size();
        }

        @Override
        public BillListParserBean.BillBrief getItem(int i) {
            return beans.get(i);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A row is inflated only when no recycled view is given; its holder is kept as the
            // view's tag and reused after that.
            if (view == null){
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(MyBillActivity.this).inflate(R.layout.item_bill_detail_list,null);
                view.setTag(viewHolder);
                viewHolder.item_start= (TextView) view.findViewById(R.id.item_start);
                viewHolder.item_end= (TextView) view.findViewById(R.id.item_end);
                viewHolder.item_price= (TextView) view.findViewById(R.id.item_price);
                viewHolder.item_num= (TextView) view.findViewById(R.id.item_num);
                viewHolder.item_time= (TextView) view.findViewById(R.id.item_time);
                viewHolder.img_isPay= (ImageView) view.findViewById(R.id.img_isPay);
            }else {
                viewHolder = (ViewHolder) view.getTag();
            }
            final BillListParserBean.BillBrief item = getItem(i);
            viewHolder.item_start.setText(item.getFromDetail());
            viewHolder.item_end.setText(item.getToDetail());
            viewHolder.item_price.setText("¥"+Utility.get2Dot(item.getAmount().doubleValue()));
            viewHolder.item_num.setText("运单号："+item.getWaybillId());
            // createTime is read by new Date as milliseconds since the epoch, then formatted with
            // Utility.sdf4.
            viewHolder.item_time.setText(Utility.sdf4.format(new Date(item.getCreateTime())));
           // Both branches set the icon, so a recycled row never keeps the previous row's image.
           if (item.isPay()){
               viewHolder.img_isPay.setImageResource(R.mipmap.arrived);
           }else {
               viewHolder.img_isPay.setImageResource(R.mipmap.not_arrived);
           }
            return view;
        }
        class ViewHolder {
            TextView item_start,item_end,item_price,item_num,item_time;
            ImageView img_isPay;
        }
    }
}
