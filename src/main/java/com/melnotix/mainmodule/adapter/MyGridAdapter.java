/*
 * Builds the home grid's cells in code: each is a vertical LinearLayout with an ImageView at child
 * 0 and a TextView at child 1. getView creates that layout only when no view is recycled, then
 * fills both children from the HomeIconInfo at the position.
 */
package com.melnotix.mainmodule.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnotix.mainmodule.response.HomeIconInfo;

import java.util.List;

/**
 * Home grid: one cell per entry, an icon above its label. Positions keep the order of the list,
 * which is the order of home_bar_labels.
 */
public class MyGridAdapter extends BaseAdapter {

    private List<HomeIconInfo> list;
    private Context context;

    public MyGridAdapter(List<HomeIconInfo> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list gives zero cells, so getView is not asked for any position then.
        return list == null ? 0 : list.size();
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
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            float density = context.getResources().getDisplayMetrics().density;
            // dp values are converted by truncation, e.g. at density 2.75 the 10dp padding becomes
            // 27px and the 40dp icon 110px.
            int pad = (int) (10 * density);
            int iconSize = (int) (40 * density);
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, pad, 0, pad);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            cell.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
            TextView label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            label.setTextColor(Color.parseColor("#333333"));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The label sits half the cell padding below the icon.
            lp.topMargin = pad / 2;
            cell.addView(label, lp);
        }
        HomeIconInfo info = list.get(position);
        // These child indexes depend on the add order above; changing that order breaks the casts.
        ImageView icon = (ImageView) cell.getChildAt(0);
        // An icon id of 0 clears the image, so a recycled cell does not keep the previous entry's
        // icon.
        if (info.getIconId() != 0) {
            icon.setImageResource(info.getIconId());
        } else {
            icon.setImageDrawable(null);
        }
        ((TextView) cell.getChildAt(1)).setText(info.getName());
        return cell;
    }
}
