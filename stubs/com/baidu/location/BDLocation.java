// Stand-in for the Baidu Location SDK fix: a position chosen by the person through the system property stub.location.
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    /** Fix from satellites; every position taken from stub.location has this type. */
    public static final int TypeGpsLocation = 61;
    /** No position could be taken (stub.location is unset or malformed). */
    public static final int TypeCriteriaException = 62;

    private int locType = TypeCriteriaException;
    // No coordinates on a failed fix.
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private final String time;
    private String province;
    private String city;
    private String district;
    private String street;
    private String cityCode;
    private String adCode;

    BDLocation() {
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * Builds a fix from "lat,lng,province,city,district,street,cityCode,adCode" (address parts
     * optional, left out when no address is wanted).
     */
    static BDLocation fromSetting(String setting, boolean withAddress) {
        BDLocation location = new BDLocation();
        if (setting == null || setting.trim().isEmpty()) {
            return location;
        }
        String[] parts = setting.split(",", -1);
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            location.latitude = lat;
            location.longitude = lng;
            location.locType = TypeGpsLocation;
        } catch (RuntimeException e) {
            return location;
        }
        if (withAddress) {
            location.province = part(parts, 2);
            location.city = part(parts, 3);
            location.district = part(parts, 4);
            location.street = part(parts, 5);
            location.cityCode = part(parts, 6);
            location.adCode = part(parts, 7);
        }
        return location;
    }

    private static String part(String[] parts, int index) {
        return index < parts.length && !parts[index].trim().isEmpty() ? parts[index].trim() : null;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Fix time as "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return time;
    }

    /** Province, city, district and street joined, or null without an address. */
    public String getAddrStr() {
        if (province == null && city == null && district == null && street == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String s : new String[]{province, city, district, street}) {
            if (s != null) {
                sb.append(s);
            }
        }
        return sb.toString();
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

    public String getCityCode() {
        return cityCode;
    }

    public String getAdCode() {
        return adCode;
    }
}
