/*
 * Shows orders waiting to be grabbed, one per page in a sliding gallery, and takes the driver from
 * a chosen order through contract signing to grabbing it. doOrderIDs fetches the waiting IDs into
 * orderList, saves IDs not yet stored locally as RecommendVo rows for the logged-in account, and
 * requests their details. resetView then deletes local rows whose IDs are missing from orderList
 * on an IO thread and passes the account's rows, newest first, to the main thread, where they
 * replace vos and redraw the gallery. Selecting a page sets positionFlag and fetches details for a
 * row with no cached JSON. The grab button leads to getSignpage and SignpageActivity; only a
 * RESULT_OK from it starts doOrder, whose success calls finishContract with the waybillId that
 * getSignpage stored, and an EventBus order-change event restarts the whole fetch.
 */
package com.melnotix.mainmodule.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melnotix.mainmodule.BaseApplication;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.fragment.BaseFragment;
import com.melnotix.mainmodule.response.BaseParseBean;
import com.melnotix.mainmodule.response.EventBusBundle;
import com.melnotix.mainmodule.response.EventBusCode;
import com.melnotix.mainmodule.response.OrderDetailParserBean;
import com.melnotix.mainmodule.response.OrderListParserBean;
import com.melnotix.mainmodule.response.PayAccountParserBean;
import com.melnotix.mainmodule.response.RecommendVo;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.utils.ElementUtil;
import com.melnotix.mainmodule.utils.SharePrefUtil;
import com.melnotix.mainmodule.utils.Utility;
import com.melnotix.mainmodule.utils.loggerUtils;
import com.melnotix.mainmodule.wigdet.SlideOnePageGallery;
import com.melnotix.mainmodule.wigdet.dialog.ZHYAlertDialog;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A BaseFragment whose fields hold the selection and the data shared by the network callbacks, the
 * background refresh in resetView and the gallery adapter; those callbacks all run their UI work
 * on the main thread, where vos and positionFlag are read.
 */
public class GrabOrderActivity extends BaseFragment implements View.OnClickListener {
    private FrameLayout LeftLayout;
    private ImageView iv_back;
    private ImageView iv_right, iv_rightTwo;
    private TextView title_text;

    /**
     * One page per entry of vos, drawn by myAdapter; the adapter is attached 300 ms after
     * afterView and again whenever resetView runs with isResume true.
     */
    private SlideOnePageGallery topGallery;
    private TextView homepage_tv_all_num;
    /**
     * Shows the selected page as a 1-based number, while positionFlag keeps the same selection
     * 0-based.
     */
    private TextView homepage_tv_current_num;
    private LinearLayout topPointLayout;
    /**
     * Starts hidden and becomes visible once resetView finds at least one row; it is made
     * unclickable while a detail or grab request for a single row is in flight.
     */
    private Button btn_do_order;
    private BaseApplication app;
    /**
     * 0-based index into vos of the page now shown, written only by onItemSelected; getSignpage,
     * doOrder and the adapter's "more" click all act on vos.get(positionFlag) rather than on a
     * position passed to them.
     */
    private int positionFlag = 0;//当前poistion  tag
    /**
     * Rows of the logged-in account as last loaded by resetView, newest first; the field is
     * replaced only on the main thread, in onSuccess, and its size is the adapter's page count.
     */
    private List<RecommendVo> vos;

    private int height = 0;
    /**
     * Overwritten by every getView call, so it holds the parse of whichever page was bound last,
     * not necessarily the selected one.
     */
    private OrderListParserBean orderListParserBean = null;
    /**
     * IDs from the last successful queue response, each turned into a string; resetView deletes
     * every local row whose objectid is not in this list, so it must be set by doOrderIDs before
     * resetView runs.
     */
    private List<String> orderList;

    /**
     * Set by getSignpage from the selected row's JSON, then used for the signpage URL, passed to
     * SignpageActivity, and read again by finishContract after the grab succeeds.
     */
    private String waybillId;

    public GrabOrderActivity() {

    }

    /**
     * Each call returns a new fragment; nothing is passed in, because all data comes from the
     * server and the local database once afterView runs.
     */
    public static GrabOrderActivity newInstance() {

        return new GrabOrderActivity();
    }

    @Override
    public int viewById() {
        return (R.layout.main_activity_order);
    }

    /**
     * data_lay and empty_lay are shown as alternatives by resetView: the data layout when the
     * account has rows, the empty one otherwise.
     */
    private LinearLayout data_lay;
    private LinearLayout empty_lay;

