// Stand-in for the Baidu Map SDK driving route line (only the type of a field here).
package com.baidu.mapapi.search.route;

public class DrivingRouteLine {
}
