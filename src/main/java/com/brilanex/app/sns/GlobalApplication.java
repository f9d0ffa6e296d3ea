/*
 * Keeps a static reference to the application object, set in onCreate before any activity starts.
 */
package com.brilanex.app.sns;

import android.app.Activity;
import android.app.Application;

public class GlobalApplication extends Application {

    private static volatile GlobalApplication self = null;
    private static volatile Activity currentActivity = null;

    @Override
    public void onCreate() {
        super.onCreate();

        self = this;
    }

}
