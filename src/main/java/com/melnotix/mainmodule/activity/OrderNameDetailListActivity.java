/*
 * Lists the goods of one order, reading rows from OrderDetailActivity.static_beans, a static list
 * the adapter consults on every call, and shows a total weight passed in the intent. The adapter
 * is attached only when that list is non-null; without an adapter the ListView shows its empty
 * view.
 */
package com.melnotix.mainmodule.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.response.ShipmentsBean;
import com.melnotix.mainmodule.wigdet.MyListView;

/**
 * @ClassName OrderNameDetailListActivity
 * @Description 货品名称列表
 *
 */
public class OrderNameDetailListActivity extends BaseActivity {
	private MyListView common_list;
	private TextView tv_nodata;
	private TextView all_num;
	/**
	 * Created with the activity; this one adapter and its single viewHolder field serve every row.
	 */
	MyAdapter myAdapter = new MyAdapter();

	@Override
	public int viewById() {
		return R.layout.activity_order_name_detail_list;
	}

	@Override
	protected void initView() {
		common_list = $(R.id.common_list);
		tv_nodata = $(R.id.empty_data);
		all_num = $(R.id.all_num);
		common_list.setEmptyView(tv_nodata);
		tv_nodata.setText("");

	}

	@Override
	protected void initData() {
		showBackBtn();
		setTitle("货物详情");
		if(OrderDetailActivity.static_beans!=null){
			common_list.setAdapter(myAdapter);
		}
		// A missing weight extra shows as 0.0, since the double is concatenated into the text.
		double weight = getIntent().getDoubleExtra("weight", 0);
		all_num.setText("重量： " + weight + "吨");
	}

	class MyAdapter extends BaseAdapter {
		ViewHolder viewHolder;

		@Override
		public int getCount() {
			// Count and items come straight from the shared static list, so rows follow whatever
			// that list holds whenever the ListView asks.
			return OrderDetailActivity.static_beans.size();
		}

		@Override
		public ShipmentsBean getItem(int position) {
			return OrderDetailActivity.static_beans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A row is inflated only when no recycled view is offered; the holder is stored as its
			// tag so a recycled row skips the findViewById lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(OrderNameDetailListActivity.this)
						.inflate(R.layout.item_order_name_list, null);
				convertView.setTag(viewHolder);
				viewHolder.item_num = (TextView) convertView.findViewById(R.id.item_num);// 序号
				viewHolder.item_name = (TextView) convertView.findViewById(R.id.item_name);// 名称
				viewHolder.item_detail = (TextView) convertView.findViewById(R.id.item_detail);// 描述
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ShipmentsBean bean = getItem(position);
			// Rows are numbered from 1, so position 0 shows "1.".
			viewHolder.item_num.setText((position + 1) + ".");
			viewHolder.item_name.setText("货物名称：" + bean.getCargoName());
			viewHolder.item_detail.setText("重量：" + bean.getWeight() + "吨   数量：" + bean.getAmount());

			return convertView;
		}

		class ViewHolder {
			TextView item_num;
			TextView item_name;
			TextView item_detail;
		}
	}
}
