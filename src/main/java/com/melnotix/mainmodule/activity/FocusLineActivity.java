/*
 * Shows the user's followed routes as a list of start and end city names, and lets them add or
 * delete routes. getAddress fetches the "route" list and builds a new addressList from the JSON
 * array. It also rebuilds the FocusLineUtils key list and caches the raw response, then tells
 * MyAdapter to redraw. The add button passes the current list to AddLineActivity, and a RESULT_OK
 * reply triggers a reload. A row's delete button asks for confirmation, sends a delete for that
 * route id, and reloads on success, so the list only ever changes through getAddress.
 */
package com.melnotix.mainmodule.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melnotix.mainmodule.BaseApplication;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.response.BaseParserBean;
import com.melnotix.mainmodule.response.LineParserBean;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.utils.LogTool;
import com.melnotix.mainmodule.utils.Utility;
import com.melnotix.mainmodule.wigdet.FocusLineUtils;
import com.melnotix.mainmodule.wigdet.dialog.ZHYAlertDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class FocusLineActivity extends BaseActivity implements View.OnClickListener {
    /**
     * MyAdapter reads the addressList field on every call rather than holding its own copy.
     * Replacing the list therefore only shows up once notifyDataSetChanged runs.
     */
    MyAdapter adapter = new MyAdapter();
    private LinearLayout add_line;
    /**
     * Starts empty in initView so the adapter can count it before the first response arrives. Each
     * successful load swaps in a new ArrayList, and the Serializable cast in onClick relies on
     * that type.
     */
    public List<LineParserBean> addressList;
    private LineParserBean linebean;

    @Override
    public int viewById() {
        return R.layout.activity_focus_line;
    }

    @Override
    protected void initView() {
        addressList = new ArrayList<LineParserBean>();
        // initData sets the adapter on listView, so initView must have run first.
        listView = (ListView) $(R.id.list_lines);
        add_line = (LinearLayout) $(R.id.add_line);
        add_line.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle("我的路线");
        showBackBtn();
        listView.setAdapter(adapter);
        getAddress(false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.add_line) {
            Intent intent = new Intent();
            intent.setClass(FocusLineActivity.this, AddLineActivity.class);
            Bundle mBundle = new Bundle();
            // AddLineActivity receives the whole current list under the key "LineParserBean".
            // Request code 0 is the one onActivityResult matches.
            mBundle.putSerializable("LineParserBean", (Serializable) addressList);
            intent.putExtras(mBundle);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or any other result code leaves the shown list untouched.
        if (resultCode == RESULT_OK && requestCode == 0) {
            // 编辑回来，重新获取数据
            getAddress(false);
        }
    }

    /**
     * Row ids are the positions themselves, and every getter indexes straight into addressList.
     */
    class MyAdapter extends BaseAdapter {
        private Button delete;
        private TextView tv_start, tv_end;

        @Override
        public int getCount() {
            return addressList.size();
        }

        @Override
        public LineParserBean getItem(int position) {
            return addressList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call. The tv_start, tv_end and delete fields
            // therefore point only at the most recently built row.
            convertView = LayoutInflater.from(FocusLineActivity.this).inflate(
                    R.layout.activity_focus_on_line_listitem, null);

            tv_start = (TextView) convertView.findViewById(R.id.city_start_tv);
            tv_end = (TextView) convertView.findViewById(R.id.city_end_tv);
            delete = (Button) convertView.findViewById(R.id.delete_city);
            // The position is stored on the button so the shared click logic can recover which row
            // was tapped.
            delete.setTag(position);
            delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tag is turned back into an int through its string form. getItem(index)
                    // is read when the click happens, so it uses whatever addressList holds at
                    // that moment.
                    final int index = Integer.parseInt("" + v.getTag());
                    // The prompt names both cities of the row. Confirming dismisses the dialog and
                    // deletes by the bean's server id, not by its list position.
                    ZHYAlertDialog.show(FocusLineActivity.this, "", "确定要删除 "
                            + getItem(index).getCityAName() + " 到 " + getItem(index).getCityBName()
                            + " 的路线", "删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // 删除该项
                            deleteAddress(getItem(index).getId());
                        }
                    }, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            });
            System.out.println("getItem(arg0).getCityAName()" + getItem(position).getCityAName());
            tv_start.setText(getItem(position).getCityAName());
            tv_end.setText(getItem(position).getCityBName());

            return convertView;
        }

    }

    /**
     * Sends a GET to "route" with the cookie attached. isNeedCache is passed through to
     * serverDataManager, and both callers here pass false.
     */
    private void getAddress(boolean isNeedCache) {
        try {
            RequestBean requestBean = new RequestBean();
            requestBean.setContext(this);
            requestBean.setRequestUrl("route");
            requestBean.setNeedEncrypting(false);
            requestBean.setNeedSetCookie(true);
            requestBean.setHttpType(ElementComParams.HTTP_TYPE_GET_LINE);
            serverDataManager.getDataFromServerHttpGet(requestBean, new DataCallback<BaseParserBean>() {
                @Override
                public void processData(int statusCode, BaseParserBean result, String response) {
                    try {
                        if (statusCode == 200) {
                            // Both the FocusLineUtils keys and the list are reset before parsing.
                            // A response with zero routes therefore shows an empty list and the
                            // "add a route" toast.
                            FocusLineUtils.getInstance().clearList();
                            addressList = new ArrayList<LineParserBean>();
                            // An empty or null body skips parsing and also skips writing the
                            // cache.
                            if (Utility.isNotNull(response)) {
                                JSONArray array = new JSONArray(response);
                                Map areaCodeNameMap = BaseApplication.getInstance().areaCodeNameMap;

                                for (int i = 0; i < array.length(); i++) {
                                    String text = array.getJSONObject(i).toString();
                                    Gson gson = new Gson();

                                    // Each array element is turned back into a string and mapped
                                    // by Gson. The city names are then filled in from
                                    // areaCodeNameMap, keyed by the district code as a string. A
                                    // code missing from the map leaves that name null.
                                    LineParserBean bean = gson.fromJson(text, LineParserBean.class);
                                    bean.setCityAName((String) areaCodeNameMap.get("" + bean.getDistrictA()));
                                    bean.setCityBName((String) areaCodeNameMap.get("" + bean.getDistrictB()));

                                    // 用于判断关注路线
                                    StringBuffer sbBuffer = new StringBuffer();
                                    // The key is the two district codes joined with no separator;
                                    // for example, 110101 and 310101 give "110101310101".
                                    sbBuffer.append("" + bean.getDistrictA()).append(
                                            "" + bean.getDistrictB());
                                    FocusLineUtils.getInstance().addStart(sbBuffer.toString());

                                    addressList.add(bean);
                                }
                                // The raw JSON text is stored under "SP_FOCUS_LINES", not the
                                // parsed beans.
                                Utility.saveStringToLightDB(FocusLineActivity.this,
                                        "SP_FOCUS_LINES", response);
                            }
                            if (addressList.size() == 0) {
                                toast("请添加路线");
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // The generic failure toast appears only when judgeStatusCode returns
                            // false for this status.
                            if (!Utility.judgeStatusCode(FocusLineActivity.this, statusCode,
                                    response)) {
                                toast("获取路线失败");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, isNeedCache);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one route by server id and then reloads the list from the server instead of removing
     * the row locally.
     */
    private void deleteAddress(int routeId) {
        if (addressList == null || addressList.size() == 0) {
            return;
        }
        // At least one followed route must remain. With one or no entries, no request is sent.
        if (addressList.size() <= 1) {
            toast("无法删除，至少需要关注一条路线");
            return;
        }

        try {
            RequestBean requestBean = new RequestBean();
            requestBean.setContext(this);
            requestBean.setRequestUrl("route/" + routeId);
            requestBean.setNeedEncrypting(false);
            requestBean.setHttpType(ElementComParams.HTTP_TYPE_POST_JSON);
            serverDataManager.getDataFromServerHttpDelete(requestBean,
                    new DataCallback<BaseParserBean>() {
                        @Override
                        public void processData(int statusCode, BaseParserBean result,
                                                String errorMsg) {
                            try {
                                if (statusCode == 200) {
                                    toast("删除路线成功！");
                                    // Reloading refreshes both the list and the FocusLineUtils
                                    // keys after the server has removed the route.
                                    getAddress(false);
                                } else {
                                    if (!Utility.judgeStatusCode(FocusLineActivity.this, statusCode,
                                            errorMsg)) {
                                        toast("删除路线失败");
                                    }
                                }
                            } catch (Exception e) {
                                // errorMsg is passed to LogTool as its first argument.
                                LogTool.e(errorMsg, e);
                            }
                        }
                    }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
