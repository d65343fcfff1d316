package com.ixnedex.folo.apiClasses;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixnedex.folo.R;
import com.ixnedex.folo.apiClients.ApiClient;
import com.ixnedex.folo.apiRequestData.GetUserSettingsRequestData;
import com.ixnedex.folo.apiResponseClasses.SetUserSettingsResponseNotification;
import com.ixnedex.folo.apiResponseClasses.SetUserSettingsResponsePOJO;
import com.ixnedex.folo.apiResponseClasses.SetUserSettingsResponseResultData;
import com.ixnedex.folo.apiResponseClasses.SetUserSettingsTvCard;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.interfaces.ApiInterface;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.NetworkCheck;
import com.ixnedex.folo.utils.Preference;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the user's settings from the server and copies them into preferences and the database.
 * Outcomes are reported only through logs and toasts; nothing is returned to the caller.
 */
public class GetUserSettingsApi {

    /*  creating a constant for logging the clsas name */
    private final String TAG = GetUserSettingsApi.class.getSimpleName();

    /*  context for activities */
    private Context context;

    /*  Taking the instance of DbHelper class */
    private DbHelper dbHelper;

    /* Creating the instance of Network check class */
    private NetworkCheck networkCheck;

    /**
     * Starts empty and is replaced by the server's notification list on each successful response.
     */
    private List<SetUserSettingsResponseNotification> mNotificationList;

    /**
     * Holds the TV cards from the latest response. It can become null when the server sends none,
     * which is why it is null-checked before use.
     */
    private List<SetUserSettingsTvCard> mTvCardList;

    /*
        * Constructor to initialize all the variables and instances
        *
        * @param - the context used for resources, preferences and the database
        *
        * */
    public GetUserSettingsApi(Context context) {
        this.context = context;
        dbHelper = new DbHelper(context);        /*  Initialising the instance of DbHelper class */
        networkCheck = new NetworkCheck(context);    /*  Initialising the instance of NetworkCheck class */
        mNotificationList = new ArrayList<>();      /*  Initialising the list as empty */
        mTvCardList = new ArrayList<>();
    }


