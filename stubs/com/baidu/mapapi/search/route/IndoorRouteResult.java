// Stand-in for the Baidu Map SDK indoor route result (the callers only pass it through).
package com.baidu.mapapi.search.route;

public class IndoorRouteResult {
}
