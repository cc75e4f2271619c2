/*
 * Backs a list view of alarm records: a row is inflated from alarm_lv_item only when no recycled
 * view is offered, and its three text fields are filled with the number, type and time of the
 * record at that position.
 */
package com.melnotix.mainmodule.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.response.AlarmParseBean;

import java.util.List;

public class AlarmTreatedAdapter extends BaseAdapter {

    private Context context;
    private List<AlarmParseBean.DataContentVo> list;

    public AlarmTreatedAdapter(Context context, List<AlarmParseBean.DataContentVo> list) {
        this.context = context;
        this.list = list;
    }


    /**
     * Swaps the backing list by reference only; the caller must call notifyDataSetChanged for the
     * list view to redraw.
     */
    public void setList(List<AlarmParseBean.DataContentVo> list){
        this.list=list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.alarm_lv_item, null);
        }

        // No holder is kept, so the three child lookups repeat on every bind, recycled rows
        // included.
        TextView tv_number = (TextView) convertView.findViewById(R.id.alarm_number);
        TextView tv_result = (TextView) convertView.findViewById(R.id.alarm_result);
        TextView tv_time = (TextView) convertView.findViewById(R.id.alarm_time);

        tv_number.setText(list.get(position).getNumber());
        tv_result.setText(list.get(position).getType());
        tv_time.setText(list.get(position).getTime());

        return convertView;
    }
}
