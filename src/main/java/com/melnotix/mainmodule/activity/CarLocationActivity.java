/*
 * Shows the vehicle's current position on a map with a pop-up of driver name, plate number, fix
 * time, address and weather, and opens track search from a button. initData places the marker,
 * centres the map, builds the pop-up through showPop and starts a 60-second handler loop on
 * message 0 that moves the marker and reschedules itself. showPop starts getCityWeather, whose
 * worker thread fills weatherinfo and address and then posts WEATHER_CODE. The handler then runs
 * showPopView on the main thread to fill the views and show the info window.
 */
package com.melnotix.mainmodule.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseMapActivity;
import com.melnotix.mainmodule.common.ComParams;
import com.melnotix.mainmodule.response.LocationSearchBean;
import com.melnotix.mainmodule.response.WeatherBean;
import com.melnotix.mainmodule.utils.LocalCity;
import com.melnotix.mainmodule.utils.LocationUtil;
import com.melnotix.mainmodule.utils.Utility;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 车辆位置
 */

public class CarLocationActivity extends BaseMapActivity implements View.OnClickListener {

    private Button btn_guiji;
    //天气
    private static final int WEATHER_CODE = 11;
    /**
     * First forecast entry, written by the worker thread and read by showPopView; it stays null if
     * the request or parsing failed.
     */
    private WeatherBean.WeatherInfo.Weather weatherinfo;

    /**
     * Pop-up layout inflated in showPop and used later by showPopView as the info window content.
     */
    private View view;
    private TextView weatherTV, addressTV;
    private InfoWindow mInfoWindow;
    /**
     * Location snapshot taken in showPop; the worker thread and showPopView both use it, so the
     * pop-up stays anchored there even after the timer moves the marker.
     */
    private LocationSearchBean location;
    /**
     * Address from the reverse lookup on the worker thread; null or empty shows as "-".
     */
    private String address;

    @Override
    public int viewById() {
        return R.layout.activity_car_location;
    }

    @Override
    protected void initView() {
        mMapView = (MapView) findViewById(R.id.map_view);
        btn_guiji = (Button) findViewById(R.id.btn_guiji);
        btn_guiji.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle("轨迹查询");
        initMapView();
        // Without a current location nothing is drawn and the refresh timer is never started.
        if (Utility.getCurrentLocation(CarLocationActivity.this) != null) {
            LatLng currentLatLng = new LatLng(Utility.getCurrentLocation(CarLocationActivity.this).getLat(), Utility.getCurrentLocation(CarLocationActivity.this).getLng());
            addMarkerBottom(currentLatLng, R.mipmap.icon_location);
            moveToPosition(currentLatLng.latitude, currentLatLng.longitude);
            showPop();
            // Clearing pending 0 messages first keeps a second call from running two timers side
            // by side.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 60 * 1000);
        }
    }

