/*
 * Reads a time range and a JSON track from the launching intent, draws each usable point as a
 * round marker and centres the map on the track. initData builds the title from the "from"/"to"
 * millisecond extras, then gets points from parsePoints; with none it only shows a toast. Every
 * marker icon is a bitmap drawn by dot, and the map target is the middle of the points' bounding
 * box.
 */
package com.melnotix.mainmodule.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseMapActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 轨迹回放: the track points of the "json" extra (the raw trackHistoryForLogistics response,
 * {"code":0,"data":[{lat,lng,time,…}…]}) as markers on the map. The start is green, the end red
 * with the location pin, the points between blue. The title shows the "from"/"to" range.
 */
public class TrackActivity extends BaseMapActivity {

    @Override
    public int viewById() {
        return R.layout.main_activity_mapview;
    }

    @Override
    protected void initView() {
        mMapView = $(R.id.bmapView);
        showBackBtn();
    }

    @Override
    protected void initData() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        long from = getIntent().getLongExtra("from", 0);
        long to = getIntent().getLongExtra("to", 0);
        setTitle(format.format(new Date(from)) + " 至 " + format.format(new Date(to)));
        initMapView();

        List<LatLng> points = parsePoints(getIntent().getStringExtra("json"));
        if (points.size() == 0) {
            toast("该段时间没有轨迹！");
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // One descriptor is shared by all middle points, and only the two ends get their own
        // larger bitmaps. Sizes are dp scaled to pixels, e.g. 8dp at density 3 gives a 24px dot.
        BitmapDescriptor middleDot = BitmapDescriptorFactory.fromBitmap(dot(Color.parseColor("#2F80ED"), (int) (8 * density)));
        // Bounds start at the opposite extremes of valid latitude and longitude, so the first
        // point sets both min and max.
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (int i = 0; i < points.size(); i++) {
            LatLng p = points.get(i);
            BitmapDescriptor icon;
            // With a single point, i == 0 is checked first, so that point gets the start icon and
            // no end icon.
            if (i == 0) {
                icon = BitmapDescriptorFactory.fromBitmap(dot(Color.parseColor("#27AE60"), (int) (14 * density)));
            } else if (i == points.size() - 1) {
                icon = BitmapDescriptorFactory.fromBitmap(dot(Color.parseColor("#EB5757"), (int) (14 * density)));
            } else {
                icon = middleDot;
            }
            // Start and end are drawn above the points between them.
            MarkerOptions options = new MarkerOptions().anchor(0.5f, 0.5f).position(p).icon(icon)
                    .zIndex(i == 0 || i == points.size() - 1 ? 14 : 13);
            mBaiduMap.addOverlay(options);
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        addMarkerCurrent(points.get(points.size() - 1), R.mipmap.icon_location);
        // Example: latitudes 30.0 and 31.0 with longitudes 120.0 and 121.0 centre the map on 30.5,
        // 120.5.
        moveToPosition((minLat + maxLat) / 2, (minLng + maxLng) / 2);
    }

    /**
     * Points without a usable position are skipped. A body that does not parse gives no points.
     */
    private List<LatLng> parsePoints(String json) {
        List<LatLng> points = new ArrayList<>();
        try {
            // A null or non-JSON body throws here and is caught, leaving the list empty; a missing
            // "data" array ends the loop at once.
            JSONArray data = new JSONObject(json).optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                double lat = item.optDouble("lat", Double.NaN);
                double lng = item.optDouble("lng", Double.NaN);
                // Missing or non-numeric lat/lng fall back to NaN and are skipped, and so is the
                // exact point 0,0.
                if (Double.isNaN(lat) || Double.isNaN(lng) || (lat == 0 && lng == 0)) {
                    continue;
                }
                points.add(new LatLng(lat, lng));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return points;
    }

    private Bitmap dot(int color, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(color);
        // The white circle fills the square and the coloured one is drawn over it with a smaller
        // radius, leaving a white ring one sixth of the size wide but at least 1px; e.g. size 42
        // gives radius 21 and inner radius 14.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - Math.max(1, size / 6f), paint);
        return bitmap;
    }
}
