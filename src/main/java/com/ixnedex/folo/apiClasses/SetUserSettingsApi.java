/*
 * Sends the user's notification, series and accessibility settings to the server, then writes the
 * settings the server returns into the local database. setUserSettings shows a progress dialog,
 * builds the request with the stored login token, and posts it through the V2 client. On a result
 * code of 0, each returned notification that has a category id updates the user settings table.
 * That update goes through the snooze handling in updateNotificationsForSnooze when cameFrom
 * matches "ProfileNotification", and is written directly otherwise. Each returned series card then
 * updates its favourite content status. Every outcome path, including offline, lets
 * NewProfileActivity collapse its opened card, and each path that shows the dialog also dismisses
 * it through dismissProgressDialog.
 */
package com.ixnedex.folo.apiClasses;

import android.app.ProgressDialog;
import android.content.Context;

import com.ixnedex.folo.R;
import com.ixnedex.folo.activities.NewProfileActivity;
import com.ixnedex.folo.activities.TvFavouriteContentActivity;
import com.ixnedex.folo.apiClients.ApiClient;
import com.ixnedex.folo.apiRequestData.NotificationRequest;
import com.ixnedex.folo.apiRequestData.SetUserSettingsRequest;
import com.ixnedex.folo.apiResponseClasses.SetUserSettingsResponseNotification;
import com.ixnedex.folo.apiResponseClasses.SetUserSettingsResponsePOJO;
import com.ixnedex.folo.apiResponseClasses.SetUserSettingsResponseResultData;
import com.ixnedex.folo.apiResponseClasses.SetUserSettingsTvCard;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.interfaces.ApiInterface;
import com.ixnedex.folo.utils.DateHelper;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.NetworkCheck;
import com.ixnedex.folo.utils.Preference;
import com.ixnedex.folo.utils.TvCard;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetUserSettingsApi {

    private final String TAG =SetUserSettingsApi.class.getSimpleName();

    private NetworkCheck networkCheck;
    private Context context;
    private ProgressDialog progressDialog;
    private DbHelper dbHelper;
    private List<SetUserSettingsResponseNotification> mNotificationList;      //contains category id and its status
    private List<SetUserSettingsTvCard> mTvCardList;      //contains series id and its status
    /**
     * Compared case-insensitively with cameFrom to choose the snooze-aware update path.
     */
    private String profileNotification = "ProfileNotification";

    public SetUserSettingsApi(Context context){
        this.context=context;
        networkCheck=new NetworkCheck(context);
        progressDialog=new ProgressDialog(context, R.style.progress_dialog_theme);
        dbHelper=new DbHelper(context);
        // Both lists start empty and are replaced by the server's lists on each successful
        // response, so they keep the last response between calls on the same instance.
        mNotificationList = new ArrayList<>();
        mTvCardList = new ArrayList<>();
    }

    /**
     * notificationList and tvCardList are placed into the request as given, accessibility is sent
     * as given, and cameFrom only chooses how the response is stored locally.
     */
    public void setUserSettings(final ArrayList<NotificationRequest> notificationList, final ArrayList<TvCard> tvCardList, String accessibility,
                                final String cameFrom) {
        // When offline, no request or toast is made; NewProfileActivity only collapses its opened
        // card.
        if (networkCheck.isConnectedToInternet()) {
            progressDialog.setMessage("שמירת הגדרות משתמש ...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            final SetUserSettingsRequest setUserSettingsRequest = new SetUserSettingsRequest();
            setUserSettingsRequest.requestId = context.getString(R.string.set_user_settings_request_code);
            setUserSettingsRequest.token = Preference.getString("loginToken", context);
            setUserSettingsRequest.requestData.notification = notificationList;
            setUserSettingsRequest.requestData.series = tvCardList;
            setUserSettingsRequest.requestData.accessibility = accessibility;
            // Uses the V2 client, unlike the other request classes, which use getClient().
            ApiInterface apiInterface = ApiClient.getClientV2().create(ApiInterface.class);
            FoloLog.d(TAG, "setUserSettingsRequestDebug, setUserSettingsRequest : "+setUserSettingsRequest);
            Call<SetUserSettingsResponsePOJO> call = apiInterface.setUserSettings(setUserSettingsRequest);
            call.enqueue(new Callback<SetUserSettingsResponsePOJO>() {
                @Override
                public void onResponse(Call<SetUserSettingsResponsePOJO> call, Response<SetUserSettingsResponsePOJO> response) {
                    SetUserSettingsResponsePOJO setUserSettingsResponsePOJO = response.body();
                    if (setUserSettingsResponsePOJO != null) {
                        int resultCode = setUserSettingsResponsePOJO.getResultCode();
                        if (resultCode == 0) {
                            // The dialog closes before the database writes, so the user is not
                            // blocked while rows are updated.
                            dismissProgressDialog();
                            FoloLog.d(TAG, "setUserSettings, response : " + setUserSettingsResponsePOJO.getResultMessage());
                            SetUserSettingsResponseResultData mResponseResultData = setUserSettingsResponsePOJO.getResultData();
                            if (mResponseResultData != null){
                                mNotificationList = mResponseResultData.getNotifications();
                                // A missing notification list becomes empty, so the loop below
                                // runs zero times; the card list gets its own null and empty check
                                // further down.
                                if (mNotificationList == null) {
                                    mNotificationList = new ArrayList<>();
                                }
                                mTvCardList = mResponseResultData.getTvCards();
                                // The accessibility value comes from the response rather than the
                                // method argument, and that one value is written with every
                                // notification row.
                                String accessibility = mResponseResultData.getAccessibility();

                                for (int i=0; i<mNotificationList.size(); i++){

                                    String categoryId =mNotificationList.get(i).getCategoryId();
                                    String notificationStatus = mNotificationList.get(i).getStatus();
                                    String triggerTime = mNotificationList.get(i).getExpiryDate();

                                    // Entries without a category id are skipped entirely.
                                    if (categoryId != null) {
                                        if (cameFrom.equalsIgnoreCase(profileNotification)){
                                            updateNotificationsForSnooze(categoryId, notificationStatus, accessibility, triggerTime);
                                        } else {
                                            // Outside the profile path, the server's status and
                                            // expiry date are stored unchanged.
                                            dbHelper.updateUserSettingsTable(categoryId, notificationStatus, accessibility, 0, triggerTime);
                                        }

                                    }
                                }

                                if (mTvCardList != null && !mTvCardList.isEmpty()){
                                    FoloLog.e(TAG, "tvFavouriteDebug, mTvCardList size : "+mTvCardList.size());
                                    for (int i=0; i<mTvCardList.size(); i++){
                                        String seriesId = mTvCardList.get(i).getCardId();
                                        String seriesStatus = mTvCardList.get(i).getStatus();
                                        // The response carries only the series id and status, so
                                        // the card title is looked up locally and written back
                                        // together with the new status.
                                        String seriesName = dbHelper.getCardTitle(seriesId);
                                        dbHelper.updateFavouriteContentCardStatus(seriesId, seriesName, seriesStatus);
                                    }
                                } else {
                                    FoloLog.e(TAG, "tvFavouriteDebug, mTvCardList is Null");
                                }
                            }
                            // Both checks are independent and run after all database writes, so
                            // the screen acts on the updated tables.
                            if (context instanceof  NewProfileActivity){
                                ((NewProfileActivity)context).collapseOpenedCard();
                            }
                            if (context instanceof TvFavouriteContentActivity){
                                ((TvFavouriteContentActivity)context).finishActivityWithData();
                            }
                        } else {
                            // A nonzero result code only logs the message; no toast is shown, but
                            // the profile card still collapses.
                            dismissProgressDialog();
                            FoloLog.e(TAG, "setUserSettings, response : " + setUserSettingsResponsePOJO.getResultMessage());
                            if (context instanceof  NewProfileActivity){
                                ((NewProfileActivity)context).collapseOpenedCard();
                            }
                        }
                    } else {
                        dismissProgressDialog();
                        FoloConstant.showToast(context, context.getString(R.string.somethingWentWrong));
                        if (context instanceof  NewProfileActivity){
                            ((NewProfileActivity)context).collapseOpenedCard();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SetUserSettingsResponsePOJO> call, Throwable t) {
                    dismissProgressDialog();
                    FoloLog.e(TAG, "setUserSettings, onFailure : " + t.getMessage());
                    if (t instanceof SocketTimeoutException) {
                        FoloConstant.showToast(context, context.getString(R.string.timeOut));
                    } else {
                        FoloConstant.showToast(context, context.getString(R.string.somethingWentWrong));
                    }
                    // The opened card collapses on network failure as well, so the profile screen
                    // is not left in its editing state.
                    if (context instanceof  NewProfileActivity){
                        ((NewProfileActivity)context).collapseOpenedCard();
                    }
                }
            });
        } else {
            if (context instanceof NewProfileActivity){
                ((NewProfileActivity)context).collapseOpenedCard();
            }
        }
    }

    /**
     * Any exception raised while dismissing is caught and printed, so a dismiss that fails, for
     * example after the screen is gone, does not crash the callback.
     */
    public void dismissProgressDialog() {
        try {
            if (context instanceof NewProfileActivity && !((NewProfileActivity) context).isFinishing()) {
                if (progressDialog != null) progressDialog.dismiss();
            } else {
                if (progressDialog != null) progressDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Used only on the profile notification path to turn server snooze data into a stored expiry
     * time. A non-snooze status is stored as received. A snooze with trigger time "0" or empty
     * gets a new expiry in epoch milliseconds. A snooze whose trigger time has already passed is
     * stored as active with trigger "0".
     */
    private void updateNotificationsForSnooze(String categoryId, String notificationStatus, String accessibility, String triggerTime){

        // The category code is used only in the log line below.
        String categoryCode = dbHelper.getCategoryCode(categoryId);

        FoloLog.d(TAG, "snoozeDebug, SetUserSettingsApi, updateNotificationsForSnooze(), categoryCode : "+categoryCode
                +", notificationStatus : "+notificationStatus);
        if (notificationStatus.equalsIgnoreCase(context.getString(R.string.snooze_alarm_status))){
            // "0" and an empty string both mean no expiry has been set yet, so one is derived from
            // the current device time.
            if (triggerTime.equalsIgnoreCase("0") || triggerTime.isEmpty()){
                Date currentDeviceDate = Calendar.getInstance().getTime();
                FoloLog.d(TAG, "snoozeDebug, SetUserSettingsApi, updateNotificationsForSnooze(),currentDeviceDate : "+currentDeviceDate);
                FoloLog.d(TAG, "snoozeDebug, SetUserSettingsApi, updateNotificationsForSnooze(),currentDeviceDate.getTime : "+currentDeviceDate.getTime());
                Date aWeekNextDate= DateHelper.getDateWithDiffOfDays(7, currentDeviceDate);
                FoloLog.w(TAG, "snoozeDebug, SetUserSettingsApi, updateNotificationsForSnooze(),aWeekNextDate : "+aWeekNextDate);
                FoloLog.w(TAG, "snoozeDebug, SetUserSettingsApi, updateNotificationsForSnooze(),aWeekNextDate.getTime : "+aWeekNextDate.getTime());
                // The derived date from DateHelper.getDateWithDiffOfDays(7, now) is stored as its
                // epoch-millisecond value written as a decimal string.
                dbHelper.updateUserSettingsTable(categoryId, notificationStatus, accessibility, 0, ""+aWeekNextDate.getTime());
            } else {
                // The trigger time is read as epoch milliseconds. For example, a stored "1500"
                // with a current time of 2000 has expired and resets to active, while "2500" keeps
                // the snooze.
                long mTriggerTime = Long.parseLong(triggerTime);
                if (mTriggerTime < System.currentTimeMillis()){
                    dbHelper.updateUserSettingsTable(categoryId, context.getString(R.string.active_alarm_status), accessibility, 0, "0");
                } else {
                    dbHelper.updateUserSettingsTable(categoryId, notificationStatus, accessibility, 0, triggerTime);
                }
            }
        } else {
            dbHelper.updateUserSettingsTable(categoryId, notificationStatus, accessibility, 0, triggerTime);
        }
    }
}
