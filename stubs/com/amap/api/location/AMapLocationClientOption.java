// Stand-in for the AMap Location SDK request settings.
package com.amap.api.location;

public class AMapLocationClientOption {
    boolean needAddress = true;
    long interval = 2000;
    /**
     * Stored only; no fix in this stub depends on the mode, unlike AMap, where it chooses between
     * network, device sensors or both.
     */
    AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    // Kept for the callers; a position taken from a setting needs no network, cache or GPS.
    long httpTimeOut = 30000;
    boolean locationCacheEnable = true;
    boolean gpsFirst;

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
        return this;
    }

    public AMapLocationClientOption setHttpTimeOut(long httpTimeOut) {
        this.httpTimeOut = httpTimeOut;
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean locationCacheEnable) {
        this.locationCacheEnable = locationCacheEnable;
        return this;
    }

    public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
        this.gpsFirst = gpsFirst;
        return this;
    }
}
