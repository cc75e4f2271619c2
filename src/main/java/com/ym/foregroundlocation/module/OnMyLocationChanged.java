/*
 * Declares a callback, onChanged, that takes one AMapLocation fix.
 */
package com.ym.foregroundlocation.module;

import com.amap.api.location.AMapLocation;

public interface OnMyLocationChanged {
    void onChanged(AMapLocation location);
}
