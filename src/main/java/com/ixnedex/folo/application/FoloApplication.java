package com.ixnedex.folo.application;

import android.app.Application;

import com.ixnedex.folo.utils.FoloLog;

/**
 * The app object. Screen views and events are recorded in the log; no analytics service is
 * attached.
 */
public class FoloApplication extends Application {

    private static final String TAG = FoloApplication.class.getSimpleName();

    private static FoloApplication instance;

    public static FoloApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void trackScreenView(String screenName) {
        FoloLog.i(TAG, "screen view : " + screenName);
    }

    public void trackEvent(String category, String action, String label) {
        FoloLog.i(TAG, "event : " + category + ", " + action + ", " + label);
    }
}
