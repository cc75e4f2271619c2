/*
 * Lists the stored messages for the logged-in account, newest first, taken from local FinalDb
 * RecommendVo rows filtered on message_phone. initData reads the account name into phone and calls
 * getMessage. On an io thread that method deletes rows more than seven weeks old, then on the main
 * thread reloads beans and switches between the empty view and the list. Pull-to-refresh runs
 * MyAsync, which reads the rows again and ends the refresh animation. The adapter reads the shared
 * beans field directly. The title bar's right button opens a dialog for placing a phone call,
 * asking for CALL_PHONE first on API 23 and up.
 */
package com.melnotix.mainmodule.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melnotix.mainmodule.BaseApplication;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.response.RecommendVo;
import com.melnotix.mainmodule.utils.Utility;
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
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 查看消息
 */
public class MessageCenterActivity extends BaseActivity{
    private PullToRefreshListView listView;
    /**
     * Built when the activity is constructed; each of its calls reads whatever list beans holds at
     * that moment.
     */
    private MyMessageAdapter myMessageAdapter = new MyMessageAdapter();
    /**
     * Replaced as a whole, never changed in place, by getMessage's onSuccess and by
     * MyAsync.onPostExecute, and each replacement is followed by notifyDataSetChanged.
     */
    private List<RecommendVo> beans;
    private LinearLayout empty_data;
    /**
     * Account name used by phoneWhere; when it is null the clause becomes message_phone='null'.
     */
    private String phone;

    @Override
    public int viewById() {
        return R.layout.activity_message_center;
    }

    @Override
    protected void initView() {
        empty_data = $(R.id.empty_data);
        listView =  $(R.id.pull_refresh_list);
    }

