/*
 * Base for FragmentActivity screens. It holds the ServerDataManager that subclasses create, the
 * progress dialog contract, toast shortcuts, the ListView paging footer, and back-key handling
 * with an optional double-press exit. Paging runs in order: refresh or getMore marks the requested
 * page and shows the loading footer, setPageData applies the matching reply, and returnNormal
 * shows or hides the load-more footer. Unlike ElementActivity, it has no keyboard-hiding touch
 * handling and does not cancel toasts on destroy.
 */
package com.melnotix.mainmodule.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melnotix.mainmodule.common.manage.ServerDataManager;
import com.melnotix.mainmodule.utils.loggerUtils;

import java.util.List;

/**
 * FragmentActivity 基类
 */
public abstract class ElementFragmentActivity extends FragmentActivity {

    /**
     * Fixed to this base class's name for every subclass.
     */
    protected final String TAG = ElementFragmentActivity.class.getSimpleName();

    /**网络请求访问类*/
    public ServerDataManager serverDataManager;
    /** 等待框*/
    public Dialog progressDialog;
    /** 显示等待框*/
    public abstract void showProgressDialog(String strMsg);

    protected BaseAdapter adapter;                                //列表适配器
    protected ListView listView;                                //列表控件
    protected List pageList;                                            //分页实体
    /**
     * requestPage is the page asked for, currentPage the last page applied, and pageCount the
     * total last passed to setPageData.
     */
    protected int currentPage = 1;                                        //当前页码
    protected int requestPage = 1;                                        //请求页码
    protected int pageCount = 0;                                        //总页数
    protected View footerBtn;                                            //脚部按钮
    protected TextView footerTV;                                        //脚部文字信息
    protected View footerView;                                            //脚部布局容器
    protected ProgressBar footerPB;                                        //脚部进度条
    protected long exitTime = 0;                                        //返回键标志
    protected boolean doExit = false;                                    //是否需要按两次返回键

    public PopupWindow popupWindow;                                        //浮框对象

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested after super.onCreate but before any subclass calls setContentView, as window
        // features require.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void showToastShort(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToastLong(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * The int overloads take a string resource id, not text to display.
     */
    public void showToastShort(int strRseId) {
        Toast.makeText(this, strRseId, Toast.LENGTH_SHORT).show();
    }

    public void showToastLong(int strRseId) {
        Toast.makeText(this, strRseId, Toast.LENGTH_LONG).show();
    }

    /**
     * 显示提示框
     */
    public void showProgressDialog() {
        // Passing null lets the subclass show the dialog with no message line, as
        // BaseFragmentActivity does.
        showProgressDialog(null);
    }

    /**
     * 关闭提示框
     */
    public void dismissProgressDialog() {
        // Once the field is null, further calls do nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 开始更新
     */
    protected void refresh() {
        try {
            // Restarts from page 1 and removes the footer click so the load cannot be triggered
            // twice. Failures from unbound footer views are logged instead of thrown.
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
            // Targets the page after the last one applied, e.g. currentPage 4 gives requestPage 5.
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
            // With pageCount 3, currentPage 1 or 2 keeps the load-more footer and currentPage 3
            // hides it; a pageCount of 0 always hides it and sets currentPage to 0.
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
        this.pageCount = pageCount;

        // A reply for any page other than requestPage is ignored, although its pageCount has
        // already been stored.
        if (requestPage != thisPage) {
            return;
        }

        currentPage = requestPage;

        // The first page clears the old rows before adding, so a refresh never mixes old and new
        // data.
        if (currentPage == 1) {
            pageList.clear();
        }
        if (data != null && data.size() > 0) {
            pageList.addAll(data);
        }

        // A replaced list is invalidated and scrolled to the top if it is non-empty; an appended
        // page only triggers notifyDataSetChanged.
        if (currentPage == 1) {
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
        // Two back presses within 2000 ms exit; a slower second press shows the short hint again
        // and restarts the timer.
        if (doExit) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                showToastShort("再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                Log.i(TAG, TAG + "===> exit from main...");
            }
        } else {
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("onKeyDown", "keyCode:" + keyCode);
        // Consumes the back key so back() alone decides whether to finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog directly and clears the field before the framework tears down the
        // window.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }
}
