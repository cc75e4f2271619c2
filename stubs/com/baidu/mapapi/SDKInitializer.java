// Stand-in for the Baidu Map SDK initialiser: there is no native map engine, so nothing needs loading.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
    }
}
