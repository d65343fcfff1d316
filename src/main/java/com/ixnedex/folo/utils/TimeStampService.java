package com.ixnedex.folo.utils;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;

import com.ixnedex.folo.apiClasses.GetTimeStampApi;

/**
 * Each start intent runs one GetTimeStampApi fetch on the IntentService worker thread, one intent
 * at a time.
 */
public class TimeStampService extends IntentService {
    public static final String TAG = TimeStampService.class.getSimpleName();
    public TimeStampService() {
        super("ApiService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        FoloLog.e(TAG, "onHandleIntent, calling....... ");
        GetTimeStampApi getTimeStampApi = new GetTimeStampApi(TimeStampService.this);
        getTimeStampApi.getTimeStamp();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs as a foreground service with notification id 1 while alive.
        startForeground(1, new Notification());
    }
}
