/*
 * A foreground IntentService whose only work for each delivered intent is one
 * GetTimeStampApi.getTimeStamp call on the service's worker thread; the intent's contents are
 * ignored. IntentService handles queued intents one at a time and stops itself once none remain.
 * onCreate puts the service in the foreground before any intent is handled.
 */
package com.ixnedex.folo.utils;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ixnedex.folo.R;
import com.ixnedex.folo.apiClasses.GetTimeStampApi;

public class TimeStampService extends IntentService {
    public static final String TAG = TimeStampService.class.getSimpleName();
    public TimeStampService() {
        // This string only names the worker thread.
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
        // Runs as a foreground service with notification id 1 while alive; from Android 8 on its
        // notification needs a channel and an icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(TAG, getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
        startForeground(1, new NotificationCompat.Builder(this, TAG).setSmallIcon(R.mipmap.app_icon).build());
    }
}
