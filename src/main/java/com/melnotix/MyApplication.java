/*
 * Application entry class that adds nothing to BaseApplication's start-up sequence.
 */
package com.melnotix;

import com.melnotix.mainmodule.BaseApplication;

public class MyApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