    @Override
    public void bindView(View view) {

        // Looks up the gallery, counters, grab button and the common title bar views from the
        // inflated layout; showLeftBtn, showRightBtnTwo and setTitle rely on these title views
        // being bound first.
        topGallery = $(view, R.id.home_top_gallery);
        this.homepage_tv_all_num = $(view, R.id.homepage_tv_all_num);
        this.homepage_tv_current_num = $(view, R.id.homepage_tv_current_num);

        this.btn_do_order = $(view, R.id.btn_do_order);
        this.btn_do_order.setOnClickListener(this);
        // Hidden until resetView has rows to show, so there is nothing to grab on an empty screen.
        this.btn_do_order.setVisibility(View.GONE);

        this.data_lay = $(view, R.id.data_lay);
        this.empty_lay = $(view, R.id.empty_lay);

        this.LeftLayout = $(view, R.id.common_title_btn_back);
        this.iv_back = $(view, R.id.iv_title_btn_back);
        this.iv_right = $(view, R.id.common_title_btn_right_iv);
        this.iv_rightTwo = $(view, R.id.common_title_btn_right_iv_two);
        this.title_text = $(view, R.id.common_title_text);

    }

    @Override
    public void afterView() {
        // Registration is paired with the unregister call in onDestroy; order-change events arrive
        // in receiverEventBus on the main thread.
        EventBus.getDefault().register(this);

        // Records true under "first_order_app_key" in shared preferences each time this screen is
        // set up.
        SharePrefUtil.saveBoolean(getActivity(), "first_order_app_key", true);

        // Starts with an empty list, so the adapter attached below reports zero pages until
        // resetView delivers the stored rows.
        vos = new ArrayList<RecommendVo>();
        app = BaseApplication.getInstance();

        topGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The gallery gives a 0-based position; it is shown 1-based and stored back
                // 0-based, e.g. position 2 shows "3" and sets positionFlag to 2.
                position = position + 1;
                Log.d("position" + position, "" + position);
                homepage_tv_current_num.setText(position + "");

                positionFlag = position - 1;
                // Guards the lookup while vos is still empty, since a selection event can fire
                // before any rows are loaded.
                if (vos != null && vos.size() > 0) {
                    RecommendVo vo = vos.get(positionFlag);
                    // Only rows without cached JSON are fetched; that fetch saves the JSON and
                    // calls resetView, which redraws the page with its details.
                    if (Utility.isNull(vo.getJson())) {
                        getOrderInfoNew(vo);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The Handler is created on the thread running afterView, and after 300 ms it attaches the
        // adapter to the gallery; by then vos is at least the empty list set above.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                topGallery.setAdapter(myAdapter);
            }
        }, 300);

