/*
 * Application subclass that runs GlobalApplication.initialise after the framework's own onCreate.
 */
package com.raldebex.android;

import android.app.Application;

public class RaldeBexApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        GlobalApplication.initialise(this);
    }

}
