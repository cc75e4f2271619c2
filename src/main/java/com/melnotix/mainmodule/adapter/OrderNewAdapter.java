/*
 * Shows order summaries in a list view, one row per OrderListParserBean, with a holder stored in
 * each row's tag that caches the row's child views. Rows are appended through setData and emptied
 * through clearData; only the Context constructor creates the backing list, so after the
 * no-argument constructor setData and clearData do nothing and getCount cannot run. Each row shows
 * an icon chosen by isSpecific, the formatted time, the from and to cities resolved through
 * Utility.getCity, the price, the cargo name and the weight in tonnes.
 */
package com.melnotix.mainmodule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.response.OrderListParserBean;
import com.melnotix.mainmodule.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderNewAdapter extends BaseAdapter {

    private Context context;
    private List<OrderListParserBean> beans;
    /**
     * Kept as a field, but getView reassigns it on every call, so it only points at the holder of
     * the row being bound.
     */
    ViewHolder viewHolder = null;

    public OrderNewAdapter() {
    }

    /**
     * Appends rather than replaces, so repeated calls grow the list; call clearData first to
     * reload from scratch.
     */
    public void setData(List<OrderListParserBean> beans) {
        if (this.beans != null) {
            this.beans.addAll(beans);
            notifyDataSetChanged();
        }
    }

    public List<OrderListParserBean> getData() {
        return beans;
    }

    public void clearData() {
        if (this.beans != null) {
            // Unlike setData this does not call notifyDataSetChanged, so the list keeps showing
            // old rows until the next notify.
            this.beans.clear();
        }
    }



    public OrderNewAdapter(Context context) {
        this.context = context;
        beans = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public OrderListParserBean getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_list, null);

            convertView.setTag(viewHolder);


            viewHolder.order_img_isspecific = (ImageView) convertView.findViewById(R.id.order_img_isspecific);
            viewHolder.item_tv_from_city = (TextView) convertView.findViewById(R.id.item_tv_from_city);
            viewHolder.item_tv_to_city = (TextView) convertView.findViewById(R.id.item_tv_to_city);
            viewHolder.item_tv_price = (TextView) convertView.findViewById(R.id.item_tv_price);
            viewHolder.item_tv_huowu = (TextView) convertView.findViewById(R.id.item_tv_huowu);
            viewHolder.item_tv_weight = (TextView) convertView.findViewById(R.id.item_tv_weight);
            viewHolder.item_tv_time = (TextView) convertView.findViewById(R.id.item_tv_time);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        OrderListParserBean bean = getItem(position);

        if (bean.isSpecific()) {
            viewHolder.order_img_isspecific.setImageResource(R.mipmap.icon_order_dx);
        } else {
            viewHolder.order_img_isspecific.setImageResource(R.mipmap.icon_order_cg);
        }

        // getTime is passed to Date as epoch milliseconds.
        viewHolder.item_tv_time.setText(Utility.sdf4.format(new Date(bean.getTime())));
        viewHolder.item_tv_from_city.setText(Utility.getCity(context, bean.getFromAreaCode()));
        viewHolder.item_tv_to_city.setText(Utility.getCity(context, bean.getToAreaCode()));
        viewHolder.item_tv_price.setText(bean.getPrice() + "");

        if (bean.getCargoName() != null) {
            // A comma in the cargo name means several cargo types, so the row shows a fixed label
            // instead of the raw list.
            if (bean.getCargoName().contains(",")) {
                viewHolder.item_tv_huowu.setText("多样货");
            } else {
                viewHolder.item_tv_huowu.setText(bean.getCargoName());
            }
        } else {
            viewHolder.item_tv_huowu.setText("");
        }

        viewHolder.item_tv_weight.setText(bean.getWeight() + "t");

        return convertView;
    }


    class ViewHolder {
        private ImageView order_img_isspecific;
        private TextView item_tv_from_city;
        private TextView item_tv_to_city;
        private TextView item_tv_huowu;
        private TextView item_tv_time;
        private TextView item_tv_weight;
        private TextView item_tv_price;
    }
}
