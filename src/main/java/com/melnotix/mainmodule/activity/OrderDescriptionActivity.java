/*
 * A fragment, despite its class name, that shows the order description layout and listens for taps
 * on its start button; the tap handler matches that button's id but runs nothing, and afterView
 * does nothing either.
 */
package com.melnotix.mainmodule.activity;

import android.view.View;
import android.widget.Button;

import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.fragment.BaseFragment;

public class OrderDescriptionActivity extends BaseFragment implements View.OnClickListener{
	private Button order_start;

	
	@Override
	public int viewById() {
		return R.layout.main_activity_orderdescription;
	}

	@Override
	public void bindView(View view) {
		order_start=$(view,R.id.order_start);
		order_start.setOnClickListener(this);

	}

	@Override
	public void afterView() {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.order_start) {

		}
	}
}
