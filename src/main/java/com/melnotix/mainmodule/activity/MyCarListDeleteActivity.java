/*
 * Shows the account's vehicles with a delete icon on each row, read once from the stored account
 * info in initData. Deleting asks for confirmation, then posts the vehicle id to vehicle/del,
 * removes the row from the local list at once and redraws. On a 200 reply, UserInfoManager.getInfo
 * is called. Rows in audit state 2 also show a rejection area that opens a re-certification
 * dialog. The field beans is the one list the inner MyAdapter reads, and the row position in each
 * clickable view's tag ties a click back to its entry.
 */
package com.melnotix.mainmodule.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.common.listener.UserInfoManagerListener;
import com.melnotix.mainmodule.control.UserInfoManager;
import com.melnotix.mainmodule.response.BaseParserBean;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.response.UserInfoParserBean;
import com.melnotix.mainmodule.response.VehicleParserBean;
import com.melnotix.mainmodule.utils.Utility;
import com.melnotix.mainmodule.wigdet.dialog.ZHYAlertDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One onClick serves both the delete icon and the rejection area of every row: the view id tells
 * them apart and the tag gives the row.
 */
public class MyCarListDeleteActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Replaced by the account's list in initData. The adapter and both click paths index into it
     * by position.
     */
    private List<VehicleParserBean> beans = new ArrayList<>();
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Shown when there are no vehicles. The list itself is never hidden on this screen.
     */
    private RelativeLayout relat_empty;
    private MyAdapter adapter = new MyAdapter();

    @Override
    public int viewById() {
        return R.layout.activity_my_car_list_delete;
    }

    @Override
    protected void initView() {
        mPullToRefreshListView = $(R.id.pull_refresh_list_delete);
        relat_empty = $(R.id.relat_empty);
    }

    @Override
    protected void initData() {
        showBackBtn();
        // getCount and the size check below call size() on this list with no null check, so it
        // must be non-null here.
        beans = Utility.getAccountInfo(this).getVehicleList();
        setTitle("我的车辆");

        showRightBtn(R.mipmap.close, null);

        //设置适配器
        mPullToRefreshListView.setAdapter(adapter);
        // Only the empty state is switched on here. Otherwise the views keep the visibility the
        // layout gives them.
        if (beans.size() == 0) {
            relat_empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both clickable views carry their row position as an Integer tag, read back as text and
        // parsed, e.g. tag 2 gives 2. This runs before the id check, so any view routed here needs
        // a numeric tag.
        final int position = Integer.parseInt((v.getTag() + ""));
        if (id == R.id.approve_fail) {
            if (beans != null && beans.size() > 0) {
                ZHYAlertDialog.show(this, "", beans.get(position).getRefuseReason() + ",你需要重新认证", "去认证",
                        new DialogInterface.OnClickListener() {

                            // Starts certification without a request code, so nothing on this
                            // screen reloads the list when it returns.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //  界面跳转
                                startActivity(new Intent(MyCarListDeleteActivity.this, CarCertificationActivity.class)
                                        .putExtra("vehicle", (Serializable) beans.get(position))
                                        .putExtra("from", 1));
                            }
                        }, "取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        } else if (id == R.id.item_delete) {
            // Confirming sends the server request, then removes the row locally and redraws
            // without waiting for the reply. position was captured at click time, so it indexes
            // the list as it stood then.
            ZHYAlertDialog.show(this, "", "确定要删除当前车辆吗", "确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The id is read before remove, so it still belongs to the tapped
                            // vehicle.
                            deleteVehicle(beans.get(position).getId());
                            beans.remove(position);
                            adapter.notifyDataSetChanged();
                            // Removing the last vehicle switches on the empty state.
                            if (beans.size() == 0) {
                                relat_empty.setVisibility(View.VISIBLE);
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
     * Posts the JSON body {"id": id} to vehicle/del with the cookie flag set. A 200 reply calls
     * UserInfoManager.getInfo with an empty listener, so this screen's rows are not rebuilt from
     * it. Any other status goes first to Utility.judgeStatusCode, and only if that returns false
     * is a deletion-failed toast shown. Exceptions are caught and printed.
     */
    public void deleteVehicle(int id) {
        try {
            RequestBean requestBean = new RequestBean();
            // LinkedHashMap keeps keys in insertion order. Here it holds the single id entry.
            LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("id", id);
            requestBean.setRequestDataMap(map);
            requestBean.setContext(this);
            requestBean.setRequestUrl("vehicle/del");
            requestBean.setNeedEncrypting(false);
            requestBean.setNeedSetCookie(true);
            requestBean.setHttpType(ElementComParams.HTTP_TYPE_POST_JSON);
            serverDataManager.getDataFromServer(requestBean, new DataCallback<BaseParserBean>() {

                @Override
                public void processData(int statusCode, BaseParserBean result,
                                        String errorMsg) {
                    if (statusCode == 200) {
                        UserInfoManager userInfoManager = new UserInfoManager(
                                serverDataManager, MyCarListDeleteActivity.this);
                        userInfoManager
                                .getInfo(new UserInfoManagerListener() {

                                    @Override
                                    public void OnLoadUserInfo() {

                                    }

                                });
                    } else {
                        if (!Utility.judgeStatusCode(MyCarListDeleteActivity.this,statusCode,errorMsg)) {
                            toast("车辆删除失败");
                        }
                    }
                }

            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads beans from the enclosing activity, so a reassignment or removal followed by
     * notifyDataSetChanged is what changes the rows.
     */
    class MyAdapter extends BaseAdapter {
        /**
         * Overwritten on every getView call, so it only refers to the row being bound.
         */
        ViewHolder viewHolder;

        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public VehicleParserBean getItem(int position) {
            return beans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: child views of a new row are looked up once, and a recycled row gets
            // its holder back from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(MyCarListDeleteActivity.this).inflate(R.layout.item_list_car_delete, null);
                convertView.setTag(viewHolder);
                viewHolder.item_type = (ImageView) convertView.findViewById(R.id.item_type);
                viewHolder.item_delete = (ImageView) convertView.findViewById(R.id.item_delete);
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

            // Maps the model string to a display name through the Utility.VehicleModel constant
            // names. An unmatched or null model leaves s empty, and only the suffix is shown.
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
            // shows the rejection area. Other values change neither icon nor visibility.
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

            viewHolder.item_reason.setText(vehicleParserBean.getRefuseReason() + "");
            //  驳回原因条目的点击事件
            viewHolder.approve_fail.setOnClickListener(MyCarListDeleteActivity.this);
            // Tags are set on each bind so that a recycled row reports its current position.
            viewHolder.approve_fail.setTag(position);

            //  删除条目的点击事件
            viewHolder.item_delete.setOnClickListener(MyCarListDeleteActivity.this);
            // After a removal, notifyDataSetChanged rebinds the rows and positions shift down,
            // e.g. deleting row 1 of 3 makes the former row 2 carry tag 1.
            viewHolder.item_delete.setTag(position);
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
            ImageView item_delete;
        }
    }

    /**
     * Fetches the profile from profile/new. When it has vehicles, the profile is saved to the
     * stored account info and beans is replaced. A 200 with no body or no vehicles shows the empty
     * state and leaves beans as it was. Failures go to Utility.judgeStatusCode first, and
     * exceptions are caught and printed.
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
                            if (statusCode == 200) {
                                if (Utility.isNotNull(response)) {
                                    Utility.setAccountInfo(MyCarListDeleteActivity.this, result);

                                    // beans is replaced only by a non-empty list, so a null list
                                    // never reaches the adapter's size() calls.
                                    if (result.getVehicleList() != null && result.getVehicleList().size() > 0) {
                                        beans = result.getVehicleList();
                                        adapter.notifyDataSetChanged();
                                        relat_empty.setVisibility(View.GONE);
                                    } else {
                                        relat_empty.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    relat_empty.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (!Utility.judgeStatusCode(MyCarListDeleteActivity.this, statusCode, response)) {
                                    toast("获取车辆信息失败");
                                    relat_empty.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                    }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
