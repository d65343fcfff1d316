/*
 * Runs the category API call off the main thread. IntentService hands each start intent to
 * onHandleIntent on a worker thread, one at a time, which passes the type, startDate and endDate
 * extras unchanged to CategoryApi.
 */
package com.ixnedex.folo.utils;

import android.app.IntentService;
import android.content.Intent;

import com.ixnedex.folo.apiClasses.CategoryApi;

public class ApiService extends IntentService {
    public static final String TAG = "from ApiService";

    /**
     * The system needs a no-argument constructor to instantiate the service; the name labels its
     * worker thread.
     */
    public ApiService (){
        super("ApiService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent!=null) {
            String type = intent.getStringExtra("type");
            String startDate = intent.getStringExtra("startDate");
            String endDate = intent.getStringExtra("endDate");

            FoloLog.e(TAG, "onHandleIntent, type is  : "+type);
            FoloLog.e(TAG, "onHandleIntent, startDate is  : "+startDate);
            FoloLog.e(TAG, "onHandleIntent, endDate is  : "+endDate);

            CategoryApi categoryApi = new CategoryApi(this);
            categoryApi.callCategoryApi(type, startDate, endDate);
        }
    }


}
