// Stand-in for the AMap Location SDK fix: a position chosen by the person through the system property stub.amap.location.
package com.amap.api.location;

public class AMapLocation {
    /** No position could be taken (stub.amap.location is unset or malformed). */
    static final int ERROR_NO_POSITION = 8;

    private int errorCode = ERROR_NO_POSITION;
    private double latitude;
    private double longitude;
    private final long time = System.currentTimeMillis();
    private String province = "";
    private String city = "";
    private String district = "";
    private String street = "";

    AMapLocation() {
    }

    /**
     * Builds a fix from "lat,lng,province,city,district,street,cityCode,adCode" (address parts
     * optional, left empty when no address is wanted).
     */
    static AMapLocation fromSetting(String setting, boolean withAddress) {
        AMapLocation location = new AMapLocation();
        if (setting == null || setting.trim().isEmpty()) {
            return location;
        }
        String[] parts = setting.split(",", -1);
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            location.latitude = lat;
            location.longitude = lng;
            location.errorCode = 0;
        } catch (RuntimeException e) {
            return location;
        }
        if (withAddress) {
            location.province = part(parts, 2);
            location.city = part(parts, 3);
            location.district = part(parts, 4);
            location.street = part(parts, 5);
        }
        return location;
    }

    private static String part(String[] parts, int index) {
        return index < parts.length ? parts[index].trim() : "";
    }

    /** 0 for a valid fix. */
    public int getErrorCode() {
        return errorCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Fix time in ms since the epoch. */
    public long getTime() {
        return time;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    // The setting carries no place name or street number.
    public String getPoiName() {
        return "";
    }

    public String getStreetNum() {
        return "";
    }
}
