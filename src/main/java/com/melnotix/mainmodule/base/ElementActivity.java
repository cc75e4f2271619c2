/*
 * Base activity built on the Rx-aware AppCompat base. It gives screens a no-title window, a
 * progress dialog contract, keyboard hiding on taps outside the focused EditText, a paging footer
 * for a ListView, and back-key handling with an optional press-twice-to-exit. Paging runs as a
 * cycle: refresh or getMore sets requestPage and shows the loading footer, the subclass fetches
 * that page and passes it to setPageData, and then returnNormal decides whether the load-more
 * footer stays. The subclass must bind the list, adapter and footer fields before these methods
 * run.
 */
package com.melnotix.mainmodule.base;

import android.app.Dialog;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.UiThread;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnotix.mainmodule.rxsupport.RxAppCompatActivity;
import com.melnotix.mainmodule.utils.ToastUtils;
import com.melnotix.mainmodule.utils.loggerUtils;

import java.util.List;

/**
 * Activity 基类
 */
public abstract class ElementActivity extends RxAppCompatActivity {

    /**
     * Always holds this base class's simple name, not the subclass's name.
     */
    protected final String TAG = ElementActivity.class.getSimpleName();

    public Dialog progressDialog;
    /**
     * Subclasses build the dialog into progressDialog; dismissProgressDialog and onDestroy release
     * it through that shared field.
     */
    public abstract void showProgressDialog(String strMsg);

    protected BaseAdapter adapter;                                //列表适配器
    protected ListView listView;                                //列表控件
    protected List pageList;                                            //分页实体
    /**
     * currentPage is the last page actually applied and requestPage is the one in flight, so late
     * replies for other pages can be told apart.
     */
    protected int currentPage = 1;                                        //当前页码
    protected int requestPage = 1;                                        //请求页码
    protected int pageCount = 0;                                        //总页数
    protected View footerBtn;                                            //脚部按钮
    protected TextView footerTV;                                        //脚部文字信息
    protected View footerView;                                            //脚部布局容器
    protected ProgressBar footerPB;                                        //脚部进度条
    /**
     * Time in milliseconds of the last back press that showed the exit hint.
     */
    protected long exitTime = 0;                                        //返回键标志
    protected boolean doExit = false;                                    //是否需要按两次返回键

    public PopupWindow popupWindow;                                        //浮框对象

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so this runs before
        // subclasses set their layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }


    /**
     * 显示提示框
     */
    public void showProgressDialog() {
        showProgressDialog(null);
    }

    // 屏蔽输入法
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked only on ACTION_DOWN, so one tap hides the keyboard once. The event is still
        // dispatched, so the tapped view receives it as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isHideInput(v, ev)) {
                HideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 点击位置在获得焦点的EditText之外时返回true
    private boolean isHideInput(View v, MotionEvent ev) {
        // Compares the tap with the EditText's window bounds using strict inequalities, so a tap
        // on an edge counts as outside. Example: an EditText at (100, 200) sized 300×50 has bottom
        // 250; a tap at (150, 220) keeps the keyboard and a tap at (150, 260) hides it.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top
                    && ev.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    /**
     * 隐藏键盘
     */
    private void HideSoftInput(IBinder token) {
        // A null window token skips the input-method call.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 关闭提示框
     */
    public void dismissProgressDialog() {
        // Clearing the field records that no dialog is open, so a second call does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    /**
     * toast信息
     * show a toast message.
     *
     * @param msg 提示内容
     */
    @UiThread
    public void toast(String msg) {
        ToastUtils.show(msg);
    }

    /**
     * 开始更新
     */
    protected void refresh() {
        try {
            // Resets to page 1 and detaches the footer click so a second load cannot start during
            // this one. footerPB and footerTV must be bound; otherwise the resulting exception is
            // only logged.
            requestPage = 1;
            if (footerBtn != null) {
                footerBtn.setOnClickListener(null);
            }
            footerPB.setVisibility(View.VISIBLE);
            footerTV.setText("正在加载");
        } catch (Exception e) {
            loggerUtils.E(TAG, e);
        }
    }

    /**
     * 下一页
     */
    protected void getMore() {
        try {
            // Asks for the page after the last one applied; for example, currentPage 2 gives
            // requestPage 3.
            requestPage = currentPage + 1;
            if (footerBtn != null) {
                footerBtn.setOnClickListener(null);
            }
            footerPB.setVisibility(View.VISIBLE);
            footerTV.setText("正在加载");
        } catch (Exception e) {
            loggerUtils.E(TAG, e);
        }
    }

    /**
     * 更新结束
     * 包含了下一页的情况
     */
    protected void returnNormal() {
        try {
            // More pages remain only while currentPage < pageCount, e.g. on page 2 of 5 the footer
            // reads "点击加载更多" and a click calls getMore. Otherwise currentPage is pinned to
            // pageCount and the footer is hidden, which also covers a pageCount of 0.
            if (pageCount > 0 && currentPage < pageCount) {
                footerView.setVisibility(View.VISIBLE);
                if (footerBtn != null) {
                    footerBtn.setVisibility(View.VISIBLE);
                    footerBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            getMore();
                        }
                    });
                }
                footerPB.setVisibility(View.GONE);
                footerTV.setText("点击加载更多");
            } else {
                currentPage = pageCount;
                footerView.setVisibility(View.GONE);
                if (footerBtn != null) {
                    footerBtn.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            loggerUtils.E(TAG, e);
        }
    }

    /**
     * 设置列表分页信息
     *
     * @param thisPage  数据当前页
     * @param pageCount 数据页数
     * @param data      数据（数组）
     */
    protected void setPageData(int thisPage, int pageCount, List data) {
        // The total is stored even when the reply is rejected below.
        this.pageCount = pageCount;

        // Drops replies for any page except the one last requested, e.g. a slow page 3 arriving
        // after refresh has set requestPage back to 1.
        if (requestPage != thisPage) {
            return;
        }

        currentPage = requestPage;

        // Page 1 replaces the list and later pages append. Null or empty data adds nothing, but
        // the adapter is still notified.
        if (currentPage == 1) {
            pageList.clear();
        }
        if (data != null && data.size() > 0) {
            pageList.addAll(data);
        }

        if (currentPage == 1) {
            // After a replace the adapter is invalidated, and the list is scrolled to the top only
            // when it has rows.
            adapter.notifyDataSetInvalidated();
            if (pageList.size() > 0) {
                listView.setSelection(0);
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 点击BACK后的处理，退出或两次BACK退出程序
     */
    protected void back() {
        // With doExit set, the first press shows a hint and records the time, and a second press
        // within 2000 ms finishes the activity. Presses at 0 and 1500 ms exit; presses at 0 and
        // 2500 ms only repeat the hint.
        if (doExit) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                toast("再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                loggerUtils.I(TAG, TAG + "===> exit from main...");
            }
        } else {
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("onKeyDown", "keyCode:" + keyCode);
        // The back key is consumed here, so all back handling goes through back() instead of the
        // framework default.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Pending toasts are cancelled and the dialog is closed before the window goes away.
        ToastUtils.cancel();
        dismissProgressDialog();
        super.onDestroy();
    }

}
