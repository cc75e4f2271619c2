/*
 * Shows the details of one transport order and lets the user act on it. With from == 1 the page is
 * filled at once from the list item passed in the "bean" extra. Otherwise a GET to order/<id>
 * fills the fields and a five-step progress tracker chosen by order state, and keeps bean_content,
 * waybillId and the static shipment list for later taps. Taps open the map, fee, signing and
 * contract-preview screens, or dial a contact after the CALL_PHONE permission, where the request
 * code tells the permission callback which number to dial. A receiver registered in initData and
 * unregistered in onDestroy reloads the page when a push for the same order id arrives.
 */
package com.melnotix.mainmodule.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.response.OrderDetailNewParserBean;
import com.melnotix.mainmodule.response.OrderListParserBean;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.response.ShipmentsBean;
import com.melnotix.mainmodule.response.TransportOrderBean;
import com.melnotix.mainmodule.utils.Utility;
import com.melnotix.mainmodule.wigdet.dialog.ZHYAlertDialog;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so one onClick method handles every detail-row tap by
 * checking the view id.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener{
    //订单编号
    private String order_id = "";
    private TextView tv_daifache;
    private String data_str;
    private ImageView iv_1;
    private ImageView iv_2;
    private TextView circle_1;
    private TextView circle_2;
    private TextView circle_3;
    private TextView circle_4;
    private TextView circle_5;
    private ImageView iv_3;
    private TextView tv_daiqian;
    private TextView tv_tuzhon;
    private ImageView iv_4;
    private TextView tv_qianshou;
    private LinearLayout empty_data;
    private ScrollView convert_view;
    private Button order_do_lay;//签收
    private RelativeLayout order_fee; //额外费用
    private RelativeLayout order_start; //起始地
    private RelativeLayout order_destination; //目的地
    private TextView tv_jiedan; //接单
    private RelativeLayout order_Loading_phone; //装货人手机
    private RelativeLayout order_Receipt_phone; //收获人手机
    private RelativeLayout order_goods; //货物信息
    private RelativeLayout order_contract; //合同
    private TextView order_detail_huowu; //货物
    private TextView order_detail_weight; //重量
    private TextView order_detail_tiji; //体积
    private TextView tv_order_number;
    private RelativeLayout order_shouhuo_time; //收货时间
    private RelativeLayout order_zhuanghuo_time; //装货时间
    private TextView order_detail_start_address; //起始地
    private TextView order_detail_end_address; //目的地
    private TextView order_detail_zhuanghuoren; //装货人
    private TextView order_detail_zhuanghuophone; //装货人手机
    private TextView order_detail_zhuanghuotime; //装货时间
    private TextView tv_zhuanghuo_time; //装货时间
    private TextView tv_shouhuo_time; //收货时间
    private TextView order_detail_shouhuoren; //收货人
    private TextView order_detail_shouhuo_phone; //收货人手机
    private TextView order_detail_jiaohuoshijain; //交货时间
    private TextView order_detail_price; //运费
    private TextView order_detail_jiesuan; //结算方式
    private TextView order_detail_remark; //备注
    private LinearLayout hidview;
    /**
     * A value of 1 means the screen was opened with a list item in the "bean" extra and is filled
     * without a server call; any other value, default 0, loads the order from the server.
     */
    private int from = 0; //从哪里请求
    /**
     * Three distinct request codes let onRequestPermissionsResult tell which dial action asked for
     * CALL_PHONE: 1024 is the toolbar number, 1026 the consignee and 1028 the consigner.
     */
    private static final int REQUEST_CALL_PHONE_CODE=1024;
    private static final int REQUEST_SHOUHUO_PHONE_CODE=1026;
    private static final int REQUEST_ZHUANGHUO_PHONE_CODE=1028;

    /**
     * Set from the "bean" extra and read only on the from == 1 path.
     */
    private OrderListParserBean orderListParserBean = null;
    /**
     * The transport order from the last successful fetch; it stays null until then and in from ==
     * 1 mode, which is why the map, phone and goods taps test it first.
     */
    private TransportOrderBean bean_content;
    /**
     * Shipments of the last fetched order, kept static so the value outlives this instance; the
     * goods row only opens its list when this is non-empty.
     */
    public static List<ShipmentsBean> static_beans;
    /**
     * Broadcast action that, together with an "id" extra, asks an open detail screen to reload.
     */
    public static final String ACTION_PUSH = "com.melnotix.mainmodule.activity.OrderDetailActivity.push";
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads only for the order shown here; pushes carrying any other id are ignored.
            if (ACTION_PUSH.equals(intent.getAction())&& order_id.equals(intent.getStringExtra("id"))){
                getData();
            }
        }
    };
    /**
     * Waybill id taken from the fetched waybill offer and used as the path tail of the contract
     * preview request; it is null until a fetch succeeds or when the offer is absent.
     */
    private String waybillId;
    @Override
    public int viewById() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void initView() {
        // Extras used here: "id" is the order number used in URLs and in push matching, "from"
        // selects the mode, and "bean" is the list item for from == 1.
        order_id = getIntent().getStringExtra("id");
        from = getIntent().getIntExtra("from",0);
        orderListParserBean = (OrderListParserBean) getIntent().getSerializableExtra("bean");

        convert_view = (ScrollView)$(R.id.convert_view);
        // Kept hidden until content is filled, so half-populated fields are never on screen;
        // initScrollView or the list-mode branch makes it visible.
        convert_view.setVisibility(View.GONE);
        order_detail_huowu = (TextView) $(R.id.tv_goods);
        order_detail_weight = (TextView)$(R.id.tv_weight);
        order_detail_tiji = (TextView) $(R.id.tv_tiji);
        order_detail_start_address = (TextView) $(R.id.order_detail_start_address);
        order_detail_end_address = (TextView) $(R.id.order_detail_end_address);
        order_detail_zhuanghuoren = (TextView)$(R.id.tv_Loading);
        order_detail_zhuanghuophone = (TextView)$(R.id.order_detail_zhuanghuophone);
        order_Loading_phone = (RelativeLayout) $(R.id.order_Loading_phone);
        order_Receipt_phone = (RelativeLayout) $(R.id.order_Receipt_phone);
        order_goods = (RelativeLayout) $(R.id.order_goods);
        order_detail_zhuanghuotime =(TextView)$(R.id.tv_Loading_time);
        order_detail_shouhuoren = (TextView) $(R.id.tv_Receipt);
        order_detail_shouhuo_phone = (TextView) $(R.id.order_detail_shouhuophone);
        order_detail_jiaohuoshijain = (TextView)$(R.id.tv_Receipt_time);
        order_detail_price = (TextView)$(R.id.tv_freight);
        order_detail_jiesuan = (TextView)$(R.id.tv_settle);
        order_detail_remark = (TextView) $(R.id.tv_beizhu);
        circle_1 = (TextView) $(R.id.circle_1);
        circle_2 = (TextView) $(R.id.circle_2);
        circle_3 = (TextView) $(R.id.circle_3);
        circle_4 = (TextView) $(R.id.circle_4);
        circle_5 = (TextView) $(R.id.circle_5);
        tv_jiedan = (TextView) $(R.id.tv_jiedan);
        tv_daifache = (TextView) $(R.id.tv_daifache);
        tv_tuzhon = (TextView) $(R.id.tv_tuzhon);
        tv_daiqian = (TextView) $(R.id.tv_daiqian);
        tv_qianshou = (TextView) $(R.id.tv_qianshou);
        iv_1 = (ImageView) $(R.id.iv_1);
        iv_2 = (ImageView) $(R.id.iv_2);
        iv_3 = (ImageView) $(R.id.iv_3);
        iv_4 = (ImageView) $(R.id.iv_4);
        order_fee = (RelativeLayout) $(R.id.order_fee);
        order_do_lay = (Button) $(R.id.order_do_lay);
        order_start = (RelativeLayout) $(R.id.order_start);
        order_destination = (RelativeLayout) $(R.id.order_destination);
        tv_order_number = (TextView) $(R.id.tv_order_number);
        order_contract = (RelativeLayout) $(R.id.order_contract);
        empty_data = (LinearLayout) $(R.id.empty_data);
        hidview = (LinearLayout)$(R.id.hidview);
        order_shouhuo_time = (RelativeLayout) $(R.id.order_shouhuo_time);
        order_zhuanghuo_time = (RelativeLayout) $(R.id.order_zhuanghuo_time);
        tv_zhuanghuo_time = (TextView) $(R.id.tv_zhuanghuo_time);
        tv_shouhuo_time = (TextView) $(R.id.tv_shouhuo_time);

    }

    @Override
    protected void initData() {
        setTitle("货单详情");
        // Registered here and unregistered in onDestroy; these two calls must stay paired.
        registerReceiver();
        initListener();
        // In list mode the cached bean fills the page at once and the two time rows are shown.
        // Otherwise the time rows are hidden and the page waits for getData, which reveals the
        // content later.
        if (from == 1){
            convert_view.setVisibility(View.VISIBLE);
            order_shouhuo_time.setVisibility(View.VISIBLE);
            order_zhuanghuo_time.setVisibility(View.VISIBLE);
            hidview.setVisibility(View.GONE);
            initrefreshView(orderListParserBean);
        }else {
            order_shouhuo_time.setVisibility(View.GONE);
            order_zhuanghuo_time.setVisibility(View.GONE);
            getData();

        }
        showBackBtn();
        // The toolbar's right button dials the service line through MyPhoneListener.
        showRightBtn(R.mipmap.customer, new MyPhoneListener());
    }

    /**
     * Wires the clickable rows to onClick; order_detail_huowu gets its listener later, in
     * initScrollView, and only when shipments exist.
     */
    public void initListener() {
        order_fee.setOnClickListener(this);
        order_start.setOnClickListener(this);
        order_destination.setOnClickListener(this);
        order_Loading_phone.setOnClickListener(this);
        order_Receipt_phone.setOnClickListener(this);
        order_goods.setOnClickListener(this);
        order_do_lay.setOnClickListener(this);
        order_contract.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.order_fee) { //额外费用
                // The fee screen needs only the order id, so it opens before details load and in
                // list mode too.
                Intent intent = new Intent(this,AdditionalFeeActivity.class).putExtra("id",order_id);
                startActivity(intent);
        } else if (id == R.id.order_start) { //地址坐标
                // A latitude of 0 is treated as "no coordinates", so the map opens only with a
                // recorded point; otherwise a toast says the shipper gave no detailed loading
                // address.
                if (bean_content != null && bean_content.getFromP()!=null && bean_content.getFromP().getLat() !=0){
                    Intent intent1 = new Intent(this,MapViewActivity.class).putExtra("lat",bean_content.getFromP().getLat()).
                            putExtra("lng",bean_content.getFromP().getLng()).putExtra("name",bean_content.getFromDetail());
                    startActivity(intent1);
                }else {
                    toast("货主未填写详细装货地址");
                }
        } else if (id == R.id.order_destination) { //地址坐标
                // Same rule for the delivery point, with its own toast for a missing delivery
                // address.
                if (bean_content != null && bean_content.getToP() !=null && bean_content.getToP().getLat() !=0){
                    Intent intent2 = new Intent(this,MapViewActivity.class).putExtra("lat",bean_content.getToP().getLat()).
                            putExtra("lng",bean_content.getToP().getLng()).putExtra("name",bean_content.getToDetail());
                    startActivity(intent2);
                }else {
                    toast("货主未填写详细收货地址");
                }
        } else if (id == R.id.order_Loading_phone) { //装货人手机号
                // Shows a toast and stops when bean_content is null or the consigner phone is
                // empty. For example, with data loaded but phone "" the left side is true, and
                // before loading the right side is true, so the dialog below never reads a null
                // bean.
                if (bean_content != null && Utility.isNull(bean_content.getConsignerPhone()) || bean_content==null){
                    toast("电话格式不正确");
                    return;
                }
                ZHYAlertDialog.show(this, "", bean_content.getConsignerPhone(), "拨打",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // On API 23 and up CALL_PHONE is a runtime permission. If it is
                                // not granted, the request is made with
                                // REQUEST_ZHUANGHUO_PHONE_CODE and the call is placed from
                                // onRequestPermissionsResult; older versions dial directly.
                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                                    if (ContextCompat.checkSelfPermission(OrderDetailActivity.this,android.Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED){
                                        ActivityCompat.requestPermissions(OrderDetailActivity.this,new String[]{android.Manifest.permission.CALL_PHONE},REQUEST_ZHUANGHUO_PHONE_CODE);
                                    }else {
                                        Utility.callPhone(OrderDetailActivity.this,bean_content.getConsignerPhone());
                                    }
                                }else {
                                    Utility.callPhone(OrderDetailActivity.this,bean_content.getConsignerPhone());
                                }
                            }
                        }, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        } else if (id == R.id.order_Receipt_phone) { //收货人手机号
                // Same guard as the consigner row, applied to the consignee phone.
                if (bean_content != null && Utility.isNull(bean_content.getConsigneePhone()) || bean_content==null){
                    toast("电话格式不正确");
                    return;
                }
                ZHYAlertDialog.show(this, "", bean_content.getConsigneePhone(), "拨打",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                                    if (ContextCompat.checkSelfPermission(OrderDetailActivity.this,android.Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED){
                                        // Uses REQUEST_SHOUHUO_PHONE_CODE so the permission
                                        // callback dials the consignee and not the consigner.
                                        ActivityCompat.requestPermissions(OrderDetailActivity.this,new String[]{android.Manifest.permission.CALL_PHONE},REQUEST_SHOUHUO_PHONE_CODE);
                                    }else {
                                        Utility.callPhone(OrderDetailActivity.this,bean_content.getConsigneePhone());
                                    }
                                }else {
                                    Utility.callPhone(OrderDetailActivity.this,bean_content.getConsigneePhone());
                                }

                            }
                        }, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        } else if (id == R.id.order_do_lay) { //签收
                Intent intent_order = new Intent(this,OrderSigningActivity.class).putExtra("id",order_id);
                // Request code 200 is matched in onActivityResult, which closes this screen after
                // a successful signing.
                startActivityForResult(intent_order,200);
        } else if (id == R.id.order_contract) { //合同预览
                // Relies on waybillId having been set by an earlier successful getData.
                getPreview();
        } else if (id == R.id.order_goods) {
                // In the from == 1 mode bean_content is never set, so nothing opens here.
                if (from == 1) return;
                // Opens the goods list only when data is loaded and there is at least one
                // shipment. Weight and volume go through extras; static_beans is not put in the
                // intent.
                if (bean_content != null && static_beans != null && static_beans.size()>0){
                    Intent intent3 = new Intent(this,OrderNameDetailListActivity.class).putExtra("weight",bean_content.getWeight()).putExtra("volume",bean_content.getVolume());
                    startActivity(intent3);
                }
        }
    }

    /**
     * Listens for ACTION_PUSH so that pushes about this order trigger a reload while the screen is
     * open.
     */
    public void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PUSH);
        registerReceiver(myReceiver,filter);
    }

    /**
     * Builds a GET request for order/<order_id> with an empty parameter map and no encryption,
     * parsed into OrderDetailNewParserBean. The callback either fills the page or shows
     * empty_data.
     */
    private void getData(){
        try {
            RequestBean bean = new RequestBean();
            bean.setRequestDataMap(new LinkedHashMap<>());
            bean.setContext(this);
            bean.setRequestUrl("order"+"/"+order_id);
            bean.setNeedEncrypting(false);
            bean.setParseClass(OrderDetailNewParserBean.class);
            bean.setHttpType(ElementComParams.HTTP_TYPE_GET_MARK);
            serverDataManager.getDataFromServerHttpGet(bean, new DataCallback<OrderDetailNewParserBean>() {
                @Override
                public void processData(int code, OrderDetailNewParserBean result, String desc) {
                    try {
                        // Success needs both code 200 and a non-empty raw body in desc; a 200 with
                        // an empty body is treated as a failure.
                        if (code == 200){
                            if (Utility.isNotNull(desc)){
                                data_str = desc;
                                // Shared state is updated before initScrollView, so later taps on
                                // the goods list and the contract preview see this response.
                                static_beans = result.getShipments();
                                waybillId = result.getWaybillOffer() != null ? result.getWaybillOffer().getWaybillId() : null;
                                initScrollView(result); //初始化页面
                            }else {
                                empty_data.setVisibility(View.VISIBLE);
                                toast("获取订单详情失败");
                            }
                        }else{
                            // judgeStatusCode handles other codes first; only when it returns
                            // false does this screen show its own failure toast and the empty
                            // view.
                            if (!Utility.judgeStatusCode(OrderDetailActivity.this,code,desc)){
                                toast("获取订单详情失败");
                                empty_data.setVisibility(View.VISIBLE);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            },false);
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    //初始化页面
    public void initScrollView(OrderDetailNewParserBean result){
        // Text fields are filled only when the server supplied a value, so missing fields keep the
        // layout's default text. The five-step tracker is then coloured by order state.
        if (null != result.getTransportOrder()){
            bean_content = result.getTransportOrder();//全局保存
            tv_order_number.setText(order_id);
            if (Utility.isNotNull(result.getTransportOrder().getFromDetail())){
                order_detail_start_address.setText(result.getTransportOrder().getFromDetail());
            }
            if (Utility.isNotNull(result.getTransportOrder().getToDetail())){
                order_detail_end_address.setText(result.getTransportOrder().getToDetail());
            }
            if (Utility.isNotNull(result.getTransportOrder().getConsignerName())){
                order_detail_zhuanghuoren.setText(result.getTransportOrder().getConsignerName());
            }
            if (Utility.isNotNull(result.getTransportOrder().getConsignerPhone())){
                order_detail_zhuanghuophone.setText("发货电话  "+result.getTransportOrder().getConsignerPhone());
            }
            if (Utility.isNotNull(result.getTransportOrder().getConsigneeName())){
                order_detail_shouhuoren.setText(result.getTransportOrder().getConsigneeName());
            }
            if (Utility.isNotNull(result.getTransportOrder().getConsigneePhone())){
                order_detail_shouhuo_phone.setText("收货电话  "+result.getTransportOrder().getConsigneePhone());
            }
            // Times are epoch milliseconds; 0 or a negative value means unset and leaves the field
            // untouched. Formatting uses the shared sdf4 pattern.
            if (result.getTransportOrder().getExpectedPickupTime() > 0){
                order_detail_zhuanghuotime.setText(Utility.sdf4.format(new Date(result.getTransportOrder().getExpectedPickupTime())));
            }
            if (result.getTransportOrder().getExpectedDeliveryTime() > 0){
                order_detail_jiaohuoshijain.setText(Utility.sdf4.format(new Date(result.getTransportOrder().getExpectedDeliveryTime())));
            }
            if (Utility.isNotNull(result.getTransportOrder().getSettlementType())){
                // Compares the server string with the enum constant's name: "direct" shows 直付, and
                // any other non-empty value, including "monthly", shows 月付.
                if (settlementType.direct.toString().equals(result.getTransportOrder().getSettlementType())){
                    order_detail_jiesuan.setText("直付");
                }else {
                    order_detail_jiesuan.setText("月付");
                }
            }
            if (Utility.isNotNull(result.getTransportOrder().getRemark())){
                order_detail_remark.setText(result.getTransportOrder().getRemark());
            }

            // Price, weight and volume are boxed values and are skipped when null. Weight gets a
            // "t" suffix and volume 方; for example, weight 12.5 shows "12.5t".
            if (result.getTransportOrder().getPrice() != null){
                order_detail_price.setText(""+result.getTransportOrder().getPrice());
            }
            if (result.getTransportOrder().getWeight() != null){
                order_detail_weight.setText(result.getTransportOrder().getWeight()+"t");
            }

            if (result.getTransportOrder().getVolume() != null){
                order_detail_tiji.setText(result.getTransportOrder().getVolume()+"方");
            }

            // The fee row is made visible for every state here; the closed branch below hides it
            // again.
            order_fee.setVisibility(View.VISIBLE);
            // Tracker rule: a lit step k gets order_detail_backg, white text and an orange label,
            // and connector iv_k turns orange once step k+1 is also lit. todepart lights steps 1
            // and 2 with connector 1.
            if (Utility.OrderState.todepart.toString().equals(result.getTransportOrder().getState())){ //待发车
                circle_1.setBackgroundResource(R.drawable.order_detail_backg);
                circle_1.setTextColor(ContextCompat.getColor(this,R.color._ffffff));
                iv_1.setBackgroundColor(ContextCompat.getColor(this,R.color._FFF7912E));
                tv_jiedan.setTextColor(ContextCompat.getColor(this,R.color._FFF7912E));
                circle_2.setBackgroundResource(R.drawable.order_detail_backg);
                circle_2.setTextColor(ContextCompat.getColor(this,R.color._ffffff));
                tv_daifache.setTextColor(ContextCompat.getColor(this,R.color._FFF7912E));
            }else if (Utility.OrderState.underway.toString().equals(result.getTransportOrder().getState())){ //途中
                circle_1.setBackgroundResource(R.drawable.order_detail_backg);
                circle_1.setTextColor(ContextCompat.getColor(this,R.color._ffffff));
                iv_1.setBackgroundColor(ContextCompat.getColor(this,R.color._FFF7912E));
                tv_jiedan.setTextColor(ContextCompat.getColor(this,R.color._FFF7912E));
                circle_2.setBackgroundResource(R.drawable.order_detail_backg);
                circle_2.setTextColor(ContextCompat.getColor(this,R.color._ffffff));
                iv_2.setBackgroundColor(ContextCompat.getColor(this,R.color._FFF7912E));
                tv_daifache.setTextColor(ContextCompat.getColor(this,R.color._FFF7912E));
                circle_3.setBackgroundResource(R.drawable.order_detail_backg);
                circle_3.setTextColor(ContextCompat.getColor(this,R.color._ffffff));
                tv_tuzhon.setTextColor(ContextCompat.getColor(this,R.color._FFF7912E));
                // When the offer requires unloading, the sign button appears only after an unload
                // notify time exists. For example, isIsUnload true with an empty notify time hides
                // it, while no offer or isIsUnload false shows it.
                if (result.getWaybillOffer() != null && result.getWaybillOffer().isIsUnload()){
                    if (Utility.isNull(result.getTransportOrder().getUnloadNotifyTime())){
                        order_do_lay.setVisibility(View.GONE);
                    }else {
                        order_do_lay.setVisibility(View.VISIBLE);
                    }
                }else {
                    order_do_lay.setVisibility(View.VISIBLE);
                }

            }else if (Utility.OrderState.signing.toString().equals(result.getTransportOrder().getState())){ //待签收
                // signing lights steps 1 to 4 with connectors 1 to 3, and hides the sign button.
                order_do_lay.setVisibility(View.GONE);
                circle_1.setBackgroundResource(R.drawable.order_detail_backg);
                circle_1.setTextColor(ContextCompat.getColor(this,R.color._ffffff));
                iv_1.setBackgroundColor(ContextCompat.getColor(this,R.color._FFF7912E));
                tv_jiedan.setTextColor(ContextCompat.getColor(this,R.color._FFF7912E));
                circle_2.setBackgroundResource(R.drawable.order_detail_backg);
                circle_2.setTextColor(ContextCompat.getColor(this,R.color._ffffff));
                iv_2.setBackgroundColor(ContextCompat.getColor(this,R.color._FFF7912E));
                tv_daifache.setTextColor(ContextCompat.getColor(this,R.color._FFF7912E));
                circle_3.setBackgroundResource(R.drawable.order_detail_backg);
                circle_3.setTextColor(ContextCompat.getColor(this,R.color._ffffff));
                iv_3.setBackgroundColor(ContextCompat.getColor(this,R.color._FFF7912E));
                tv_tuzhon.setTextColor(ContextCompat.getColor(this,R.color._FFF7912E));
                circle_4.setBackgroundResource(R.drawable.order_detail_backg);
                circle_4.setTextColor(ContextCompat.getColor(this,R.color._ffffff));
                tv_daiqian.setTextColor(ContextCompat.getColor(this,R.color._FFF7912E));

            }else if (Utility.OrderState.completed.toString().equals(result.getTransportOrder().getState())){ //已完成
                // completed lights all five steps and all four connectors, and hides the sign
                // button.
                order_do_lay.setVisibility(View.GONE);
                circle_1.setBackgroundResource(R.drawable.order_detail_backg);
                circle_1.setTextColor(ContextCompat.getColor(this,R.color._ffffff));
                iv_1.setBackgroundColor(ContextCompat.getColor(this,R.color._FFF7912E));
                tv_jiedan.setTextColor(ContextCompat.getColor(this,R.color._FFF7912E));
                circle_2.setBackgroundResource(R.drawable.order_detail_backg);
                circle_2.setTextColor(ContextCompat.getColor(this,R.color._ffffff));
                iv_2.setBackgroundColor(ContextCompat.getColor(this,R.color._FFF7912E));
                tv_daifache.setTextColor(ContextCompat.getColor(this,R.color._FFF7912E));
                circle_3.setBackgroundResource(R.drawable.order_detail_backg);
                circle_3.setTextColor(ContextCompat.getColor(this,R.color._ffffff));
                iv_3.setBackgroundColor(ContextCompat.getColor(this,R.color._FFF7912E));
                tv_tuzhon.setTextColor(ContextCompat.getColor(this,R.color._FFF7912E));
                circle_4.setBackgroundResource(R.drawable.order_detail_backg);
                circle_4.setTextColor(ContextCompat.getColor(this,R.color._ffffff));
                iv_4.setBackgroundColor(ContextCompat.getColor(this,R.color._FFF7912E));
                tv_daiqian.setTextColor(ContextCompat.getColor(this,R.color._FFF7912E));

                circle_5.setBackgroundResource(R.drawable.order_detail_backg);
                circle_5.setTextColor(ContextCompat.getColor(this,R.color._ffffff));
                tv_qianshou.setTextColor(ContextCompat.getColor(this,R.color._FFF7912E));
            }else if (Utility.OrderState.closed.toString().equals(result.getTransportOrder().getState())){
                // closed lights no step and hides both the sign button and the fee row.
                order_do_lay.setVisibility(View.GONE);
                order_fee.setVisibility(View.GONE);
            }else {
                // Any other or missing state lights only step 1, with no connector.
                order_do_lay.setVisibility(View.GONE);
                circle_1.setBackgroundResource(R.drawable.order_detail_backg);
                circle_1.setTextColor(ContextCompat.getColor(this,R.color._ffffff));
                tv_jiedan.setTextColor(ContextCompat.getColor(this,R.color._FFF7912E));
            }
        }else {
            // Without a transport order only the sign button is hidden; the tracker and the fields
            // stay as laid out.
            order_do_lay.setVisibility(View.GONE);
        }

        // One shipment shows its cargo name, two or more show 多样货, and a null or empty list shows
        // 未知货物.
        if (result.getShipments() != null && result.getShipments().size()>0){
            order_detail_huowu.setText(result.getShipments().size() == 1?result.getShipments().get(0).getCargoName():"多样货");
            order_detail_huowu.setOnClickListener(this);
        }else {
            order_detail_huowu.setText("未知货物");
        }

        // Shown last, so the page appears only after every field above has been set.
        convert_view.setVisibility(View.VISIBLE);
        empty_data.setVisibility(View.GONE);
    }

    /**
     * Fills the page from the list item without a network call; the settlement type is not in that
     * bean, so it shows 未知.
     */
    public void initrefreshView(OrderListParserBean bean){
        tv_order_number.setText(bean.getWayBillId());
        if (Utility.isNotNull(bean.getFromAreaCode())){
            order_detail_start_address.setText(Utility.getCityAndArea(this,bean.getFromAreaCode()));
        }
        if (Utility.isNotNull(bean.getToAreaCode())){
            order_detail_end_address.setText(Utility.getCityAndArea(this,bean.getToAreaCode()));
        }

        if (bean.getCargoName() != null){
            // A comma in the cargo name is read as several goods and shown as 多样货; for example,
            // "steel,wood" gives 多样货. The single-name branch reads orderListParserBean, which is
            // the same object initData passes in.
            order_detail_huowu.setText(bean.getCargoName().contains(",")?"多样货":orderListParserBean.getCargoName());
        }else {
            order_detail_huowu.setText("未知货物");
        }

        order_detail_weight.setText(bean.getWeight()+"t");
        order_detail_price.setText(""+bean.getPrice());
        order_detail_jiesuan.setText("未知");
        // Both times are formatted with sdf2 inside a try; if the first throws, the error is
        // printed and the second time field is left unset.
        try {
            tv_zhuanghuo_time.setText(Utility.sdf2.format(new Date(orderListParserBean.getExpectedPickupTime())));
            tv_shouhuo_time.setText(Utility.sdf2.format(new Date(orderListParserBean.getExpectedDeliveryTime())));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the signing screen (request 200) notifies the order list by
        // broadcast and closes this screen.
        if (resultCode == Activity.RESULT_OK && requestCode == 200){ //签收完成后通知订单列表并关闭
            sendBroadcast(new Intent("com.melnotix.mainmodule.activity.MyOrderActivity.ACTION_BACK"));
            finish();
        }
        // super is still called for every result, so the base-class handling runs too.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each request code maps to one number: granting the permission places the call, and
        // denying it only shows a toast asking for the permission.
        if (requestCode == REQUEST_CALL_PHONE_CODE){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Utility.callPhone(this,"");
            }else {
                toast("请同意打电话权限");
            }
        }else if (requestCode == REQUEST_SHOUHUO_PHONE_CODE){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // Reads bean_content, which was non-null when the dial dialog was shown.
                Utility.callPhone(this,bean_content.getConsigneePhone());
            }else {
                toast("请同意打电话权限");
            }
        }else if (requestCode == REQUEST_ZHUANGHUO_PHONE_CODE){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Utility.callPhone(this,bean_content.getConsignerPhone());
            }else {
                toast("请同意打电话权限");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Shows the fixed toolbar number in a confirm dialog, then follows the same permission flow as
     * the contact rows, using REQUEST_CALL_PHONE_CODE.
     */
    public class MyPhoneListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            ZHYAlertDialog.show(OrderDetailActivity.this, "", "400-000-0000", "拨打",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                                if (ContextCompat. checkSelfPermission(OrderDetailActivity.this,android.Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED){
                                    ActivityCompat.requestPermissions(OrderDetailActivity.this,new String[]{android.Manifest.permission.CALL_PHONE},REQUEST_CALL_PHONE_CODE);
                                }else {
                                    Utility.callPhone(OrderDetailActivity.this,"");
                                }
                            }else {
                                Utility.callPhone(OrderDetailActivity.this,"");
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
     * POSTs to ssq/preview/<waybillId> and reads a JSON reply carrying errNo, errMsg and data.url.
     */
    private void getPreview(){
        try {
            RequestBean bean = new RequestBean();
            bean.setContext(this);
            bean.setRequestUrl("ssq/preview/"+waybillId);
            bean.setNeedEncrypting(false);
            bean.setHttpType(ElementComParams.HTTP_TYPE_POST_JSON);
            serverDataManager.getDataFromServer(bean, new DataCallback<String>() {
                @Override
                public void processData(int code, String result, String desc) {
                    try {
                        if (code == 200){
                            // Decision chain: errNo 0 with a non-null data object and a non-empty
                            // url opens PreviewActivity; any other errNo shows the server's
                            // errMsg; every other outcome shows a generic failure toast.
                            if (desc != null && desc.length()>0){
                                JSONObject object = new JSONObject(desc);
                                int resultCode = object.getInt("errNo");
                                if (resultCode == 0) {
                                    if (object.has("data") && object.get("data") != JSONObject.NULL) {
                                        JSONObject jsonObject = object.getJSONObject("data");
                                        if (jsonObject != null) {
                                            String url = jsonObject.getString("url");
                                            if (url != null && url.length() > 0) {
                                                // The url is treated as a path and appended to the
                                                // host_domain string resource to form the full
                                                // preview address.
                                                String previewUrl = getResources().getString(R.string.host_domain) + url;
                                                startActivity(new Intent(OrderDetailActivity.this, PreviewActivity.class).putExtra("previewUrl", previewUrl));
                                            } else {
                                                toast("获取预览合同失败");
                                            }
                                        } else {
                                            toast("获取预览合同失败");
                                        }
                                    } else {
                                        toast("获取预览合同失败");
                                    }
                                } else {
                                    toast(object.getString("errMsg"));
                                }
                            }else {
                                toast("获取预览合同失败");
                            }
                        }else {
                            toast("获取预览合同失败");
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }


                }
            },false);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that initData registered, before the base teardown runs.
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    /**
     * Constant names match the server's settlement strings, which are compared by name; only
     * direct is checked explicitly.
     */
    public enum settlementType{direct,monthly}; //直接和月结

}
