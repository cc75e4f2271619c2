/*
 * Lets the user choose a time range for the vehicle's track (today, yesterday, last hour, or a
 * custom start and end) and posts it to the track server. If the reply holds at least two points,
 * it opens TrackActivity with the raw JSON and the range in milliseconds. The selected state of
 * the four tab TextViews decides which mode commit uses. Each set* method selects exactly one tab
 * and enables the start and end pickers only in custom mode. Commit fills starttimeStr and
 * endtimeStr as "yyyy-MM-dd HH:mm" text, and getDataFromCould parses them back with format1, so
 * every range string must match that pattern.
 */
package com.melnotix.mainmodule.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.response.AlarmParseBean;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.utils.Utility;
import com.melnotix.mainmodule.wigdet.popwindow.DatePickerPopWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

public class LocusSearchActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_today;
    private TextView tv_yesterday;
    private TextView tv_hour;
    private TextView tv_zidingyi;
    private RelativeLayout lay_starttime;
    private RelativeLayout lay_endtime;
    private TextView tv_starttime;
    private TextView tv_endtime;
    private Button btn_commit;
    /**
     * Set only when commit is pressed; getDataFromCould and its callback parse these with format1,
     * so they must be in "yyyy-MM-dd HH:mm" form.
     */
    private String starttimeStr;
    private String endtimeStr;

    /**
     * Gives only the date part; commit appends a fixed " 00:00" or " 23:59" to it.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Used only to pass the current time to the date picker as its starting value.
     */
    private SimpleDateFormat format3 = new SimpleDateFormat("yyyyMMddHHmmss");

    @Override
    public int viewById() {
        return R.layout.activity_locus_search;
    }

    @Override
    protected void initView() {
        tv_today = (TextView) findViewById(R.id.locus_today);
        tv_yesterday = (TextView) findViewById(R.id.locus_yesterday);
        tv_hour = (TextView) findViewById(R.id.locus_hour);
        tv_zidingyi = (TextView) findViewById(R.id.locus_zidingyi);
        lay_starttime = (RelativeLayout) findViewById(R.id.lay_starttime);
        lay_endtime = (RelativeLayout) findViewById(R.id.lay_endtime);
        tv_starttime = (TextView) findViewById(R.id.tv_starttime);
        tv_endtime = (TextView) findViewById(R.id.tv_endtime);
        btn_commit = (Button) findViewById(R.id.btn_commit);

        tv_today.setOnClickListener(this);
        tv_yesterday.setOnClickListener(this);
        tv_hour.setOnClickListener(this);
        tv_zidingyi.setOnClickListener(this);
        lay_starttime.setOnClickListener(this);
        lay_endtime.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
        // Makes today the default mode. This also removes the picker listeners set just above, so
        // the start and end rows start out disabled.
        setToday();
    }

    private void setToday() {
        tv_today.setSelected(true);
        tv_yesterday.setSelected(false);
        tv_hour.setSelected(false);
        tv_zidingyi.setSelected(false);

        // Removing the listeners disables the start and end rows in every non-custom mode, and the
        // unfocus colour below marks them as inactive.
        lay_starttime.setOnClickListener(null);
        lay_endtime.setOnClickListener(null);

        lay_starttime.setBackgroundColor(getResources().getColor(R.color.edt_unfocus_color));
        lay_endtime.setBackgroundColor(getResources().getColor(R.color.edt_unfocus_color));

    }

    private void setYesterday() {
        tv_today.setSelected(false);
        tv_yesterday.setSelected(true);
        tv_hour.setSelected(false);
        tv_zidingyi.setSelected(false);

        lay_starttime.setOnClickListener(null);
        lay_endtime.setOnClickListener(null);

        lay_starttime.setBackgroundColor(getResources().getColor(R.color.edt_unfocus_color));
        lay_endtime.setBackgroundColor(getResources().getColor(R.color.edt_unfocus_color));
    }

    private void setHour() {
        tv_today.setSelected(false);
        tv_yesterday.setSelected(false);
        tv_hour.setSelected(true);
        tv_zidingyi.setSelected(false);

        lay_starttime.setOnClickListener(null);
        lay_endtime.setOnClickListener(null);

        lay_starttime.setBackgroundColor(getResources().getColor(R.color.edt_unfocus_color));
        lay_endtime.setBackgroundColor(getResources().getColor(R.color.edt_unfocus_color));
    }

    private void setZidingyi() {
        tv_today.setSelected(false);
        tv_yesterday.setSelected(false);
        tv_hour.setSelected(false);
        tv_zidingyi.setSelected(true);

        // Only custom mode gives the rows their normal background and attaches this activity as
        // their listener, so the picker branches of onClick can only be reached here.
        lay_starttime.setBackgroundColor(getResources().getColor(R.color.main_bg));
        lay_endtime.setBackgroundColor(getResources().getColor(R.color.main_bg));

        lay_starttime.setOnClickListener(this);
        lay_endtime.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle("轨迹查询");
        showBackBtn();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.locus_today) {
            setToday();

        } else if (id == R.id.locus_yesterday) {
            setYesterday();

        } else if (id == R.id.locus_hour) {
            setHour();

        } else if (id == R.id.locus_zidingyi) {
            setZidingyi();

        } else if (id == R.id.lay_starttime) {
            // The picker gets the current time as a starting value and tv_starttime as the view it
            // fills in; commit later reads the chosen value from that TextView.
            DatePickerPopWindow datePickerPopWindow = new DatePickerPopWindow(LocusSearchActivity.this, format3.format(new Date()), tv_starttime);

            // 使Activity半透明。
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Dims the whole window to half opacity while the picker is shown; the dismiss
            // listener restores alpha 1 however the popup closes.
            params.alpha = 0.5f;
            getWindow().setAttributes(params);

            datePickerPopWindow.showAtLocation(findViewById(R.id.parent_lay), Gravity.CENTER, 0, 0);
            datePickerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {

                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 1f;
                    getWindow().setAttributes(params);

                }
            });

        } else if (id == R.id.lay_endtime) {
            DatePickerPopWindow datePickerPopWindow1 = new DatePickerPopWindow(LocusSearchActivity.this, format3.format(new Date()), tv_endtime);

            // 使Activity半透明。
            WindowManager.LayoutParams params1 = getWindow().getAttributes();
            params1.alpha = 0.5f;
            getWindow().setAttributes(params1);

            datePickerPopWindow1.showAtLocation(findViewById(R.id.parent_lay), Gravity.CENTER, 0, 0);
            datePickerPopWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 1f;
                    getWindow().setAttributes(params);
                }
            });

        } else if (id == R.id.btn_commit) {
            // In custom mode the range comes from the user's text and must pass every check below.
            // The other modes compute a range that needs no checks.
            if (tv_zidingyi.isSelected()) {
                if ("".equals(tv_starttime.getText().toString().trim())) {
                    toast("开始时间不能为空");
                    return;
                }
                if ("".equals(tv_endtime.getText().toString().trim())) {
                    toast("截止时间不能为空");
                    return;
                }
                starttimeStr = tv_starttime.getText().toString().trim();
                endtimeStr = tv_endtime.getText().toString().trim();
                // 判断选择的时间不能大于当前时间

                try {
                    // Each string is parsed again and compared with the current moment, so a start
                    // or end later than now stops the request.
                    if (format1.parse(starttimeStr).after(new Date()) || format1.parse(endtimeStr).after(new Date())) {
                        toast("查询时间不能大于当前时间");
                        return;
                    }

                    if (format1.parse(starttimeStr).after(format1.parse(endtimeStr))) {
                        toast("开始时间不能大于截止时间");
                        return;
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // A false result from Utility.timeForMonth stops the query with a toast about a
                // 30-day limit.
                if (!Utility.timeForMonth(starttimeStr, endtimeStr)) { // 开始时间和截止时间之间的时间间隔超过了一个月
                    toast("时间间隔不能大于30天");
                    return;
                }

            } else {

                if (tv_today.isSelected()) {
                    // Today runs from midnight to now. For example, at 14:05 the strings are
                    // "<today> 00:00" and "<today> 14:05".
                    starttimeStr = format.format(new Date()) + " 00:00";
                    endtimeStr = format1.format(new Date());

                } else if (tv_yesterday.isSelected()) {
                    Calendar calendar1 = Calendar.getInstance();
                    // Calendar arithmetic moves back across month and year boundaries correctly.
                    // The range covers that whole day from 00:00 to 23:59.
                    calendar1.add(Calendar.DAY_OF_MONTH, -1);
                    starttimeStr = format.format(calendar1.getTime()) + " 00:00";
                    endtimeStr = format.format(calendar1.getTime()) + " 23:59";

                } else if (tv_hour.isSelected()) {
                    Calendar calendar = Calendar.getInstance();
                    // The last hour runs from one hour ago to now. At 00:30 the start becomes
                    // 23:30 of the previous day, because Calendar also moves the date back.
                    calendar.add(Calendar.HOUR_OF_DAY, -1);
                    starttimeStr = format1.format(calendar.getTime());
                    endtimeStr = format1.format(new Date());
                }

            }
            // The query runs with needLoading set to false.
            getDataFromCould(false);
        }
    }

    /**
     * Builds a JSON POST whose from and to values are epoch milliseconds parsed from the
     * minute-precision range strings. Any exception while building, such as missing vehicle data
     * or unparsable text, is logged and no request is sent.
     */
    private void getDataFromCould(boolean needLoading) {
        try {
            RequestBean bean = new RequestBean();
            // A LinkedHashMap keeps the keys in insertion order in the request body.
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            map.put("licensePlate", Utility.getAccountInfo(this).getVehicle().getPlateNumber()); // 该车的车牌号
            map.put("from", format1.parse(starttimeStr).getTime());
            map.put("to", format1.parse(endtimeStr).getTime());
            map.put("userId", 1256);

            bean.setRequestUrl(getString(R.string.track_host_url) + "trackHistoryForLogistics");
            bean.setRequestDataMap(map);
            bean.setContext(this);
            bean.setNeedEncrypting(false);
            bean.setDoGZip(false);
            bean.setParseClass(AlarmParseBean.class);
            bean.setHttpType(ElementComParams.HTTP_TYPE_POST_JSON);
            serverDataManager.getDataFromServer("other", bean, new DataCallback<AlarmParseBean>() {
                @Override
                public void processData(int statusCode, AlarmParseBean parseBean, String resultString) {
                    try {
                        if (statusCode == 200 && parseBean != null) {
                            if (parseBean.getCode() == 0) {
                                // A missing data list or one with fewer than two entries counts as
                                // no track. Two or more sends the full raw response string on to
                                // TrackActivity.
                                if (parseBean.getData()==null||parseBean.getData().size() < 2) {
                                    toast("该段时间没有轨迹！");
                                } else {
                                    Intent mIntent = new Intent(LocusSearchActivity.this, TrackActivity.class);
                                    mIntent.putExtra("json", resultString);
                                    // Parses the same strings again, so the extras hold the same
                                    // from and to values that were sent in the request.
                                    mIntent.putExtra("from", format1.parse(starttimeStr).getTime());
                                    mIntent.putExtra("to", format1.parse(endtimeStr).getTime());
                                    startActivity(mIntent);
                                }
                            } else {
                                toast("该段时间没有轨迹！");
                            }
                        } else {
                            toast("该段时间没有轨迹！");
                        }
                    } catch (Exception e) {
                        // Any exception while handling the reply, including a parse failure, is
                        // only logged and no screen opens.
                        e.printStackTrace();
                    }
                }


            }, needLoading);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