    @Override
    protected void initData() {

        setTitle("消息中心");
        showBackBtn();
        showRightBtn(R.mipmap.customer,new MyPhoneListener());

        // Has to come before getMessage, because every query builds its clause from phone.
        phone = Utility.getAccountInfo(this).getAccountName();

        // An empty list is set before setAdapter, so getCount returns 0 rather than failing before
        // the first load finishes.
        beans = new ArrayList<>();
        getMessage();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Text for the pull header's "last updated" line: abbreviated date and time of
                // this refresh.
                String label = DateUtils.formatDateTime(MessageCenterActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // MyAsync finishes later, so the check below runs at once on the list as it was
                // before this refresh's result.
                new MyAsync().execute();
                if(beans==null||beans.size()==0){
                    empty_data.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    return;
                }else {
                    empty_data.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    myMessageAdapter.notifyDataSetChanged();
                }
            }
        });
        listView.setAdapter(myMessageAdapter);
    }

    // 按当前账号筛选消息的查询条件，单引号已转义
    private String phoneWhere() {
        // Example: O'Brien gives message_phone='O''Brien'.
        String safePhone = phone == null ? null : phone.replace("'", "''");
        return "message_phone='" + safePhone + "'";
    }

    public void getMessage(){

        // Single.create runs the body once per subscription and reports either one value or one
        // error.
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {

                // Runs on the io scheduler, so both the database read and the deletes stay off the
                // main thread. The rows stay local: the adapter reads beans on the main thread.
                List<RecommendVo> found =  BaseApplication.getInstance().db.findAllByWhere(RecommendVo.class, phoneWhere(), "time desc");

                long nowTime = System.currentTimeMillis();
                //判断是否删除
                for (int i = 0; i < found.size(); i++) {
                    // The divisor is one week in milliseconds: 24*60*60*1000*7 = 604,800,000,
                    // which still fits in an int. So weeks is the age in weeks, and a row is
                    // deleted once it is more than 7 weeks old. A message 50 days old gives
                    // weeks ≈ 7.14 and is removed.
                    double weeks = (double) (nowTime - found.get(i).getTime()) / (24 * 60 * 60 * 1000 * 7);
                    if (weeks > 7) {
                        BaseApplication.getInstance().db.delete(found.get(i));
                    }
                }
                // The emitted value is ignored; onSuccess only uses it as the signal that the
                // deletes are done. If a database call throws, Rx sends the error to onError,
                // which does nothing, and the list keeps its earlier content.
                emitter.onSuccess(true);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                // Read again after the deletes, so the list leaves out the rows just removed.
                beans =  BaseApplication.getInstance().db.findAllByWhere(RecommendVo.class, phoneWhere(), "time desc");
                if(beans==null||beans.size()==0){
                    empty_data.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    return;
                }else {
                    empty_data.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    myMessageAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });


    }
    public class MyPhoneListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Dialog with an empty title, a call button and a cancel button; both dismiss it
            // first.
            ZHYAlertDialog.show(MessageCenterActivity.this, "","400-000-0000", "拨打", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Runtime permission only applies from API 23; on older versions the manifest
                    // grant is enough and the call goes ahead at once.
                    if (Build.VERSION.SDK_INT>=23){
                        if (ContextCompat.checkSelfPermission(MessageCenterActivity.this,Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED){
                            // Request code 10023 has to match the check in
                            // onRequestPermissionsResult, where the call resumes once permission
                            // is granted.
                            ActivityCompat.requestPermissions(MessageCenterActivity.this,new String[]{Manifest.permission.CALL_PHONE},10023);
                            return;
                        }else {
                            Utility.callPhone(MessageCenterActivity.this, "");
                        }
                    }else {
                        Utility.callPhone(MessageCenterActivity.this, "");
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 10023) {
            // An empty grantResults array, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Utility.callPhone(MessageCenterActivity.this, "");
            } else {
                toast("请同意打电话权限");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    class MyAsync extends AsyncTask<Void,Void,Void> {
        /**
         * Stays null if the query throws, and then onPostExecute keeps the current beans.
         */
        private List<RecommendVo> found;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Reads on a worker thread. onPostExecute, on the main thread, hands the rows to
                // the adapter and ends the pull-to-refresh animation.
                found =  BaseApplication.getInstance().db.findAllByWhere(RecommendVo.class, phoneWhere(), "time desc");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (found != null) {
                beans = found;
                myMessageAdapter.notifyDataSetChanged();
            }
            // The refresh animation is ended even when the read failed, so the header does not
            // keep spinning.
            if (listView!=null) {
                listView.onRefreshComplete();
            }

        }
    }



    class MyMessageAdapter extends BaseAdapter{


        /**
         * Shared holder field; getView sets it again before each use, so a value left from an
         * earlier row is never read.
         */
        ViewHolder viewHolder;

        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public RecommendVo getItem(int i) {
            return beans.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated only when no recycled view is given; otherwise the holder
            // stored in its tag is reused.
            if(view==null){
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(MessageCenterActivity.this).inflate(R.layout.item_message_center_list, null);
                view.setTag(viewHolder);
                viewHolder.line_message =  view.findViewById(R.id.line_message);
                viewHolder.time_tv =  view.findViewById(R.id.time_tv);
                viewHolder.title =  view.findViewById(R.id.title);
                viewHolder.tv_message =  view.findViewById(R.id.tv_message);
            }else {
                viewHolder = (ViewHolder) view.getTag();
            }
            RecommendVo item = getItem(i);
            // With a missing title or message the whole block is hidden and no text is set, so a
            // recycled row's old text stays hidden behind it.
            if(TextUtils.isEmpty(item.getTitle())||TextUtils.isEmpty(item.getMsg())){
                viewHolder.line_message.setVisibility(View.GONE);

            }else {
                viewHolder.line_message.setVisibility(View.VISIBLE);
                viewHolder.title.setText(item.getTitle());
                viewHolder.tv_message.setText(item.getMsg());
                // The stored time is a millisecond timestamp, formatted with the shared
                // Utility.sdf4 formatter.
                viewHolder.time_tv.setText(Utility.sdf4.format(new Date(item.getTime())));
            }
            return view;
        }

        /**
         * Keeps the row's child views so a recycled row skips findViewById.
         */
        class ViewHolder {
            LinearLayout line_message;
            TextView time_tv,title,tv_message;

        }
    }

}
