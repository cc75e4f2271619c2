// Stand-in for the Baidu Map SDK forward geocoding result (the callers only pass it through).
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
