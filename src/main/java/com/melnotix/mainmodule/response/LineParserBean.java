/*
 * Pairs an A side and a B side, each a city name with an int district value, plus a driverId and
 * an id, all through plain accessors.
 */
package com.melnotix.mainmodule.response;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances go wherever a Serializable is accepted, such as Bundle
 * extras. Every field is a String or an int, so all of them serialize by default.
 */
public class LineParserBean implements Serializable {

    private String cityAName;
    private String cityBName;
    /**
     * districtA and districtB are primitive ints, so an unset district reads 0, while an unset
     * city name reads null.
     */
    private int districtA;
    private int districtB;
    private int driverId;
    private int id;

    public String getCityAName() {
        return cityAName;
    }

    public void setCityAName(String cityAName) {
        this.cityAName = cityAName;
    }

    public String getCityBName() {
        return cityBName;
    }

    public void setCityBName(String cityBName) {
        this.cityBName = cityBName;
    }

    public int getDistrictA() {
        return districtA;
    }

    public void setDistrictA(int districtA) {
        this.districtA = districtA;
    }

    public int getDistrictB() {
        return districtB;
    }

    public void setDistrictB(int districtB) {
        this.districtB = districtB;
    }

    public int getDriverId() {
        return driverId;
    }

    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