    /**
     * Builds and fills the pop-up view but does not show it; showing waits for the weather
     * thread's message. Any pop-up already on the map is hidden first.
     */
    private void showPop() {
        mBaiduMap.hideInfoWindow();
        location = Utility.getCurrentLocation(this);
        view = LayoutInflater.from(this).inflate(R.layout.car_location_pop_layout, null);
        TextView nameTV = (TextView) view.findViewById(R.id.car_pop_name);
        TextView numTV = (TextView) view.findViewById(R.id.car_pop_num);
        addressTV = (TextView) view.findViewById(R.id.car_pop_address);
        TextView timeTV = (TextView) view.findViewById(R.id.car_pop_time);
        weatherTV = (TextView) view.findViewById(R.id.car_pop_weather);
        // An empty real name falls back to a fixed anonymous label.
        nameTV.setText(Utility.isNotNull(Utility.getAccountInfo().getRealName())? Utility.getAccountInfo().getRealName():"匿名");
        numTV.setText(Utility.getAccountInfo().getVehicle().getPlateNumber());
        getCityWeather();
        // A time of zero or less counts as no timestamp and leaves the time text as laid out;
        // otherwise it is read as milliseconds since the epoch.
        if(location.getTime()>0){
            timeTV.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(location.getTime())));
        }
    }
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // WEATHER_CODE shows the pop-up; any other code, in practice 0 from the timer,
            // refreshes the marker.
            if (msg.what == WEATHER_CODE) {
                showPopView();
            } else {
                // Only the marker follows the new location. The camera and the info window stay
                // where showPop put them.
                // Without a current location (the fix was lost) the marker stays where it was.
                if (Utility.getCurrentLocation(CarLocationActivity.this) != null) {
                    LatLng currentLatLng = new LatLng(Utility.getCurrentLocation(CarLocationActivity.this).getLat(),Utility.getCurrentLocation(CarLocationActivity.this).getLng());
                    addMarkerBottom(currentLatLng, R.mipmap.icon_location);
                }
                if (handler != null) {
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, 60 * 1000);
                }
            }
        }

        ;
    };

    /**
     * Both branches set the address and show the info window; only when weatherinfo was fetched
     * and weatherTV exists is the weather line made visible and filled.
     */
    private void showPopView() {
        if (weatherinfo != null && weatherTV != null) {
            weatherTV.setVisibility(View.VISIBLE);
            // A code that is not a number falls back to 0, which is then looked up like any other
            // code.
            int fa = 0;
            try {
                fa = Integer.parseInt(weatherinfo.getFa());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            int fb = 0;
            try {
                fb = Integer.parseInt(weatherinfo.getFb());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // For example, fa=fb=1 gives "<text for 1>  fc~fdâ„ƒ", while fa=1 and fb=7 joins the
            // two texts with a connecting word; a code missing from ComParams.weathers contributes
            // an empty string.
            if (fa == fb) {
                weatherTV.setText((ComParams.weathers != null && ComParams.weathers.containsKey(fa) ? ComParams.weathers.get(fa) : "") + "  " + weatherinfo.getFc() + "~" + weatherinfo.getFd() + "℃");
            } else {
                weatherTV.setText((ComParams.weathers != null && ComParams.weathers.containsKey(fa) ? ComParams.weathers.get(fa) : "") + "转" + (ComParams.weathers != null && ComParams.weathers.containsKey(fb) ? ComParams.weathers.get(fb) : "") + "  " + weatherinfo.getFc() + "~" + weatherinfo.getFd() + "℃");
            }
            addressTV.setText(Utility.isNotNull(address) ? address : "-");
            // Anchors at the snapshot position, offset 5 pixels upward on the y axis.
            mInfoWindow = new InfoWindow(view, new LatLng(location.getLat(), location.getLng()), -5);
            mBaiduMap.showInfoWindow(mInfoWindow);
        } else {
            addressTV.setText(Utility.isNotNull(address) ? address : "-");
            mInfoWindow = new InfoWindow(view, new LatLng(location.getLat(), location.getLng()), -5);
            mBaiduMap.showInfoWindow(mInfoWindow);
        }
    }
    /**
     * Chains coordinates to city name, city id, weather URL and JSON off the main thread, since
     * each step may use the network. WEATHER_CODE is always sent, so the pop-up appears even when
     * the weather fails.
     */
    private void getCityWeather() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String city = LocationUtil.getCurrentCity(String.valueOf(location.getLat()), String.valueOf(location.getLng()));
                String cityid = LocalCity.getCityIdByName(city);
                String json = getJsonWeather(cityid);
                try {
                    // A failed request returns "", so only a body starting with "{" is parsed.
                    if (json.startsWith("{")) {
                        Gson gs = new Gson();
                        WeatherBean weatherBean = gs.fromJson(json, WeatherBean.class);
                        if (weatherBean != null) {
                            // Only the first entry of the f1 list is kept; a missing or empty list
                            // leaves weatherinfo unchanged.
                            if (weatherBean.getF() != null && weatherBean.getF().getF1() != null && weatherBean.getF().getF1().size() > 0) {
                                weatherinfo = weatherBean.getF().getF1().get(0);
                            }
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // Looked up after the weather, so malformed weather JSON does not skip it.
                address = LocationUtil.getCurrentAddress(String.valueOf(location.getLat()), String.valueOf(location.getLng()));
                handler.sendEmptyMessage(WEATHER_CODE);
            }
        }).start();
    }



    /**
     * Concatenates the response body's lines with no separators; any exception returns whatever
     * was read so far, possibly "".
     */
    private String getJsonWeather(String cityid) {
        System.out.println("urlStr1");
        String urlStr = Utility.getWeatherHttpUrl(cityid);
        System.out.println("urlStr : " + urlStr);
        HttpClient client = new DefaultHttpClient();
        String data = "";
        try {
            HttpGet request = new HttpGet(urlStr);
            HttpEntity entity = client.execute(request).getEntity();

            BufferedReader reader = new BufferedReader(new InputStreamReader(entity
                    .getContent()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                data += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the connection and with it the response stream.
            client.getConnectionManager().shutdown();
        }
        return data;
    }

    @Override
    protected void onDestroy() {
        // Ends the 60-second refresh and drops a pending pop-up.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // On Wi-Fi the track search opens at once; on any other network or with none, a dialog
        // asks first, and cancelling does nothing.
        if (v.getId() == R.id.btn_guiji) {
            //判断是否是WiFi环境
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            // A null active network means no connection and is treated as non-Wi-Fi, so the dialog
            // still shows.
            if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                startActivity(new Intent(this, LocusSearchActivity.class));
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("您处于非WIFI环境下，轨迹查询会消耗运营商流量，是否继续？").setNegativeButton("取消", null).setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(CarLocationActivity.this, LocusSearchActivity.class));
                    }
                }).show();
            }
        }
    }


}
