/*
 * Shows the given texts as a vertical list with row 0 marked. On a row click it passes the code
 * and the text at that row's index to the listener. The two arrays are kept as given, and the
 * adapter gets its own list built from the texts. show and hide fill the TreeMenuViewBaseAction
 * contract and do nothing here.
 */
package com.melnotix.mainmodule.wigdet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.adapter.TreeMenuTextAdapter;
import com.melnotix.mainmodule.wigdet.tabview.TreeMenuViewBaseAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One-column picker, the sibling of TreeMenuViewMiddle. items are the texts shown and itemsValue
 * the codes at the same indexes; a pick reports both through OnSelectListener.
 */
public class TreeMenuViewLeft extends LinearLayout implements TreeMenuViewBaseAction {
    private ListView mListView;
    private TreeMenuTextAdapter adapter;
    private OnSelectListener mOnSelectListener;
    private String[] items;
    private String[] itemsValue;

    public TreeMenuViewLeft(Context context, String[] items, String[] itemsValue) {
        super(context);
        // Null arrays become empty, so the list starts empty and Arrays.asList is never handed
        // null.
        this.items = items == null ? new String[0] : items;
        this.itemsValue = itemsValue == null ? new String[0] : itemsValue;
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.white));
        mListView = new ListView(context);
        mListView.setVerticalScrollBarEnabled(false);
        addView(mListView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Arrays.asList returns a fixed-size list, so it is copied into a growable ArrayList for
        // the adapter.
        List<String> list = new ArrayList<String>(Arrays.asList(items));
        adapter = new TreeMenuTextAdapter(context, list, R.drawable.choose_plate_item_selector, R.drawable.choose_plate_item_selector);
        adapter.setTextSize(15.0f);
        // Row 0 (不限) is the initial choice.
        adapter.setSelectedPositionNoNotify(0);
        mListView.setAdapter(adapter);
        adapter.setOnItemClickListener(new TreeMenuTextAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A click past the end of itemsValue reports nothing; for example, row 5 with four
                // codes is ignored. Clicks made before a listener is set are also dropped.
                if (mOnSelectListener != null && position < itemsValue.length) {
                    mOnSelectListener.getValue(itemsValue[position], items[position]);
                }
            }
        });
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    public interface OnSelectListener {
        public void getValue(String code, String showText);
    }
}
