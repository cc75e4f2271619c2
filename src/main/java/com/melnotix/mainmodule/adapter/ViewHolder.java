/*
 * Generic row holder: get inflates a new row and stores the holder in its tag, or returns the
 * holder already in a recycled row's tag.
 */
package com.melnotix.mainmodule.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {
    SparseArray<View> mViews = null;
    private View mConvertView;

    public ViewHolder(Context context, int layoutId, ViewGroup parent) {
        mViews = new SparseArray<View>();
        // Passing the parent with attachToRoot false applies its layout params without adding the
        // row to it.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, int layoutId, View convertView, ViewGroup parent) {
        if (convertView == null) {
            return new ViewHolder(context, layoutId, parent);
        }
        return (ViewHolder) convertView.getTag();
    }

    /**
     * Each id is looked up once per row, then served from the SparseArray; the cast to T is
     * unchecked.
     */
    public <T extends View> T getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = mConvertView.findViewById(id);
            mViews.put(id, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

}