    /**
     * Method to call get user settings api through retrofit
     * <p>
     * on success store the notification settings and tv favourites in the database
     */
    public void getUserSettings() {

        FoloLog.d(TAG, "11Debug, getUserSettings called... ");

        /*
            * Checking if the user is connected to the Internet
            *
            * If he is than call the get user settings api
            * If he is not than show a Toast to the user that connect to internet
            * */
        if (networkCheck.isConnectedToInternet()) {

              GetUserSettingsRequestData getUserSettingsRequestData = new GetUserSettingsRequestData();

            /* Adding the request data to Api Interface */
            getUserSettingsRequestData.requestId = context.getString(R.string.get_user_settings_request_id);
            // The login token saved by LoginApi on a successful login authenticates this request.
            getUserSettingsRequestData.token = Preference.getString("loginToken", context);

            /*  Getting the api instance */
            ApiInterface apiInterface = ApiClient.getClientV2().create(ApiInterface.class);

            /*  Calling the get user settings api */
            Call<SetUserSettingsResponsePOJO> call = apiInterface.getUserSettings(getUserSettingsRequestData);

            /*
                * Putting the response of the get user settings api to the onResponse method
                * Checking if the response is coming or something went wrong
                * */
            call.enqueue(new Callback<SetUserSettingsResponsePOJO>() {

                // Retrofit on Android delivers this callback on the main thread after the request
                // completes, so the captured context must still be usable then.
                @Override
                public void onResponse(@NonNull Call<SetUserSettingsResponsePOJO> call, @NonNull Response<SetUserSettingsResponsePOJO> response) {

                    /* Getting the response */
                    SetUserSettingsResponsePOJO mResponse = response.body();

                    /*
                        * If response is not null that means the response is coming
                        * */
                    if (mResponse != null) {

                        /*
                            * Checking if response code is 0 that means the get user settings api is hit successfully
                            * other wise log the result message */
                        if (mResponse.getResultCode() == 0) {

                            /* Getting the response result data */
                            SetUserSettingsResponseResultData mResponseResultData = mResponse.getResultData();

                            /*
                                * If the response result data is not null that means result data is coming
                                * */
                            if (mResponseResultData != null) {

                                // The list is replaced, not merged, so entries from any earlier
                                // call are dropped.
                                mNotificationList = mResponseResultData.getNotifications();
                                if (mNotificationList == null) {
                                    mNotificationList = new ArrayList<>();
                                }

                                mTvCardList = mResponseResultData.getTvCards();

                                /* Getting the Accessibility of the user */
                                String accessibility = mResponseResultData.getAccessibility();

                                Preference preference = new Preference(context);

                                // Only the string "1" sets the "theme" flag; any other value
                                // clears it.
                                if (accessibility.equalsIgnoreCase("1")) {
                                    preference.saveBoolean("theme", true);
                                } else {
                                    preference.saveBoolean("theme", false);
                                }

                                /* Printing the size of list of notifications */
                                FoloLog.e(TAG, "11Debug, mCrashDebug, mNotificationList size : " + mNotificationList.size());

                                /*
                                    * iterating through the list of notifications recieved from api
                                    * expired ones are reset to the active alarm status, the rest are inserted into the user settings table
                                    * */
                                for (int i = 0; i < mNotificationList.size(); i++) {
                                    String categoryId = mNotificationList.get(i).getCategoryId();
                                    String notificationStatus = mNotificationList.get(i).getStatus();
                                    String triggerTime = mNotificationList.get(i).getExpiryDate();
                                    // A null or empty expiry date becomes "0", meaning no pending
                                    // alarm, and the entry is stored with the server's status.
                                    if (TextUtils.isEmpty(triggerTime)) {
                                        triggerTime = "0";
                                    }

                                    // Entries without a category id are skipped, since the id keys
                                    // the settings row.
                                    if (categoryId != null) {
                                        if (triggerTime.equalsIgnoreCase("0") || triggerTime.isEmpty()) {
                                            dbHelper.insertIntoUserSettingsTable(categoryId, notificationStatus, accessibility, triggerTime);
                                        } else {
                                            // The expiry is compared as epoch milliseconds. For
                                            // example, with now at 5000 an expiry of 4000 counts
                                            // as past, and 6000 is kept. A non-numeric value
                                            // throws NumberFormatException out of the callback.
                                            long mTriggerTime = Long.parseLong(triggerTime);
                                            if (mTriggerTime < System.currentTimeMillis()) {
                                                // An expiry already in the past resets the category
                                                // to the active alarm status with trigger time 0,
                                                // ignoring the server's status.
                                                dbHelper.updateUserSettingsTable(categoryId, context.getString(R.string.active_alarm_status), accessibility, 0, "0");
                                            } else {
                                                dbHelper.insertIntoUserSettingsTable(categoryId, notificationStatus, accessibility, triggerTime);
                                            }
                                        }
                                    }
                                }

                                // The favourites table is touched only when at least one card
                                // arrives, so a null or empty list leaves existing favourites in
                                // place.
                                if(mTvCardList != null && !mTvCardList.isEmpty()) {
                                    FoloLog.e(TAG, "11Debug, tvFavouriteDebug, mTvCardList size : " + mTvCardList.size());

                                    // Clearing first makes the table mirror the server's list, so
                                    // repeated calls add no duplicates.
                                    dbHelper.clearTvFavouriteContentTable();

                                    for (int i = 0; i < mTvCardList.size(); i++) {
                                        String seriesId = mTvCardList.get(i).getCardId();
                                        String seriesStatus = mTvCardList.get(i).getStatus();
                                        String seriesName = mTvCardList.get(i).getName();
                                        String seriesBackgroundImage = mTvCardList.get(i).getBackgroundImage();

                                        FoloLog.d(TAG, "tvFavouriteDebug,getUserSettings, seriesId : " + seriesId);
                                        FoloLog.d(TAG, "tvFavouriteDebug,getUserSettings, seriesStatus : " + seriesStatus);
                                        FoloLog.d(TAG, "tvFavouriteDebug,getUserSettings, seriesName : " + seriesName);
                                        FoloLog.d(TAG, "tvFavouriteDebug,getUserSettings, seriesBackgroundImage : " + seriesBackgroundImage);

                                        dbHelper.insertIntoTvFavouriteContentTable(seriesId, seriesName, seriesStatus, seriesBackgroundImage);
                                    }
                                }

                            }

                        } else {
                            // A non-zero result code is only logged. Nothing is stored and the
                            // user sees no message.
                            FoloLog.e(TAG, "getUserSettings, message : " + mResponse.getResultMessage());
                        }

                    } else {
                        // Retrofit leaves body() null for non-2xx statuses as well as empty
                        // bodies, so both end up here.
                        FoloConstant.showToast(context, context.getString(R.string.somethingWentWrong));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<SetUserSettingsResponsePOJO> call, @NonNull Throwable t) {

                    FoloLog.e(TAG, "setUserSettings, onFailure : " + t.getMessage());
                    // Timeouts get their own message; every other failure shares the generic one.
                    if (t instanceof SocketTimeoutException) {
                        FoloConstant.showToast(context, context.getString(R.string.timeOut));
                    } else {
                        FoloConstant.showToast(context, context.getString(R.string.somethingWentWrong));
                    }

                }

            });

        } else {
            // When offline, no request is made and the stored settings stay as they were.
            FoloConstant.showToast(context, context.getString(R.string.connect_to_internet));
        }

    }

    /**
     * Method to send broadcast to dashboard
     * resets the category api flag then sends the broadcast.
     *
     * @param message - text passed to the dashboard in the broadcast.
     */
    private void sendBroadcastToDashboard(String message) {
        // The "categoryApiCalled" flag is cleared before the broadcast is sent, so a receiver
        // reading it already sees false.
        Preference preference = new Preference(context);
        preference.saveBoolean("categoryApiCalled", false);
        FoloLog.e(TAG, "sendBroadcastToDashboard  sending brodcast......");

        Intent intent = new Intent();
        // Receivers must register for the "DASHBOARD_ACTIVITY" action and read the "message"
        // extra.
        intent.setAction("DASHBOARD_ACTIVITY");
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }
}
