/*
 * Shows the account's vehicles in a pull-to-refresh list. The list is first read from the stored
 * account info that Utility.getAccountInfo returns. It is replaced by the vehicle list from a
 * fresh profile/new GET when the user pulls down, or when a certification screen started from here
 * returns RESULT_OK. The field vehicleParserBeanList is the one list the inner MyCarAdapter reads,
 * so every refresh path reassigns it and then calls notifyDataSetChanged. Rows in audit state 2
 * show a rejection area whose clicks reach onClick with the row position in the view's tag. The
 * floating add button checks the account's own audit state before anything else.
 */
package com.melnotix.mainmodule.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.response.UserInfoParserBean;
import com.melnotix.mainmodule.response.VehicleParserBean;
import com.melnotix.mainmodule.utils.Utility;
import com.melnotix.mainmodule.wigdet.DragFloatButton;
import com.melnotix.mainmodule.wigdet.dialog.ZHYAlertDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so the add button and each row's rejection area share one
 * onClick, told apart by view id.
 */
public class MyCarListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Reassigned rather than filled, so the adapter always reads whichever list object was stored
     * last. It can be null when the account info has no vehicle list, and getCount treats that as
     * zero rows.
     */
    private List<VehicleParserBean> vehicleParserBeanList = new ArrayList<>();
    private PullToRefreshListView mPullToRefreshListView;
    private ListView listView;
    /**
     * Created at field initialization and never set to null, so the null check in onResume always
     * passes.
     */
    private MyCarAdapter adapter = new MyCarAdapter();
    /**
     * Empty-state container, shown in place of the list whenever there are no vehicles to display.
     */
    private LinearLayout relat_empty;
    private DragFloatButton addCar;

    @Override
    public int viewById() {
        return R.layout.activity_car_list;
    }

    @Override
    protected void initView() {
        mPullToRefreshListView = $(R.id.pull_refresh_list);
        relat_empty = $(R.id.relat_empty);
        addCar = $(R.id.add_car);
    }

    @Override
    protected void onResume() {
        // Re-reads the stored account info on every resume, so a vehicle list saved while another
        // screen was in front, such as the delete screen, is shown on return.
        vehicleParserBeanList = Utility.getAccountInfo(this).getVehicleList();
        // The adapter reads the field directly, so notifying it is enough to redraw with the
        // reassigned list.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    protected void initData() {
        // Loads the cached list. The adapter attached below reads this field, not a copy.
        vehicleParserBeanList = Utility.getAccountInfo(this).getVehicleList();
        setTitle("我的车辆");
        showBackBtn();
        // The right title button opens the delete screen. When that screen closes, onResume
        // reloads this list from the stored account info.
        showRightBtn(R.mipmap.delete_1, new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(MyCarListActivity.this, MyCarListDeleteActivity.class));
            }
        });
        addCar.setOnClickListener(this);

        // The adapter goes on the inner ListView taken from the pull-to-refresh wrapper, not on
        // the wrapper itself.
        listView = mPullToRefreshListView.getRefreshableView();
        listView.setAdapter(adapter);

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the pull header with the current date and time in abbreviated form before
                // starting the network refresh.
                String label = DateUtils.formatDateTime(MyCarListActivity.this,
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                getData();
            }
        });

        // Here the screen can only switch to the empty state. Switching back to the list happens
        // in getData, when a refresh returns vehicles.
        if (vehicleParserBeanList == null || vehicleParserBeanList.size() == 0) {
            mPullToRefreshListView.setVisibility(View.GONE);
            relat_empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the full profile with a GET to profile/new, parsed into UserInfoParserBean, and uses
     * its vehicle list to update both the stored account info and this screen. It is called from
     * pull-to-refresh and from onActivityResult. Any exception while building or sending the
     * request is caught and printed, and the list stays unchanged.
     */
    private void getData() {
        try {
            RequestBean requestBean = new RequestBean();
            requestBean.setContext(this);
            requestBean.setRequestUrl("profile/new");
            requestBean.setParseClass(UserInfoParserBean.class);
            requestBean.setNeedEncrypting(false);
            requestBean.setHttpType(ElementComParams.HTTP_TYPE_GET_LINE);
            serverDataManager.getDataFromServerHttpGet(requestBean,
                    new DataCallback<UserInfoParserBean>() {

                        @Override
                        public void processData(int statusCode,
                                                UserInfoParserBean result, String response) {
                            // Ends the pull spinner before the status check, so it stops on every
                            // reply, success or failure.
                            mPullToRefreshListView.onRefreshComplete();
                            if (statusCode == 200) {
                                // A 200 with an empty body counts as no vehicles: the empty state
                                // is shown and the stored account info is not touched.
                                if (Utility.isNotNull(response)) {
                                    // Saves the whole profile, so the next onResume reads the
                                    // fresh vehicle list from storage.
                                    Utility.setAccountInfo(MyCarListActivity.this, result);

                                    // Reassigned before the size check, so an empty or null result
                                    // also changes what getCount reports.
                                    vehicleParserBeanList = result.getVehicleList();
                                    if (result.getVehicleList() != null && result.getVehicleList().size() > 0) {
                                        adapter.notifyDataSetChanged();
                                        relat_empty.setVisibility(View.GONE);
                                        mPullToRefreshListView.setVisibility(View.VISIBLE);
                                    } else {
                                        mPullToRefreshListView.setVisibility(View.GONE);
                                        relat_empty.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    mPullToRefreshListView.setVisibility(View.GONE);
                                    relat_empty.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Utility.judgeStatusCode handles the failure first. Only when it
                                // returns false does this screen show its own toast and the empty
                                // state.
                                if (!Utility.judgeStatusCode(MyCarListActivity.this, statusCode, response)) {
                                    toast("获取车辆信息失败");
                                    relat_empty.setVisibility(View.VISIBLE);
                                    mPullToRefreshListView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The rejection areas of all rows and the add button route here. For a row, the index
        // comes from the tag set in getView.
        int id = v.getId();
        if (id == R.id.approve_fail) {
            // The tag is an Integer. Joining it with an empty string gives text that parseInt
            // reads back, e.g. tag 3 becomes "3" and then 3.
            final int position = Integer.parseInt(v.getTag() + "");
            if (vehicleParserBeanList != null && vehicleParserBeanList.size() > 0) {
                // The message is the server's refuse reason followed by a fixed request to certify
                // again. Confirming opens CarCertificationActivity with the vehicle and from=1.
                ZHYAlertDialog.show(this, "", vehicleParserBeanList.get(position).getRefuseReason()
                                + ",你需要重新认证", "去认证",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Request code 1026 makes onActivityResult reload from the server
                                // when certification returns RESULT_OK.
                                startActivityForResult(new Intent(MyCarListActivity.this, CarCertificationActivity.class)
                                        .putExtra("vehicle", (Serializable) vehicleParserBeanList.get(position))
                                        .putExtra("from", 1), 1026);
                            }
                        }, "取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
            }
        } else if (id == R.id.add_car) {
            initCertificationDialog();
        }
    }

    /**
     * Reads vehicleParserBeanList from the enclosing activity on every call, so reassigning that
     * field and notifying is how new data reaches the rows.
     */
    class MyCarAdapter extends BaseAdapter {
        /**
         * Overwritten on every getView call, so it only refers to the row being bound during that
         * call.
         */
        ViewHolder viewHolder;

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the ListView shows nothing instead of throwing.
            return vehicleParserBeanList == null ? 0 : vehicleParserBeanList.size();
        }

        @Override
        public VehicleParserBean getItem(int position) {
            return vehicleParserBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids follow list order, not the vehicle.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: a new row is inflated and its child views are looked up once, and a
            // recycled row gets the same holder back from its tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(MyCarListActivity.this).inflate(R.layout.item_list_car, null);
                convertView.setTag(viewHolder);
                viewHolder.item_type = (ImageView) convertView.findViewById(R.id.item_type);
                viewHolder.approve_fail = (LinearLayout) convertView.findViewById(R.id.approve_fail);
                viewHolder.item_chepai = (TextView) convertView.findViewById(R.id.item_tv_chepai);
                viewHolder.item_reason = (TextView) convertView.findViewById(R.id.item_tv_reason);
                viewHolder.item_chexing = (TextView) convertView.findViewById(R.id.item_tv_chexing);
                viewHolder.item_chechang = (TextView) convertView.findViewById(R.id.item_tv_chechang);
                viewHolder.item_weight = (TextView) convertView.findViewById(R.id.item_tv_weight);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            VehicleParserBean vehicleParserBean = getItem(position);
            viewHolder.item_chepai.setText(vehicleParserBean.getPlateNumber());
            viewHolder.item_chechang.setText(vehicleParserBean.getLength() + "米");
            viewHolder.item_weight.setText(vehicleParserBean.getLoads() + "吨");

            // Maps the model string to a display name by comparing it with the names of the
            // Utility.VehicleModel constants. An unmatched or null model leaves s empty, so the
            // label shows only the suffix.
            String s = "";
            if (Utility.VehicleModel.high_sided.toString().equals(vehicleParserBean.getModel())) {
                s = "高栏";
            } else if (Utility.VehicleModel.flatbed.toString().equals(vehicleParserBean.getModel())) {
                s = "平板";
            } else if (Utility.VehicleModel.van.toString().equals(vehicleParserBean.getModel())) {
                s = "箱式";
            } else if (Utility.VehicleModel.semitrailer.toString().equals(vehicleParserBean.getModel())) {
                s = "牵引车";
            } else if (Utility.VehicleModel.trailer.toString().equals(vehicleParserBean.getModel())) {
                s = "挂车(拖车式)";
            } else if (Utility.VehicleModel.other.toString().equals(vehicleParserBean.getModel())) {
                s = "其他";
            }
            viewHolder.item_chexing.setText(s + "车");

            // States 0, 1 and 2 pick the in-review, approved and rejected icons, and only state 2
            // shows the rejection area. Any other value leaves icon and visibility as they were.
            switch (vehicleParserBean.getAuditState()) {
                case 0:
                    viewHolder.item_type.setImageResource(R.mipmap.id_approveing);
                    viewHolder.approve_fail.setVisibility(View.GONE);
                    break;
                case 1:
                    viewHolder.item_type.setImageResource(R.mipmap.id_approve);
                    viewHolder.approve_fail.setVisibility(View.GONE);
                    break;
                case 2:
                    viewHolder.item_type.setImageResource(R.mipmap.id_approvefail);
                    viewHolder.approve_fail.setVisibility(View.VISIBLE);
                    break;
            }
            // Appending an empty string turns whatever getRefuseReason returns into text.
            viewHolder.item_reason.setText(vehicleParserBean.getRefuseReason() + "");
            viewHolder.approve_fail.setOnClickListener(MyCarListActivity.this);
            // The position tag is set on every bind, because recycled rows move to new positions.
            // onClick reads it to find the vehicle.
            viewHolder.approve_fail.setTag(position);
            return convertView;
        }

        class ViewHolder {
            ImageView item_type;
            LinearLayout approve_fail;
            TextView item_chepai;
            TextView item_reason;
            TextView item_chexing;
            TextView item_chechang;
            TextView item_weight;
        }
    }

    /**
     * Request codes 1025 (adding a vehicle) and 1026 (re-certifying a rejected one) both reload
     * the list from the server, but only on RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1025:
                    getData();
                    break;
                case 1026:
                    getData();
                    break;
            }
        }
    }

    /**
     * Picks what the add button does from the account's own audit state. 0 shows an in-review
     * notice with a contact option, 1 opens vehicle certification with request code 1025, and 2 or
     * 3 ask for identity certification first. Any other value does nothing.
     */
    public void initCertificationDialog() {
        switch (Utility.getAccountInfo(this).getAuditState()) {
            case 0:
                ZHYAlertDialog.show(this, "", "资料审核中，请耐心等待", "联系我们",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The contact button goes through the runtime phone-permission
                                // check before a call is placed.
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
                //  跳转添加车辆认证的方法
                startActivityForResult(new Intent(MyCarListActivity.this, CarCertificationActivity.class),
                        1025);
                break;
            case 2:
            case 3:
                ZHYAlertDialog.show(this, "", "您还未通过身份认证，请您先进行身份认证哦", "立即认证",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //  身份认证
                                startActivity(new Intent(MyCarListActivity.this, CertificationActivity.class));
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

    //  打电话的动态权限
    public void initCallPhonePermission() {
        // From Android 6.0 (API 23), CALL_PHONE must be granted at runtime. If it is missing, a
        // request is made with code 10023 and the call is placed later in
        // onRequestPermissionsResult. Below API 23 the call is placed directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, 10023);
            } else {
                Utility.callPhone(this, "");
            }
        } else {
            Utility.callPhone(this, "");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles the answer to request 10023. grantResults has one entry for the one permission
        // asked, and the call is placed only when it is granted. An empty array, which Android
        // returns when the request is interrupted, counts as a denial and shows a toast.
        switch (requestCode) {
            case 10023:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Utility.callPhone(this, "");
                } else {
                    toast("请同意打电话权限");
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
