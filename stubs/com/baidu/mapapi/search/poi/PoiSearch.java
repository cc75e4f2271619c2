// Stand-in for the Baidu Map SDK point-of-interest search (no search service here; nothing queries it).
package com.baidu.mapapi.search.poi;

public class PoiSearch {

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }
}
