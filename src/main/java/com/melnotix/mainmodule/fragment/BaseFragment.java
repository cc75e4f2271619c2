/*
 * Abstract base for the app's fragments that fixes a lifecycle order: onCreate calls afterExtra,
 * onCreateView inflates the layout from viewById once and calls bindView, and onActivityCreated
 * calls afterView. Each onCreateView also builds a ServerDataManager. Its progress callbacks drive
 * one shared, lazily created progress dialog, and its network-failure callback offers the wireless
 * settings screen. For paged lists it keeps currentPage, requestPage and pageCount: refresh or
 * getMore choose the page to ask for, setPageData accepts only the matching reply into list and
 * adapter, and returnNormal updates the footer. Subclasses must assign list, adapter, listView and
 * the footer views before using these helpers.
 */
package com.melnotix.mainmodule.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.common.listener.NetConnectListener;
import com.melnotix.mainmodule.common.listener.ProgressDialogListener;
import com.melnotix.mainmodule.common.manage.ServerDataManager;
import com.melnotix.mainmodule.rxsupport.RxFragment;
import com.melnotix.mainmodule.utils.ToastUtils;
import com.melnotix.mainmodule.utils.loggerUtils;
import com.melnotix.mainmodule.wigdet.dialog.ZHYAlertDialog;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public abstract class BaseFragment extends RxFragment {

    /**
     * Built from BaseFragment itself, so every subclass logs under the same tag.
     */
    protected final String TAG = BaseFragment.class.getSimpleName();

    protected Context mContext;

    /**
     * Kept across onCreateView calls so the inflated layout is reused when the fragment's view is
     * recreated.
     */
    protected View rootView;

    /**
     * Created at most once per fragment by showProgressDialog and then reused for every later
     * show.
     */
    private Dialog progressDialog;

    protected ServerDataManager serverDataManager;

    protected FinalBitmap finalBitmap;

    protected ListView listView;

    protected BaseAdapter adapter;

    protected View footerView;
    protected View footerBtn;
    protected ProgressBar footerPB;
    protected TextView footerTV;

    /**
     * Rows behind adapter; setPageData clears it on page 1 and appends on later pages, so it must
     * be a mutable list.
     */
    protected List list;
    /**
     * currentPage is the last page accepted, requestPage the page asked for, and pageCount the
     * total reported by the server; a pageCount of 0 makes returnNormal hide the footer.
     */
    protected int currentPage = 1;
    protected int requestPage = 1;
    protected int pageCount = 0;

    public BaseFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // afterExtra runs before any view exists, so overrides cannot rely on views found in
        // bindView.
        afterExtra();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(viewById(), container, false);
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // A new manager and bitmap loader are built on every onCreateView, even when rootView is
        // reused.
        serverDataManager = new ServerDataManager(getActivity(),
                getResources().getString(R.string.host_url),
                new ProgressDialogListener() {

                    @Override
                    public void show(String message) {
                        // The message passed by the manager is ignored; the default please-wait
                        // text is shown instead.
                        showProgressDialog();
                    }

                    @Override
                    public void dismiss() {
                        dismissProgressDialog();
                    }
                }, new NetConnectListener(getActivity()) {
            @Override
            public void onFailure() {
                // Empty title; the positive button opens the system wireless settings, and the
                // negative one only closes the dialog.
                ZHYAlertDialog.show(getActivity(),
                        "",
                        "网络连接异常，请检查网络！",
                        "设置网络",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                                dialog.dismiss();
                            }
                        },
                        "取消",
                        new DialogInterface.OnClickListener() {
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
        finalBitmap = FinalBitmap.create(getActivity());//初始化FinalBitmap模块
        // Sets the bitmap loader's thread pool size to 12.
        finalBitmap.configBitmapLoadThreadSize(12);

        // bindView runs after the manager and bitmap loader exist, so subclasses may use them
        // there.
        bindView(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // afterView runs once the hosting activity is created and after bindView, so the views and
        // the activity are both available.
        afterView();
    }

    public void showProgressDialog() {
        showProgressDialog(getResources().getString(R.string.please_wait));
    }

    public void showProgressDialog(String msg) {

        try {
            // The dialog is created only while the activity is not finishing; if it is finishing
            // and no dialog exists yet, the lookup below throws and the catch only logs it.
            if (!getActivity().isFinishing() && progressDialog == null) {
                progressDialog = new Dialog(getActivity(), R.style.dialog_common);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setContentView(R.layout.comm_progress_dialog);
            }

            TextView tvProgress = (TextView) progressDialog.findViewById(R.id.common_dialog_progress_msg);

            // A null or empty message hides the text view and leaves the rest of the dialog
            // layout.
            if (msg != null && msg.length() > 0) {
                tvProgress.setVisibility(View.VISIBLE);
                tvProgress.setText(msg);
            } else {
                tvProgress.setVisibility(View.GONE);
            }

            if (this != null && progressDialog != null)
                progressDialog.show();

        } catch (Exception e) {
            loggerUtils.E(TAG, e);
        }
    }

    public void dismissProgressDialog() {
        // Does nothing when no dialog was created or it is already hidden; the dialog object is
        // kept for reuse.
        if (progressDialog != null && progressDialog.isShowing()) {

            progressDialog.dismiss();

        }

    }

    @LayoutRes
    public abstract int viewById();

    public void bindView(View mView){}

    @UiThread
    abstract public void afterView();

    @UiThread
    public void afterExtra(){}

    /**
     * The unchecked cast lets the caller's target type pick E, so a wrong type fails with
     * ClassCastException at the assignment.
     */
    public final <E extends View> E $(View view, int id) {
        return (E) view.findViewById(id);
    }

    @UiThread
    public void toast(String msg) {
        ToastUtils.show(msg);
    }

    /**
     * 刷新
     */
    protected void refresh() {
        try {
            // Asks for page 1 again and detaches the footer click so it cannot start another load
            // meanwhile; if footerPB or footerTV is unset, the exception is only printed.
            requestPage = 1;
            if (null != footerBtn)
                footerBtn.setOnClickListener(null);
            footerPB.setVisibility(View.VISIBLE);
            footerTV.setText("正在加载");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载更多
     */
    protected void getMore() {
        try {
            // Example: after page 2 was accepted, requestPage becomes 3, and currentPage stays 2
            // until setPageData accepts page 3.
            requestPage = currentPage + 1;
            if (null != footerBtn)
                footerBtn.setOnClickListener(null);
            footerPB.setVisibility(View.VISIBLE);
            footerTV.setText("正在加载");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 恢复底部状态
     */
    protected void returnNormal() {
        try {
            // The footer stays clickable only while pages remain: with pageCount 5, currentPage 3
            // shows 点击加载更多, while currentPage 5 hides it.
            if (pageCount > 0 && (currentPage < (pageCount))) {
                footerView.setVisibility(View.VISIBLE);
                if (null != footerBtn) {
                    footerBtn.setVisibility(View.VISIBLE);
                    footerBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // 加载更多
                            getMore();
                        }
                    });
                }
                footerPB.setVisibility(View.GONE);
                footerTV.setText("点击加载更多");
            } else {
                // Also clamps currentPage to pageCount, for example to 0 when the server reported
                // no pages.
                currentPage = pageCount;
                footerView.setVisibility(View.GONE);
                if (null != footerBtn)
                    footerBtn.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setPageData(int page, int count, List mList) {
        // pageCount is updated even from replies that are then dropped.
        pageCount = count;

        // Drops replies for any page other than the last one requested, for example a late page-2
        // reply after refresh set requestPage back to 1.
        if (requestPage != page)
            return;
        currentPage = requestPage;
        if (currentPage == 1) {
            list.clear();
        }
        if (null != mList && mList.size() > 0) {
            list.addAll(mList);
        }
        if (currentPage == 1) {
            // Page 1 replaced the whole list, so the adapter is invalidated and the list scrolled
            // to the top; later pages only notify a change.
            adapter.notifyDataSetInvalidated();
            if (list.size() > 0)
                listView.setSelection(0);// 滚动置顶
        } else
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Cancels any pending toast and closes the dialog before the base class tears down.
        ToastUtils.cancel();
        dismissProgressDialog();
        super.onDestroy();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
