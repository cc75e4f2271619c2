/*
 * Supplies single-line text rows and keeps one selected position that decides each row's
 * background and text colour. The row's own click listener, set again on every getView, updates
 * the selection, redraws the list and then notifies the OnItemClickListener with the row and
 * position. setSelectedPositionNoNotify changes the mark without redrawing, so the caller must
 * refresh the list itself.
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
import android.widget.TextView;

import com.melnotix.mainmodule.R;

import java.util.List;

/**
 * Text rows of the drop-down pickers. The adapter handles the row click itself: it marks the row
 * as selected and then calls the listener. The list may be refilled in place by the owner, who then
 * calls notifyDataSetChanged.
 */
public class TreeMenuTextAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;
    private int selectedRes;
    private int normalSelectorRes;
    private float textSize = 15.0f;
    /**
     * -1 means no row is selected; a position past the end of the list likewise marks nothing.
     */
    private int selectedPos = -1;
    private OnItemClickListener mOnItemClickListener;

    public TreeMenuTextAdapter(Context context, List<String> list, int selectedRes, int normalSelectorRes) {
        this.context = context;
        this.list = list;
        this.selectedRes = selectedRes;
        this.normalSelectorRes = normalSelectorRes;
    }

    /**
     * In sp.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setSelectedPositionNoNotify(int position) {
        selectedPos = position;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getCount() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        if (tv == null) {
            int padH = (int) (16 * context.getResources().getDisplayMetrics().density);
            int padV = (int) (12 * context.getResources().getDisplayMetrics().density);
            tv = new TextView(context);
            tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setPadding(padH, padV, padH, padV);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setSingleLine(true);
        }
        // Text size and selection styling are applied on every call, not only when the row is
        // created, because a recycled row may carry another position's state.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tv.setText(list.get(position));
        if (position == selectedPos) {
            tv.setBackgroundResource(selectedRes);
            tv.setTextColor(context.getResources().getColor(R.color.main_color));
        } else {
            tv.setBackgroundResource(normalSelectorRes);
            tv.setTextColor(Color.parseColor("#333333"));
        }
        // A fresh listener is set each time because a recycled row is rebound to a new position,
        // which the closure captures.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPos = position;
                // The redraw comes before the callback, so the new selection shows even when the
                // listener does not refresh the list.
                notifyDataSetChanged();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });
        return tv;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
