/*
 * Wraps a Baidu MapView for screens that show a map. A subclass assigns mMapView and calls
 * initMapView to get mBaiduMap, after which the marker helpers add overlays to it. Markers are
 * tracked by role: the current, mine and driver markers each keep a single slot that is replaced
 * on every add. Drivers can also be keyed by id in a map, and loose markers collect in
 * aroundMarkers until they are cleared together. The activity lifecycle forwards resume, pause and
 * destroy to the MapView whenever one is set.
 */
package com.melnotix.mainmodule.base;

import android.graphics.Bitmap;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.melnotix.mainmodule.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 适配包含百度地图的界面
 */
public class BaseMapActivity extends BaseActivity {
    protected MapView mMapView;
    protected BaiduMap mBaiduMap;

    /**
     * currentMarker, mineMarker and driverMarker each hold at most one overlay, because their add
     * methods remove the previous marker before adding the next.
     */
    protected Marker currentMarker;
    protected Marker mineMarker;
    protected Marker driverMarker;
    /**
     * Keyed by driver id; adding again with the same id replaces that driver's marker.
     */
    protected Map<String, Marker> driverMarkerMap = new HashMap<>();
    protected Marker moveMarker;


    /**
     * Icon used by addMarkerDrag; a subclass can change it before adding the marker.
     */
    protected int moveMarkerResId = R.mipmap.icon_location;
    /**
     * Holds the markers from addMarkerBottom and addMarkerCenter, which clearAroundMarkers removes
     * together.
     */
    protected List<Marker> aroundMarkers = new ArrayList<>();


    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Returns no layout id; subclasses are expected to override it with their own.
     */
    @Override
    public int viewById() {
        return 0;
    }

    /**
     * Anchor (0.5, 1) puts the icon's bottom centre on the coordinate, like a pin. zIndex 15 draws
     * it above around markers (14) and the mine marker (13). initMapView must already have set
     * mBaiduMap.
     */
    protected Marker addMarkerCurrent(LatLng latLng, int resId) {
        if (currentMarker != null) {
            currentMarker.remove();
        }
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(resId);
        MarkerOptions options = new MarkerOptions().anchor(0.5f, 1).position(latLng)
                .icon(bitmap).zIndex(15);
        currentMarker = (Marker) mBaiduMap.addOverlay(options);
        return currentMarker;
    }

    protected Marker addMarkerBottom(LatLng latLng, int resId) {
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(resId);
        // zIndex 14 keeps these markers below the current and driver markers (15) but above the
        // mine marker (13). The method returns the marker it just appended.
        MarkerOptions options = new MarkerOptions().anchor(0.5f, 1).position(latLng).zIndex(14)
                .icon(bitmap);
        aroundMarkers.add((Marker) mBaiduMap.addOverlay(options));
        return aroundMarkers.get(aroundMarkers.size() - 1);
    }

    protected Marker addMarkerCenter(LatLng latLng, int resId) {
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(resId);
        // The centre anchor (0.5, 0.5) puts the middle of the icon on the point; no zIndex is set
        // here.
        MarkerOptions options = new MarkerOptions().anchor(0.5f, 0.5f).position(latLng)
                .icon(bitmap);
        aroundMarkers.add((Marker) mBaiduMap.addOverlay(options));
        return aroundMarkers.get(aroundMarkers.size() - 1);
    }

    /**
     * The old driver marker is always removed first, so passing a null bitmap leaves no driver
     * marker on the map.
     */
    protected void addMarkerBottomDriver(LatLng latLng, Bitmap bpDriver) {
        if (driverMarker != null) {
            driverMarker.remove();
            driverMarker = null;
        }
        if (bpDriver != null) {
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(bpDriver);
            MarkerOptions options = new MarkerOptions().anchor(0.5f, 1).position(latLng)
                    .icon(bitmap).zIndex(15);
            driverMarker = (Marker) mBaiduMap.addOverlay(options);
        }
    }

    /**
     * Works like the single-driver version but per id: the old marker for driverId is removed and
     * dropped from the map, and a null bitmap leaves that id absent.
     */
    protected void addMarkerBottomDriver(String driverId, LatLng latLng, Bitmap bpDriver) {

        if (driverMarkerMap.containsKey(driverId) && driverMarkerMap.get(driverId) != null) {
            driverMarkerMap.get(driverId).remove();
            driverMarkerMap.remove(driverId);
        }

        if (bpDriver != null) {
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(bpDriver);
            MarkerOptions options = new MarkerOptions().anchor(0.5f, 1).position(latLng)
                    .icon(bitmap).zIndex(15);
            driverMarkerMap.put(driverId, (Marker) mBaiduMap.addOverlay(options));
        }
    }

    /**
     * Each overlay is removed from the map before the map is emptied, so no marker stays drawn
     * after its reference is gone.
     */
    protected void clearDriverMarkers() {
        for (Map.Entry<String, Marker> entry : driverMarkerMap.entrySet()) {
            Marker marker = entry.getValue();
            if (marker != null) {
                marker.remove();
            }
        }
        driverMarkerMap.clear();
    }

    /**
     * The draggable marker is not stored in any field; the caller has to keep the returned marker
     * to remove it later.
     */
    protected Marker addMarkerDrag(LatLng latLng) {
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(moveMarkerResId);
        MarkerOptions options = new MarkerOptions().anchor(0.5f, 1).position(latLng)
                .icon(bitmap).draggable(true).zIndex(15);
        return (Marker) mBaiduMap.addOverlay(options);
    }

    protected void clearAroundMarkers() {
        for (int index = 0; index < aroundMarkers.size(); index++) {
            aroundMarkers.get(index).remove();
        }
        aroundMarkers.clear();
    }

    /**
     * Centre-anchored and at the lowest zIndex (13), so the other markers draw on top of it.
     */
    protected void addMarkerCenterMine(LatLng latLng, int resId) {
        if (mineMarker != null) {
            mineMarker.remove();
            mineMarker = null;
        }
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(resId);
        MarkerOptions options = new MarkerOptions().anchor(0.5f, 0.5f).position(latLng)
                .icon(bitmap).zIndex(13);
        mineMarker = (Marker) mBaiduMap.addOverlay(options);
    }

    protected void moveToPosition(double latitude, double longitude) {
        // Centres the map on the point at a fixed zoom of 13, replacing whatever zoom the user
        // had.
        MapStatus mapStatus = new MapStatus.Builder().target(new LatLng(latitude, longitude)).zoom(13).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        mBaiduMap.setMapStatus(mapStatusUpdate);
    }

    /**
     * Call this after assigning mMapView. While mMapView is null, mBaiduMap stays unset and the
     * marker helpers cannot add overlays.
     */
    protected void initMapView() {
        if (mMapView != null) {
            mBaiduMap = mMapView.getMap();
            mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mMapView != null) {
            mMapView.onResume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mMapView != null) {
            mMapView.onPause();
        }

    }

    /**
     * Errors from destroying the MapView are swallowed so the rest of the activity teardown still
     * completes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mMapView != null) {
                mMapView.onDestroy();
            }
        }catch (Exception e){

        }

    }
}
