/*
 * Application subclass whose onCreate only runs the base class's startup.
 */
package com.melnotix.mainmodule.debug;

import com.melnotix.mainmodule.BaseApplication;

public class MainApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
