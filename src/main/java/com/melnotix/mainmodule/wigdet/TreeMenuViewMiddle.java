/*
 * Two-column region picker: the left list shows an "all" entry followed by every province name
 * from an AreaCodeParserBean, and the right list shows the cities of the tapped province. init
 * must be called once after construction; it inflates the layout, builds the province list, fills
 * the city list for the "all" entry and wires both adapters. Tapping a province rebuilds the
 * shared city list in place and refreshes the right adapter. Tapping a city reports the province
 * and city names and codes to the OnSelectListener.
 */
package com.melnotix.mainmodule.wigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.adapter.TreeMenuTextAdapter;
import com.melnotix.mainmodule.response.AreaCodeParserBean;
import com.melnotix.mainmodule.wigdet.tabview.TreeMenuViewBaseAction;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TreeMenuViewMiddle extends LinearLayout implements
        TreeMenuViewBaseAction {
    private ListView regionListView, plateListView;
    private TreeMenuTextAdapter earaListViewAdapter, plateListViewAdapter;
    private OnSelectListener mOnSelectListener;
    private AreaCodeParserBean areaCodeBean;
    /**
     * Left-column labels, held by earaListViewAdapter; index 0 is showStringAll and index i holds
     * the name of parents.get(i - 1).
     */
    private ArrayList<String> groups = new ArrayList<String>();
    private List<AreaCodeParserBean.ProvinceParserBean> parents = new ArrayList<AreaCodeParserBean.ProvinceParserBean>();
    /**
     * Right-column labels; the plate adapter holds this same list, so it is only cleared and
     * refilled, never reassigned.
     */
    private LinkedList<String> childrenItem = new LinkedList<String>();
    /**
     * Cities of the current province, index-aligned with childrenItem when real cities are shown;
     * an empty list means the province itself stands in as the only entry.
     */
    private List<AreaCodeParserBean.ProvinceParserBean.CityParserBean> childrenItems = new LinkedList<AreaCodeParserBean.ProvinceParserBean.CityParserBean>();
    private int tEaraPosition = 0, tBlockPosition = 0;
    private String showString = "不限";
    private String showStringAll = "不限";
    /**
     * Index into parents of the tapped province, or -1 after tapping the "all" row.
     */
    private int provicePosition = 0;
    Context context;

    public TreeMenuViewMiddle(Context context) {
        super(context);
        this.context = context;
    }

    public TreeMenuViewMiddle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    private void getProvinceArray() {
        for (int i = 0; i < areaCodeBean.getProvinces().size(); i++) {
            groups.add(areaCodeBean.getProvinces().get(i).getName());
        }
        // Inserted after the loop so that group index i maps to province i - 1; for example, three
        // provinces give four groups.
        groups.add(0, showStringAll);
        parents = areaCodeBean.getProvinces();
    }

    /**
     * Rebuilds childrenItem for the group at position; position 0 yields just showStringAll, and
     * any other position reads parents.get(position - 1).
     */
    private void setCitys(int position) {
        if (parents.size() > 0) {
            boolean hasCitys = true;
            childrenItem.clear();
            if (groups.get(position).equals(showStringAll)) {
                childrenItem.add(0, showStringAll);
            } else {
                childrenItems = parents.get(position - 1).getCities();
                if (childrenItems != null && childrenItems.size() > 0) {
                    for (int j = 0; j < childrenItems.size(); j++) {
                        // A single city named 市辖区 or 县 makes the whole province collapse to one
                        // entry carrying the province name.
                        if (childrenItems.get(j).getName().equals("市辖区") || childrenItems.get(j).getName().equals("县")) {
                            hasCitys = false;
                            break;
                        }
                    }
                } else {
                    hasCitys = false;
                }

                if (hasCitys) { //如果有市区就把市区处理好
                    for (int i = 0; i < childrenItems.size(); i++) {
                        childrenItem.add(childrenItems.get(i).getName());
                    }
                } else {
                    // Emptying childrenItems tells the city-click handler to report the province
                    // code in both fields.
                    childrenItems = new ArrayList<>();
                    childrenItem.add(parents.get(position - 1).getName());
                }
            }
        }
    }

    public void init(AreaCodeParserBean areaCodeBean) {
        this.areaCodeBean = areaCodeBean;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.treemenu_view_region, this, true);
        regionListView = (ListView) findViewById(R.id.listView);
        plateListView = (ListView) findViewById(R.id.listView2);
        this.setBackgroundColor(getResources().getColor(R.color.white));
        getProvinceArray();
        // Fills childrenItem before the plate adapter is built, so the right list starts with only
        // the "all" entry, matching the initial left selection.
        setCitys(0);
        earaListViewAdapter = new TreeMenuTextAdapter(context, groups, R.mipmap.choose_item_selected, R.drawable.choose_eara_item_selector);
        earaListViewAdapter.setTextSize(15.0f);
        earaListViewAdapter.setSelectedPositionNoNotify(tEaraPosition);
        regionListView.setAdapter(earaListViewAdapter); //设置adapter
        earaListViewAdapter.setOnItemClickListener(new TreeMenuTextAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // groups has parents.size() + 1 rows, so with three provinces, position 3 selects
                // parents.get(2).
                if (position <= parents.size()) {
                    provicePosition = position - 1;
                    childrenItem.clear();
                    setCitys(position);
                    plateListViewAdapter.notifyDataSetChanged();
                }
            }
        });
        plateListViewAdapter = new TreeMenuTextAdapter(context, childrenItem, R.drawable.choose_plate_item_selector, R.drawable.choose_plate_item_selector);
        plateListViewAdapter.setTextSize(15.0f);
        plateListViewAdapter.setSelectedPositionNoNotify(tBlockPosition);
        plateListView.setAdapter(plateListViewAdapter); //设置区县二级adapter
        plateListViewAdapter.setOnItemClickListener(new TreeMenuTextAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) { //二级市选择
                // childrenItem and childrenItems share indexes here, so position also selects the
                // city object in the last branch.
                showString = childrenItem.get(position);
                if (mOnSelectListener != null) {
                    if (showStringAll.equals(showString)) {
                        mOnSelectListener.getValue(showStringAll, showStringAll, "", "");
                    } else {
                        // For a province without listed cities, its own name and code are reported
                        // as both province and city.
                        if (childrenItems == null || childrenItems.size() == 0) {  //没有区县的处理
                            mOnSelectListener.getValue(parents.get(provicePosition).getName(), parents.get(provicePosition).getName(),
                                    parents.get(provicePosition).getCode(), parents.get(provicePosition).getCode());
                        } else {
                            mOnSelectListener.getValue(parents.get(provicePosition).getName(), childrenItems.get(position).getName(),
                                    parents.get(provicePosition).getCode(), childrenItems.get(position).getCode());
                        }
                    }
                }
            }
        });

        setDefaultSelect();

    }

    public void setDefaultSelect() {
    }


    /**
     * Returns the label of the last tapped city row, or showStringAll before any tap.
     */
    public String getShowText() {
        return showString;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) { //省市选择代理
        mOnSelectListener = onSelectListener;
    }

    public interface OnSelectListener {
        public void getValue(String provinceName, String cityName, String provinceCode, String cityCode);
    }
}
