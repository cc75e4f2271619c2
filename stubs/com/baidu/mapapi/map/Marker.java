// Stand-in for the Baidu Map SDK marker: an icon view that MapView places at its position.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    final LatLng position;
    final float anchorX;
    final float anchorY;
    final int zIndex;
    final View view;

    Marker(MarkerOptions options, View view) {
        this.position = options.position;
        this.anchorX = options.anchorX;
        this.anchorY = options.anchorY;
        this.zIndex = options.zIndex;
        this.view = view;
    }
}
