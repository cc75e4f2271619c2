/*
 * Shows one coordinate on a Baidu map with a marker and an info window, and starts Baidu Map
 * navigation from the device's current location to that coordinate. initView binds the MapView and
 * its BaiduMap. initData needs that to have run first: it reads "lat", "lng" and "name" from the
 * intent, then places the marker, centres the map and opens the popup. The popup button works out
 * the route on a worker thread and reports failures as message codes to handler, which shows
 * toasts on the main thread. The lifecycle callbacks are passed on to the MapView.
 */
package com.melnotix.mainmodule.activity;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.melnotix.mainmodule.BaseApplication;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.response.LocationSearchBean;
import com.melnotix.mainmodule.utils.Utility;

/** 地图坐标
 *
 */
public class MapViewActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Map controller taken from mMapView in initView; initData and showPop both draw on it.
	 */
	private BaiduMap mBaiduMap;
	private MapView mMapView;

	/**
	 * Target coordinate read from the intent; the marker, the info window and the navigation end
	 * point all share it.
	 */
	private LatLng point;

	/**
	 * Application instance, used only to ask for a new location fix when none is available.
	 */
	private BaseApplication ap;
	private TextView map_name;
	private Button btn_location;

	@Override
	public int viewById() {
		return R.layout.main_activity_mapview;
	}

	@Override
	protected void initView() {
		ap = BaseApplication.getInstance();
		mMapView = $(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		showBackBtn();
		setTitle("地图坐标");
	}

	@Override
	protected void initData() {
		// Either extra may be missing, and then its fixed default is used in its place.
		double lat = getIntent().getDoubleExtra("lat", 32.963175);

		double lng = getIntent().getDoubleExtra("lng", 116.400244);
		point = new LatLng(lat, lng);

		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.mipmap.icon_location);
		MarkerOptions option = new MarkerOptions().position(point).icon(
				bitmap);
		mBaiduMap.addOverlay(option);
		// Only the target is set on the builder, so the map moves its centre to the point and
		// keeps its current zoom.
		MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point).build());
		mBaiduMap.setMapStatus(msu);
		showPop();
	}

	private void showPop() {
		// The view is inflated with no parent because the InfoWindow shows it, not a layout in
		// this activity.
		View view = LayoutInflater.from(this).inflate(R.layout.map_pop_view, null);
		map_name = (TextView) view.findViewById(R.id.map_name);
		btn_location = (Button) view.findViewById(R.id.btn_location);
		btn_location.setOnClickListener(this);
		String name = getIntent().getStringExtra("name");
		// A missing or empty name hides the label, so the popup shows only the navigation button.
		if (name != null&&!"".equals(name)) {
			map_name.setText(name);
		}else {
			map_name.setVisibility(View.GONE);
		}
		// The window is anchored at point with a vertical offset of -47 rather than exactly on the
		// coordinate.
		InfoWindow mInfoWindow = new InfoWindow(view, point,-47);
		mBaiduMap.showInfoWindow(mInfoWindow);//显示此infoWindow
	}
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btn_location) {
				try {
					// The location lookup and navigation start run on this thread, and any
					// feedback for the user reaches the UI only through handler codes 1 and 2.
					new Thread(new Runnable() {
						@Override
						public void run() {
							NaviParaOption para = new NaviParaOption();
							para.startName("起点");
							LocationSearchBean currentLocation = Utility.getCurrentLocation(MapViewActivity.this);
							// With no location, code 1 is posted and a new fix is requested, but
							// navigation does not start; the user has to tap the button again.
							if(currentLocation==null) {// 说明定位失败
								handler.sendEmptyMessage(1);
								ap.requestLocation();
								return;
							}
							para.startPoint(new LatLng(currentLocation.getLat(), currentLocation.getLng()));
							para.endName("终点");
							para.endPoint(point);
							try {
								// A false return and the exception both lead to the same code 2
								// toast.
								if(!BaiduMapNavigation.openBaiduMapNavi(para, MapViewActivity.this)){
									handler.sendEmptyMessage(2);
								}
							} catch (BaiduMapAppNotSupportNaviException e) {
								handler.sendEmptyMessage(2);
								e.printStackTrace();
							}
						}
					}).start();
				} catch (BaiduMapAppNotSupportNaviException e) {
					toast("您尚未安装百度地图app或app版本过低");
					e.printStackTrace();
				}
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so toast is called where UI work is allowed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					toast("没有定位到您当前的位置，请打开网络或GPS再重试");
					break;
				case 2:
					toast("您尚未安装百度地图app或app版本过低!");
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The map has to follow the activity's resume, pause and destroy so its rendering stops
		// and its resources are freed with it.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

}
