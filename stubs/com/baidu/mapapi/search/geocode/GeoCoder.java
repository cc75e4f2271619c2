// Stand-in for the Baidu Map SDK reverse/forward geocoding search (no search service here; nothing queries it).
package com.baidu.mapapi.search.geocode;

public class GeoCoder {

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }
}
