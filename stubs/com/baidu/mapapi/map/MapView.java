// Stand-in for the Baidu Map SDK map view: a FrameLayout drawing a plain grid with marker icons and the info window as child views.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final BaiduMap map;
    private final Paint gridPaint = new Paint();

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        map = new BaiduMap(this);
        setBackgroundColor(0xFFEDE9DF);
        gridPaint.setColor(0xFFD3CCBC);
        setWillNotDraw(false);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty here, unlike the Baidu SDK, where these calls resume and pause map rendering.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = 64 * getResources().getDisplayMetrics().density;
        for (float x = step; x < getWidth(); x += step) {
            canvas.drawLine(x, 0, x, getHeight(), gridPaint);
        }
        for (float y = step; y < getHeight(); y += step) {
            canvas.drawLine(0, y, getWidth(), y, gridPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        LatLng centre = map.target;
        if (centre == null) {
            centre = map.markers.isEmpty() ? new LatLng(0, 0) : map.markers.get(0).position;
        }
        // Web-Mercator style projection: 256 px per world width at zoom 0.
        double scale = 256 * Math.pow(2, map.zoom) / 360.0 * getResources().getDisplayMetrics().density;
        for (Marker marker : map.markers) {
            if (marker.position == null) {
                continue;
            }
            View v = marker.view;
            float x = screenX(marker.position, centre, scale);
            float y = screenY(marker.position, centre, scale);
            int l = Math.round(x - marker.anchorX * v.getMeasuredWidth());
            int t = Math.round(y - marker.anchorY * v.getMeasuredHeight());
            v.layout(l, t, l + v.getMeasuredWidth(), t + v.getMeasuredHeight());
        }
        InfoWindow window = map.infoWindow;
        if (window != null && window.position != null) {
            View v = window.view;
            int l = Math.round(screenX(window.position, centre, scale) - v.getMeasuredWidth() / 2f);
            int b = Math.round(screenY(window.position, centre, scale)) + window.yOffset;
            v.layout(l, b - v.getMeasuredHeight(), l + v.getMeasuredWidth(), b);
        }
    }

    private float screenX(LatLng p, LatLng centre, double scale) {
        return (float) (getWidth() / 2.0 + (p.longitude - centre.longitude) * scale);
    }

    private float screenY(LatLng p, LatLng centre, double scale) {
        return (float) (getHeight() / 2.0 - (mercator(p.latitude) - mercator(centre.latitude)) * scale);
    }

    private static double mercator(double latitude) {
        double rad = Math.toRadians(Math.max(-85, Math.min(85, latitude)));
        return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + rad / 2)));
    }
}
