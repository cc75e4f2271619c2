// Stand-in for the Baidu Map SDK map controller: keeps markers, camera and info window for MapView to draw.
package com.baidu.mapapi.map;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView mapView;
    // Sorted by zIndex; the marker views are the first children of mapView, in this order.
    final List<Marker> markers = new ArrayList<>();
    InfoWindow infoWindow;
    LatLng target;
    float zoom = 12f;
    int mapType = MAP_TYPE_NORMAL;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Only stored; MapView draws the same grid for every type, unlike the Baidu SDK, which
     * switches tiles such as satellite.
     */
    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public Overlay addOverlay(OverlayOptions options) {
        // Only markers are handled: any other OverlayOptions, such as a polyline, fails this cast,
        // unlike the Baidu SDK, which draws several overlay kinds.
        MarkerOptions markerOptions = (MarkerOptions) options;
        ImageView icon = new ImageView(mapView.getContext());
        if (markerOptions.icon != null) {
            markerOptions.icon.applyTo(icon);
        }
        Marker marker = new Marker(markerOptions, icon);
        marker.map = this;
        int index = 0;
        while (index < markers.size() && markers.get(index).zIndex <= marker.zIndex) {
            index++;
        }
        markers.add(index, marker);
        mapView.addView(icon, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    void removeOverlay(Overlay overlay) {
        if (markers.remove(overlay)) {
            mapView.removeView(((Marker) overlay).view);
        }
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.status.target != null) {
            target = update.status.target;
        }
        if (update.status.zoom >= 0) {
            zoom = update.status.zoom;
        }
        mapView.requestLayout();
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        if (window.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.view.getParent()).removeView(window.view);
        }
        infoWindow = window;
        mapView.addView(window.view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    void clear() {
        hideInfoWindow();
        while (!markers.isEmpty()) {
            markers.get(0).remove();
        }
    }
}
