/*
 * Builds the shared skeleton for fragment-hosting screens. onCreate inflates the layout that a
 * subclass names through viewById and tints the status bar. It then creates the ServerDataManager
 * with callbacks that drive the progress dialog and prompt for network settings on a connection
 * failure, and finally calls initView and initData in that order. The class also wires the common
 * title bar (title, back, left, right and more buttons) and receives Baidu geocoding and
 * route-planning callbacks. A complete reverse-geocode result becomes a LocationSearchBean handed
 * to an overridable hook, while the route and forward-geocode callbacks are empty here.
 */
package com.melnotix.mainmodule.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.LayoutRes;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.jaeger.library.StatusBarUtil;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.common.listener.NetConnectListener;
import com.melnotix.mainmodule.common.listener.ProgressDialogListener;
import com.melnotix.mainmodule.common.manage.ServerDataManager;
import com.melnotix.mainmodule.response.LocationSearchBean;
import com.melnotix.mainmodule.utils.ToastUtils;
import com.melnotix.mainmodule.utils.loggerUtils;
import com.melnotix.mainmodule.wigdet.dialog.ZHYAlertDialog;

/**
 * FragmentActivity 基类
 */
public abstract class BaseFragmentActivity extends ElementFragmentActivity implements OnGetGeoCoderResultListener, OnGetRoutePlanResultListener {

    /**
     * The location listener and driving route are held for subclasses; nothing in this class
     * assigns or reads either of them.
     */
    protected BDLocationListener currentLocationListener;
    protected DrivingRouteLine currentDrivingLineData;

    /**
     * Assigned only by showBackBtn, so it stays null until that method is called.
     */
    FrameLayout backLayout;

    /**
     * Layout resource that onCreate passes to setContentView before any view lookup, so it must
     * name a real layout.
     */
    @LayoutRes
    public abstract int viewById();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before initView runs, because the title-bar helpers and
        // subclasses find their views with findViewById.
        setContentView(viewById());
        // 通知栏颜色和透明度处理
        StatusBarUtil.setColor(this, getResources().getColor(R.color.main_color), 0);
        //初始化访问类
        serverDataManager = new ServerDataManager(this, getResources().getString(R.string.host_url), new ProgressDialogListener() {
            @Override
            public void show(String strMsg) {
                showProgressDialog(strMsg);
            }

            @Override
            public void dismiss() {
                dismissProgressDialog();
            }
        }, new NetConnectListener(this) {

            @Override
            public void onFailure() {
                ZHYAlertDialog.show(BaseFragmentActivity.this, "", "网络连接异常，请检查网络！",
                        "设置网络", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The positive button opens the system wireless settings and
                                // closes the prompt; the cancel button only closes it.
                                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                                dialog.dismiss();
                            }
                        }, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }

            @Override
            public void onSuccess() {

            }
        });

        //初始化view
        initView();
        //初始化数据
        initData();
    }

    /**
     * One dialog is reused across calls. It is built only when none exists and the activity is not
     * finishing; later calls just update the message and show it again. Any exception is logged
     * and not rethrown to the caller.
     */
    @Override
    public void showProgressDialog(String strMsg) {
        try {
            if (!isFinishing() && progressDialog == null) {
                progressDialog = new Dialog(this, R.style.dialog_common);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setContentView(R.layout.comm_progress_dialog);
            }

            TextView tv = (TextView) progressDialog.findViewById(R.id.common_dialog_progress_msg);
            // A null or empty message hides the text view, leaving only the progress layout
            // visible.
            if (strMsg != null && strMsg.length() > 0) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(strMsg);
            } else {
                tv.setVisibility(View.GONE);
            }

            if (this != null && progressDialog != null) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            loggerUtils.E(TAG, e);
        }
    }

    @UiThread
    public void toast(String msg) {
        ToastUtils.show(msg);
    }

    /**
     * Writes into the layout's common_title_text view instead of the window title, so the layout
     * must contain that view or setText fails on null.
     */
    @Override
    public void setTitle(CharSequence title) {
        TextView text = (TextView) findViewById(R.id.common_title_text);
        text.setText(title);
    }

    /**
     * 显示返回
     */
    public void showBackBtn() {
        // Caches the container in backLayout and routes its click to back(), which either finishes
        // the activity or applies the double-press exit rule.
        backLayout = (FrameLayout) findViewById(R.id.common_title_btn_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        backLayout.setVisibility(View.VISIBLE);
    }

    //显示左菜单按钮
    public void showLeftBtn(int iconRseId, View.OnClickListener listener) {
        // Uses the same container as showBackBtn, so if both are called, whichever listener was
        // set last wins. The icon is swapped on iv_title_btn_back.
        FrameLayout left = (FrameLayout) findViewById(R.id.common_title_btn_back);

        ImageView iv = ((ImageView) findViewById(R.id.iv_title_btn_back));
        iv.setImageResource(iconRseId);

        left.setOnClickListener(listener);
        left.setVisibility(View.VISIBLE);
    }

    //显示右菜单按钮
    public void showRightBtn(int iconRseId, View.OnClickListener listener) {
        // Only the right image view gets the icon and the click here, not the surrounding
        // container that showMoreBtn uses.
        ImageView right = (ImageView) findViewById(R.id.common_title_btn_right_iv);
        right.setImageResource(iconRseId);
        right.setOnClickListener(listener);
        right.setVisibility(View.VISIBLE);
    }

    /**
     * 显示更多按钮
     */
    public void showMoreBtn() {
        FrameLayout right = (FrameLayout) findViewById(R.id.common_title_btn_right);

        ImageView iv = (ImageView) findViewById(R.id.common_title_btn_right_iv);
        iv.setImageResource(R.mipmap.title_btn_more);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        right.setVisibility(View.VISIBLE);
    }

    /**
     * The unchecked cast is resolved at the call site, so a wrong target type raises
     * ClassCastException there rather than here.
     */
    public <T> T $(int id) {
        return (T)findViewById(id);
    }

    /**
     * Both hooks are called once from onCreate after the content view and the server manager are
     * set up.
     */
    @UiThread
    protected abstract void initView();

    protected abstract void initData();

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // The result is packed with the current time in milliseconds. A failed search, with no
        // location or address detail, is dropped.
        if (reverseGeoCodeResult.getLocation() == null || reverseGeoCodeResult.getAddressDetail() == null) {
            return;
        }
        LocationSearchBean data = new LocationSearchBean(reverseGeoCodeResult.getLocation().latitude,
                reverseGeoCodeResult.getLocation().longitude,
                reverseGeoCodeResult.getAddress(),
                reverseGeoCodeResult.getAddressDetail().city,
                System.currentTimeMillis());
        // The bean goes to a hook that subclasses override to use the found location.
        doWhenGetReverseGeoCodeResult(data);
    }

    /**
     * Empty by default, so a reverse-geocode result is dropped unless a subclass overrides this.
     */
    protected void doWhenGetReverseGeoCodeResult(LocationSearchBean data) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

    }
}