        setTitle("抢单");
        // The left icon opens the call dialog in MyPhoneListener, and the second right icon opens
        // the message centre.
        showLeftBtn(R.mipmap.customer, new MyPhoneListener());
        showRightBtnTwo(R.mipmap.message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MessageCenterActivity.class));
            }
        });
        // Starts the first load; the gallery shows rows only after the queue answer comes back and
        // resetView delivers them.
        doOrderIDs();
    }

    /**
     * Shows a confirm dialog and, on confirm, places a call; on Android 6.0 and later it first
     * checks CALL_PHONE at run time and asks for it if missing, while older versions grant the
     * permission at install and call directly.
     */
    public class MyPhoneListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ZHYAlertDialog.show(getActivity(), "", "400-000-0000", "拨打"
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (ContextCompat.checkSelfPermission(getActivity(),
                                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    // The fragment form of requestPermissions routes the answer to
                                    // this fragment's onRequestPermissionsResult, where
                                    // REQUEST_CALL_PHONE_CODE is matched and the call is retried
                                    // if granted.
                                    requestPermissions(
                                            new String[]{Manifest.permission.CALL_PHONE},
                                            REQUEST_CALL_PHONE_CODE);
                                } else {
                                    Utility.callPhone(getActivity(), "");
                                }
                            } else {
                                Utility.callPhone(getActivity(), "");
                            }
                        }
                    }, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Links the CALL_PHONE request in MyPhoneListener to its answer in onRequestPermissionsResult.
     */
    private static final int REQUEST_CALL_PHONE_CODE = 1005;

    /**
     * 转义 SQL 字符串字面量中的单引号
     */
    private static String escapeSql(String value) {
        // Doubles each single quote so that a value can sit inside the '...' literals of the where
        // clauses built below, e.g. O'Neil becomes O''Neil; a null value is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 获取等待抢单的订单ID  "queue/driver/v2"
     */
    public void doOrderIDs() {
        // Fetches the IDs of orders waiting to be grabbed, adds those not yet stored to the local
        // table with a detail request for each, and then refreshes the screen through resetView.
        try {
            RequestBean requestBean = new RequestBean();
            LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
            requestBean.setRequestDataMap(map);
            requestBean.setContext(getActivity());
            requestBean.setRequestUrl("queue/driver/v2");
            requestBean.setNeedEncrypting(false);
            requestBean.setHttpType(ElementComParams.HTTP_TYPE_GET_LINE);

            serverDataManager.getDataFromServerHttpGet(requestBean,
                    new DataCallback<BaseParseBean>() {
                        @Override
                        public void processData(int statusCode, BaseParseBean result, String response) {
                            // On 200 the body is read as a JSON array of order IDs; other codes go
                            // to the error branch below.
                            if (statusCode == 200) {
                                try {
                                    if (Utility.isNotNull(response)) {
                                        JSONArray jsonArray = new JSONArray(response);
                                        // orderList is replaced on every non-empty body, but
                                        // resetView is reached only when the array has items, so
                                        // an empty queue leaves vos and the views as they were.
                                        orderList = new ArrayList<>();
                                        if (jsonArray != null && jsonArray.length() > 0) {
                                            String phone = "";
                                            // With no account, phone stays "" and the query below
                                            // matches rows saved with an empty phone.
                                            if (Utility.getAccountInfo(getActivity()) != null) {
                                                phone = Utility.getAccountInfo(getActivity()).getAccountName();
                                            }
                                            // All stored rows of this account, oldest first; only
                                            // their objectids are used, to tell which queue IDs
                                            // are already known.
                                            List<RecommendVo> nVos = app.db.findAllByWhere(RecommendVo.class, "phone='" + escapeSql(phone) + "'", "time asc");
                                            List<String> dbList = new ArrayList<>();
                                            if (nVos != null && nVos.size() > 0) {
                                                for (int i = 0; i < nVos.size(); i++) {
                                                    dbList.add(nVos.get(i).getObjectid());
                                                }
                                            }
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                // Each element is concatenated with "" so numeric
                                                // and string IDs both compare as strings against the
                                                // stored objectids.
                                                orderList.add(jsonArray.get(i) + "");
                                            }
                                            // IDs in the queue but not stored yet, e.g. queue [a,
                                            // b, c] with stored [b] gives [a, c]; each one gets a
                                            // row stamped with the current time and a detail
                                            // request.
                                            List<String> diff = getDiffrent(orderList, dbList);
                                            if (diff != null && diff.size() > 0) {
                                                for (int i = 0; i < diff.size(); i++) {
                                                    RecommendVo vo = new RecommendVo();
                                                    vo.setObjectid(diff.get(i));
                                                    vo.setTime(System.currentTimeMillis());
                                                    vo.setPhone(Utility.getAccountInfo().getAccountName() + "");
                                                    app.db.save(vo);
                                                    //获取订单详情
                                                    getOrderInfoNew(diff.get(i));
                                                }
                                            }
                                            // Runs without waiting for the detail requests started
                                            // above, so a new row can be delivered before its JSON
                                            // is saved; such a page fetches its details again when
                                            // it is selected.
                                            resetView(false);
                                        }

                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                // When Utility.judgeStatusCode returns false, the raw response
                                // body is shown as a toast.
                                if (!Utility.judgeStatusCode(getActivity(), statusCode, response)) {
                                    toast(response);
                                }
                            }
                        }
                    }, true);
        } catch (Exception e) {
            // Exceptions while building or sending the request are only printed, so the screen
            // keeps its current state.
            e.printStackTrace();
        }
    }

    /**
     * 获取差集
     */
    public List<String> getDiffrent(List<String> orderList, List<String> dbList) {
        // Returns the elements of the first list that are not in the second, in their original
        // order and keeping duplicates; it is used one way for new queue IDs and the other way for
        // stale local rows.
        List<String> diffrence = new ArrayList<>();
        if (dbList == null || dbList.size() == 0) {
            // With nothing to subtract, the caller's own first list is returned rather than a
            // copy; e.g. getDiffrent([a, b], []) is that same [a, b] instance.
            return orderList;
        }
        for (String str : orderList) {
            // contains is a linear scan, so the cost grows with the product of the two list sizes.
            if (!dbList.contains(str)) {
                diffrence.add(str);
            }
        }
        return diffrence;
    }

    /**
     * 同步本地订单数据并刷新界面
     */
    public void resetView(final boolean isResume) {
        // Shows the progress dialog, prunes and reloads the local rows on an IO thread, then
        // updates the views on the main thread; isResume true re-attaches the adapter, which
        // resets the gallery, and false only notifies it of the change.
        showProgressDialog();
        // subscribeOn(Schedulers.io()) runs the database work below off the main thread, and
        // observeOn(mainThread()) brings the result back to it, so vos is replaced only where the
        // adapter reads it.
        Single.create(new SingleOnSubscribe<List<RecommendVo>>() {

            @Override
            public void subscribe(SingleEmitter<List<RecommendVo>> e) throws Exception {
                // A list of its own: the adapter reads the vos field on the main thread, so the
                // field is set only when the result is delivered there.
                List<RecommendVo> vos = GrabOrderActivity.this.vos;
                try {
                    String phone = "";
                    if (Utility.getAccountInfo(getActivity()) != null) {
                        phone = Utility.getAccountInfo(getActivity()).getAccountName();
                    }
                    loggerUtils.I("wshy", "phone : " + phone);
                    // First query, oldest first, used only to collect this account's objectids for
                    // pruning.
                    vos = app.db.findAllByWhere(RecommendVo.class, "phone='" + escapeSql(phone) + "'", "time asc");

                    loggerUtils.I("wshy", "vos : " + vos.size());
                    List<String> dbList = new ArrayList<>();
                    List<String> diff = new ArrayList<>();
                    if (vos != null && vos.size() > 0) {
                        for (int i = 0; i < vos.size(); i++) {
                            dbList.add(vos.get(i).getObjectid());
                        }

                        // Rows whose IDs have left the queue, e.g. stored [a, b, c] with orderList
                        // [b] gives [a, c]; if orderList is empty or null, getDiffrent returns the
                        // whole stored list and every listed row is deleted.
                        diff = getDiffrent(dbList, orderList);
                    }
                    if (diff != null && diff.size() > 0) {
                        //删除本地该删除的数据
                        for (int i = 0; i < diff.size(); i++) {
                            // Deletes by objectid alone, so a matching row saved under another
                            // phone goes as well.
                            app.db.deleteByWhere(RecommendVo.class, "objectid='" + escapeSql(diff.get(i)) + "'");
                        }
                    }
                    //获取数据库最新数据
                    vos = app.db.findAllByWhere(RecommendVo.class, "phone='" + escapeSql(phone) + "'", "time desc");
                    height = topGallery.getHeight();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // Emits even after a caught exception, with whatever vos held at that point: the
                // field's earlier list or the result of the first query.
                e.onSuccess(vos);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<List<RecommendVo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<RecommendVo> vos) {
                        // Closes the dialog opened at the start of resetView; onError does the
                        // same, so the dialog is closed on both outcomes.
                        dismissProgressDialog();
                        // Replacing the field here, on the main thread, keeps getCount and getView
                        // consistent with the list the gallery was last notified about.
                        GrabOrderActivity.this.vos = vos;
                        if (vos != null && vos.size() > 0) {
                            btn_do_order.setVisibility(View.VISIBLE);
                            data_lay.setVisibility(View.VISIBLE);
                            // The total page count; the current-page number is set separately by
                            // onItemSelected.
                            homepage_tv_all_num.setText(vos.size() + "");
                            empty_lay.setVisibility(View.GONE);
                            height = topGallery.getHeight();
                            if (isResume) {
                                topGallery.setAdapter(myAdapter);
                            } else {
                                myAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // With no rows, the data layout is swapped for the empty layout.
                            data_lay.setVisibility(View.GONE);
                            empty_lay.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the dialog is closed; vos and the views keep their
                        // previous state.
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * Used when a selected page has no cached JSON. The button stays unclickable until the
     * response arrives, whatever it is. On 200, an empty body means the order is gone and its row
     * is deleted. Otherwise, a parsed result with a logged-in account caches the JSON.
     */
    public void getOrderInfoNew(final RecommendVo recommendVo) {
        try {
            btn_do_order.setClickable(false);
            RequestBean requestBean = new RequestBean();
            LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
            // The row's objectid is sent as the order id; the same row object is updated or
            // deleted in the callback.
            map.put("id", recommendVo.getObjectid());
            requestBean.setRequestDataMap(map);
            requestBean.setContext(getActivity());
            requestBean.setRequestUrl("order/offer");
            requestBean.setParseClass(OrderDetailParserBean.class);
            requestBean.setNeedEncrypting(false);
            requestBean.setHttpType(ElementComParams.HTTP_TYPE_GET_LINE);

            serverDataManager.getDataFromServerHttpGet(requestBean,
                    new DataCallback<OrderDetailParserBean>() {
                        @Override
                        public void processData(int statusCode, OrderDetailParserBean result, String response) {
                            btn_do_order.setClickable(true);
                            if (statusCode == 200) {
                                if (Utility.isNull(response)) {//返回为空时从本地删除该订单
                                    // Deletes the very row object that was passed in, and
                                    // resetView then reloads the list without it.
                                    app.db.delete(recommendVo);
                                    resetView(false);
                                } else {
                                    if (Utility.isNotNull(response) && result != null
                                            && Utility.getAccountInfo(getActivity()) != null
                                            && !"".equals(Utility.getAccountInfo(getActivity()).getAccountName() + "")) {
                                        if (recommendVo != null) {
                                            recommendVo.setJson(response);
                                            // Saves the JSON on the row so later selections skip
                                            // the request; resetView reloads the rows so vos holds
                                            // the updated data.
                                            app.db.update(recommendVo);
                                        }
                                        resetView(false);
                                    }
                                }
                            } else {
                                // The return value of judgeStatusCode is ignored here, so no extra
                                // toast is shown for other codes.
                                Utility.judgeStatusCode(getActivity(), statusCode, response);
                            }
                        }
                    }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the fragment, so both the delayed setAdapter in afterView and resetView act on
     * the same adapter instance.
     */
    MyAdapter myAdapter = new MyAdapter();

    /**
     * Fetches details for an ID just saved by doOrderIDs; on an empty 200 body it deletes the row
     * and refreshes, and otherwise stores the JSON on the matching row without calling resetView.
     */
    public void getOrderInfoNew(final String id) {
        try {
            RequestBean requestBean = new RequestBean();
            LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("id", id);
            requestBean.setRequestDataMap(map);
            requestBean.setContext(getActivity());
            requestBean.setRequestUrl("order/offer");
            requestBean.setParseClass(OrderDetailParserBean.class);
            requestBean.setNeedEncrypting(false);
            requestBean.setHttpType(ElementComParams.HTTP_TYPE_GET_LINE);

            serverDataManager.getDataFromServerHttpGet(requestBean,
                    new DataCallback<OrderDetailParserBean>() {
                        @Override
                        public void processData(int statusCode, OrderDetailParserBean result, String response) {
                            if (statusCode == 200) {
                                if (Utility.isNull(response)) {//返回为空时从本地删除该订单
                                    app.db.deleteByWhere(RecommendVo.class, "objectid='" + escapeSql(id) + "'");
                                    resetView(false);
                                    // The button is made clickable again after the deletion, as
                                    // the other overload does in its callback.
                                    btn_do_order.setClickable(true);
                                } else {
                                    if (result != null
                                            && Utility.getAccountInfo(getActivity()) != null
                                            && !"".equals(Utility.getAccountInfo(getActivity()).getAccountName() + "")) {
                                        String phone = Utility.getAccountInfo(getActivity()).getAccountName();
                                        // Finds the row by both phone and objectid, and only the
                                        // first match receives the JSON.
                                        List<RecommendVo> Vos = app.db.findAllByWhere(RecommendVo.class, "phone='" + escapeSql(phone) + "' and objectid='" + escapeSql(id) + "'");
                                        loggerUtils.I("wshy", "MyApplication  vos : " + Vos);
                                        // When no stored row matches, the details are not saved
                                        // anywhere.
                                        if (Vos != null && Vos.size() > 0) {
                                            RecommendVo vo = Vos.get(0);
                                            vo.setJson(response);
                                            app.db.update(vo);
                                        }
                                    }
                                }
                            } else {
                                // When judgeStatusCode returns false, a generic failure toast is
                                // shown instead of the response body.
                                if (!Utility.judgeStatusCode(getActivity(), statusCode, response)) {
                                    toast("获取订单信息失败");
                                }
                            }
                        }
                    }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {

        // The grab button only opens the contract dialog; confirming calls getSignpage, and the
        // grab request itself is sent later from onActivityResult.
        switch (v.getId()) {
            case R.id.btn_do_order:
                ZHYAlertDialog.show(getActivity(), "", "为保障您的合法权益，请您先与平台签订运输合同，合同签署成功后，即可成功抢单。"
                        , "签约运输合同", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                //  去合同页面
                                getSignpage();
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
     * 判断用户是否绑定过银行卡
     */
    private void getIfBindCard() {
        // Asks for the user's pay account; a non-empty 200 body shows the same contract dialog as
        // the grab button, and an empty one shows a bind-card prompt whose two buttons both just
        // dismiss it.
        try {
            RequestBean requestBean = new RequestBean();
            LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
            requestBean.setRequestDataMap(map);
            requestBean.setContext(getActivity());
            requestBean.setRequestUrl("profile/payAccount");
            requestBean.setNeedEncrypting(false);
            // Unlike the other requests here, this one sets the cookie flag and uses
            // HTTP_TYPE_GET_MARK.
            requestBean.setNeedSetCookie(true);
            requestBean.setParseClass(PayAccountParserBean.class);
            requestBean.setHttpType(ElementComParams.HTTP_TYPE_GET_MARK);

            serverDataManager.getDataFromServerHttpGet(requestBean,
                    new DataCallback<PayAccountParserBean>() {
                        @Override
                        public void processData(int statusCode, PayAccountParserBean payAccountParserBean, String response) {
                            if (statusCode == 200) {
                                if (Utility.isNotNull(response)) {
                                    // 已绑定收款账户
                                    ZHYAlertDialog.show(getActivity(), "", "为保障您的合法权益，请您先与平台签订运输合同，合同签署成功后，即可成功抢单。"
                                            , "签约运输合同", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    //  去合同页面
                                                    getSignpage();
                                                }
                                            }, "取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                } else {
                                    ZHYAlertDialog.show(getActivity(), "", "您还没有绑定银行卡，请绑定"
                                            , "确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }, "取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                }
                            } else {
                                // When judgeStatusCode returns false, a generic failure toast is
                                // shown.
                                if (!Utility.judgeStatusCode(getActivity(), statusCode, response)) {
                                    toast("请求数据失败");
                                }
                            }
                        }
                    }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * waybillId comes from the selected order's cached JSON. When that row has no JSON yet, its
     * details are fetched as paging to it does, and no contract is asked for. The same field is
     * reused by finishContract after the order is grabbed.
     */
    private void getSignpage() {
        if (this.vos != null && this.vos.size() > 0) {
            if(!TextUtils.isEmpty(vos.get(positionFlag).getJson())){
                // The cached detail JSON is parsed as OrderListParserBean, the same type the
                // adapter binds, and only its waybill id is kept.
                OrderListParserBean orderListParserBean = new Gson().fromJson(vos.get(positionFlag).getJson(), OrderListParserBean.class);
                waybillId = orderListParserBean.getWayBillId();
            } else {
                getOrderInfoNew(vos.get(positionFlag));
                return;
            }
        }
        try {
            RequestBean requestBean = new RequestBean();
            requestBean.setContext(getActivity());
            // The waybill id goes into the URL path, and the POST is sent with no data map.
            requestBean.setRequestUrl("ssq/" + waybillId + "/signpage");
            requestBean.setNeedEncrypting(false);
            requestBean.setHttpType(ElementComParams.HTTP_TYPE_POST_JSON);

            serverDataManager.getDataFromServer(requestBean,
                    new DataCallback<String>() {
                        @Override
                        public void processData(int code, String result, String response) {
                            if (code == 200) {
                                try {
                                    if (response != null && response.length() > 0) {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // Success needs errNo 0 and a "data" object carrying
                                        // shortUrl; request code 0 is what onActivityResult
                                        // matches before it starts doOrder.
                                        if (jsonObject.getInt("errNo") == 0) {
                                            JSONObject object = jsonObject.getJSONObject("data");
                                            // getJSONObject throws when "data" is missing or is
                                            // not an object, so that case reaches the catch below
                                            // and shows the same toast.
                                            if (object != null) {
                                                String url = object.getString("shortUrl");
                                                startActivityForResult(new Intent(getActivity(), SignpageActivity.class).putExtra("waybillId", waybillId).putExtra("signpageUrl", url), 0);
                                            } else {
                                                // Every failure path here shows the same message, so
                                                // the toast alone does not tell which check failed.
                                                toast("后台业务问题，请联系管理员");
                                            }
                                        } else {
                                            toast("后台业务问题，请联系管理员");
                                        }
                                    } else {
                                        toast("后台业务问题，请联系管理员");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    toast("后台业务问题，请联系管理员");
                                }
                            } else {
                                toast("后台业务问题，请联系管理员");
                            }
                        }
                    }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 抢单
     */
    public void doOrder() {
        try {
            // Disabled before the request and enabled again first thing in the callback, whatever
            // the status code.
            btn_do_order.setClickable(false);
            // The order grabbed, kept for the answer: paging or a refresh may change the selection.
            final RecommendVo r_Vo = vos.get(positionFlag);
            RequestBean requestBean = new RequestBean();
            LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
            // The grab request sends the row's objectid as waybillOfferId.
            map.put("waybillOfferId", r_Vo.getObjectid());
            requestBean.setRequestDataMap(map);
            requestBean.setContext(getActivity());
            requestBean.setRequestUrl("order/v2");
            requestBean.setNeedEncrypting(false);
            requestBean.setHttpType(ElementComParams.HTTP_TYPE_POST_JSON);

            serverDataManager.getDataFromServer(requestBean,
                    new DataCallback<BaseParseBean>() {
                        @Override
                        public void processData(int statusCode, BaseParseBean baseParseBean, String response) {
                            btn_do_order.setClickable(true);
                            if (statusCode == 200) {
                                // A 200 with an empty body only re-enables the button; the row
                                // stays and no contract is finished.
                                if (Utility.isNotNull(response)) {
                                    toast("恭喜您接单");
                                    // The grabbed row is removed locally, the list refreshed, and
                                    // the contract finished with the waybillId set by getSignpage.
                                    app.db.delete(r_Vo);
                                    resetView(false);
                                    finishContract();
                                }
                            } else if (statusCode == 308) {
                                /*
                                 * 308 提示后台消息并移除本地订单
                                 */
                                toast(response);
                                // For 308 the server's message is shown and the row is dropped,
                                // since that order can no longer be grabbed here.
                                app.db.delete(r_Vo);
                                resetView(false);
                            } else if (statusCode == 412) {
                                /*
                                 * 412 未绑定银行卡
                                 */
                                toast("您还没绑定银行卡！");
                            } else {
                                // Other codes are passed to judgeStatusCode and the row is kept.
                                Utility.judgeStatusCode(getActivity(), statusCode, response);
                            }
                        }
                    }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the finish-contract request for waybillId; only a 200 whose body is exactly "success"
     * opens MyOrderActivity, and any other answer shows a save-failed toast.
     */
    private void finishContract() {
        try {
            RequestBean requestBean = new RequestBean();
            requestBean.setContext(getActivity());
            requestBean.setRequestUrl("ssq/finish/contract/" + waybillId);
            requestBean.setNeedEncrypting(false);
            requestBean.setHttpType(ElementComParams.HTTP_TYPE_POST_JSON);

            serverDataManager.getDataFromServer(requestBean,
                    new DataCallback<String>() {
                        @Override
                        public void processData(int statusCode, String result, String response) {
                            if (statusCode == 200 && response.equals("success")) {
                                startActivity(new Intent(getActivity(),
                                        MyOrderActivity.class));
                            } else {
                                toast("合同保存失败");
                            }
                        }
                    }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the icon on the image, but puts the listener and visibility on the whole frame around
     * it, so the larger area takes the tap.
     */
    public void showLeftBtn(int resID, View.OnClickListener listener) {
        iv_back.setImageResource(resID);
        LeftLayout.setOnClickListener(listener);
        LeftLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Here the listener and visibility go on the image itself rather than on a surrounding layout.
     */
    public void showRightBtn(int resID, View.OnClickListener listener) {
        iv_right.setImageResource(resID);
        iv_right.setOnClickListener(listener);
        iv_right.setVisibility(View.VISIBLE);
    }

    /**
     * Same as showRightBtn, for the second right-hand icon; afterView uses it for the message
     * centre.
     */
    public void showRightBtnTwo(int resID, View.OnClickListener listener) {
        iv_rightTwo.setImageResource(resID);
        iv_rightTwo.setOnClickListener(listener);
        iv_rightTwo.setVisibility(View.VISIBLE);
    }

    /**
     * Writes to the shared title bar view, so bindView must have run first.
     */
    public void setTitle(String title) {
        title_text.setText(title);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALL_PHONE_CODE:
                // An empty grantResults array, as when the request is cancelled, takes the denial
                // branch and shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Utility.callPhone(getActivity(), "");
                } else {
                    toast("请同意打电话权限");
                }
                break;

        }

        // The superclass is called after the call-permission case has been handled, for every
        // request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle eventBusBundle) {
        // An order-change event starts a new doOrderIDs, which stores new IDs, and its resetView
        // removes IDs that left the queue.
        if (eventBusBundle.getCode() == EventBusCode.getInstance().Order_Change_Code) {
            /**
             * 数据改变  重新获取
             */
            doOrderIDs();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 comes from getSignpage; only RESULT_OK grabs, and it grabs the row at
        // positionFlag as it stands when the result arrives.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // 合同成功后执行抢单
            doOrder();
        }
    }

    @Override
    public void onDestroy() {
        // Matches the register in afterView, so no more events reach this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Draws one gallery page per entry of vos, always reading the field, so it shows whatever list
     * resetView last set on the main thread.
     */
    class MyAdapter extends BaseAdapter implements View.OnClickListener {
        /**
         * Holds the holder of the most recent getView call; each call sets it before use.
         */
        ViewHolder viewHolder;

        @Override
        public int getCount() {
            return vos.size();
        }

        @Override
        public Object getItem(int position) {
            // Selection is handled by position alone, so no item object or id is supplied.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view and holder are made only when the gallery has no view to recycle;
            // otherwise the holder is taken back from the view's tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_homepage, null);
                viewHolder.item_homepage_tv_from_city = (TextView) convertView
                        .findViewById(R.id.item_homepage_tv_from_city);
                viewHolder.item_homepage_tv_to_city = (TextView) convertView
                        .findViewById(R.id.item_homepage_tv_to_city);
                viewHolder.item_homepage_tv_price = (TextView) convertView
                        .findViewById(R.id.item_homepage_tv_price);
                viewHolder.item_homepage_tv_huowu = (TextView) convertView
                        .findViewById(R.id.item_homepage_tv_huowu);
                viewHolder.item_homepage_tv_weight = (TextView) convertView
                        .findViewById(R.id.item_homepage_tv_weight);
                viewHolder.item_homepage_tv_fahuo = (TextView) convertView.findViewById(R.id.item_homepage_tv_fahuo);
                viewHolder.item_homepage_tv_jiaohuo = (TextView) convertView.findViewById(R.id.item_homepage_tv_jiaohuo);
                viewHolder.viewMore = (LinearLayout) convertView.findViewById(R.id.viewMore);
                viewHolder.grally_lay = (RelativeLayout) convertView.findViewById(R.id.grally_lay);
                viewHolder.order_img_isspecific = (ImageView) convertView.findViewById(R.id.order_img_isspecific);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The JSON is parsed on every bind; for a row without JSON the parse yields null, the
            // block below is skipped, and a recycled view keeps the text it already had.
            orderListParserBean = new Gson().fromJson(vos.get(position).getJson(), OrderListParserBean.class);
            if (orderListParserBean != null) {
                try {
                    // Pickup and delivery times are epoch milliseconds formatted with
                    // Utility.sdf2; a failure here is caught so the other fields are still bound.
                    viewHolder.item_homepage_tv_fahuo.setText(Utility.sdf2.format(new Date(orderListParserBean.getExpectedPickupTime())));
                    viewHolder.item_homepage_tv_jiaohuo.setText(Utility.sdf2.format(new Date(orderListParserBean.getExpectedDeliveryTime())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The "more" click is handled by this adapter and uses positionFlag, the selected
                // page, rather than the position being bound.
                viewHolder.viewMore.setOnClickListener(this);
                viewHolder.item_homepage_tv_from_city.setText(Utility.getCity(getActivity(), orderListParserBean.getFromAreaCode()));
                viewHolder.item_homepage_tv_to_city.setText(Utility.getCity(getActivity(), orderListParserBean.getToAreaCode()));
                viewHolder.item_homepage_tv_price.setText(orderListParserBean.getPrice() + "");
                if (orderListParserBean.getCargoName() != null) {
                    // A cargo name containing a comma, such as "coal,steel", is shown as one
                    // multi-cargo label instead of the list.
                    viewHolder.item_homepage_tv_huowu.setText(orderListParserBean.getCargoName().contains(",") ? "多样货" : orderListParserBean.getCargoName());
                }
                // The weight is shown with a "t" suffix, e.g. 12.5 shows as "12.5t".
                viewHolder.item_homepage_tv_weight.setText(orderListParserBean.getWeight() + "t");

                // isSpecific chooses which of the two order icons is drawn.
                if (orderListParserBean.isSpecific()) {
                    viewHolder.order_img_isspecific.setImageResource(R.mipmap.icon_order_dx);
                } else {
                    viewHolder.order_img_isspecific.setImageResource(R.mipmap.icon_order_tj);
                }

            }
            // The page is 85 percent of the screen wide and -1 (MATCH_PARENT) tall, e.g. a 1080 px
            // wide screen gives 918 px.
            viewHolder.grally_lay.setLayoutParams(new RelativeLayout.LayoutParams((int) (ElementUtil.getScreenWidth(getActivity()) * 0.85), -1));
            return convertView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.viewMore:
                    // Opens OrderDetailActivity with the selected row's waybill id, from set to 1
                    // and the parsed bean; the JSON is parsed once for each extra.
                    startActivity(new Intent(getActivity(), OrderDetailActivity.class).putExtra(
                            "id", new Gson().fromJson(vos.get(positionFlag).getJson(), OrderListParserBean.class).getWayBillId())
                            .putExtra("from", 1).putExtra("bean", new Gson().fromJson(vos.get(positionFlag).getJson(), OrderListParserBean.class)));
                    break;
            }
        }

        /**
         * Caches the views found in item_homepage so that a recycled page skips the findViewById
         * lookups.
         */
        class ViewHolder {
            RelativeLayout grally_lay;
            TextView item_homepage_tv_from_city;
            TextView item_homepage_tv_from_address;
            TextView item_homepage_tv_to_city;
            TextView item_homepage_tv_to_address;
            TextView item_homepage_tv_huowu;
            TextView item_homepage_tv_price;
            TextView item_homepage_tv_weight;
            TextView item_homepage_tv_fahuo;
            TextView item_homepage_tv_jiaohuo;
            TextView item_homepage_desc;
            ImageView order_img_isspecific;
            LinearLayout viewMore;
        }
    }
}
