/*
 * Logs the user out on the device and, when possible, on the server. callLogoutApi first cancels
 * every scheduled reminder and deletes all database tables. When online it then sends the stored
 * token in a logout request. Whether the server answers with success, an error code, a null body
 * or a transport failure, the preferences are cleared, the dialog is dismissed and the given
 * NewProfileActivity moves to the social login screen. Offline the same cleanup happens without a
 * request, so every path that reaches the network check ends with local data removed.
 */
package com.ixnedex.folo.apiClasses;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.ixnedex.folo.R;
import com.ixnedex.folo.activities.NewProfileActivity;
import com.ixnedex.folo.apiClients.ApiClient;
import com.ixnedex.folo.apiRequestData.LogoutRequestData;
import com.ixnedex.folo.apiResponseClasses.LogoutResponsePojo;
import com.ixnedex.folo.application.FoloApplication;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.interfaces.ApiInterface;
import com.ixnedex.folo.utils.AlarmList;
import com.ixnedex.folo.utils.AlarmReceiver;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.NetworkCheck;
import com.ixnedex.folo.utils.Preference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogoutApi {
    private static final String TAG = LogoutApi.class.getSimpleName();
    Context context;
    Preference preference;
    /**
     * Set by callLogoutApi and used by every callback path to navigate, so it is null until that
     * method has run.
     */
    NewProfileActivity newProfileActivity;
    ApiInterface apiInterface;
    ProgressDialog progressDialog;
    private NetworkCheck networkCheck;

    /**
     * Constructor of LogoutApi for initiazing necessary classes.
     *
     * @param context of NewProfileActivity class.
     */
    public LogoutApi(Context context) {
        this.context = context;
        preference = new Preference(context);
        networkCheck = new NetworkCheck(context);
        progressDialog = new ProgressDialog(context, R.style.progress_dialog_theme);
    }

    /**
     * Method to call logout api
     * on success clear all shared preferences and go back to the LoginSocialActivity
     * <p>
     * on failure clear all shared preferences and go back to the LoginSocialActivity
     */
    public void callLogoutApi(NewProfileActivity activity) {
        // The analytics event is recorded first, even when the device turns out to be offline.
        FoloApplication.getInstance().trackEvent("Logout", "LogoutEvent", "LogoutClicked");
        newProfileActivity = activity;

        progressDialog.setMessage("מתנתק....");
        progressDialog.setCancelable(false);
        progressDialog.show();

        DbHelper dbHelper = new DbHelper(context);
        // The user's reminders are cancelled before their rows go, so none fires for the next user.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (AlarmList alarm : dbHelper.getAlarmList()) {
            // AlarmManager.cancel matches a PendingIntent by action, component and request code,
            // so these must equal the values used when the reminder was scheduled.
            Intent intent = new Intent("folo.action.DISPLAY_NOTIFICATION").setClass(context, AlarmReceiver.class);
            // The request code is stored as a string and parsed here; a non-numeric value would
            // throw and stop the logout before the tables are deleted.
            alarmManager.cancel(PendingIntent.getBroadcast(context, Integer.parseInt(alarm.getAlarmRequestCode()), intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Tables are deleted before the connectivity check, so local rows are gone whether or not
        // the server is ever reached.
        dbHelper.deleteAllTables();

        if (networkCheck.isConnectedToInternet()) {
            // The token must be read here, before any path clears the preferences.
            String token = Preference.getString("loginToken", context);
            FoloLog.d(TAG, "callLogoutApi called");
            apiInterface = ApiClient.getClient().create(ApiInterface.class);
            LogoutRequestData logoutRequestData = new LogoutRequestData();
            logoutRequestData.requestId = context.getString(R.string.logout_request_id);
            logoutRequestData.token = token;

            Call<LogoutResponsePojo> call = apiInterface.getLogout(logoutRequestData);

            call.enqueue(new Callback<LogoutResponsePojo>() {
                @Override
                public void onResponse(Call<LogoutResponsePojo> call, Response<LogoutResponsePojo> response) {

                    LogoutResponsePojo logoutResponsePojo = response.body();

                    if (logoutResponsePojo != null) {
                        int resultCode = logoutResponsePojo.getResultCode();
                        if (resultCode == 0) {
                            Toast.makeText(context, R.string.text_logout_success, Toast.LENGTH_SHORT).show();
                            // The success and error-code paths do the same cleanup; they differ
                            // only in the success toast versus a log line.
                            preference.clearPreferences();
                            dismissProgressbar();
                            newProfileActivity.moveToLoginSocialActivity();
                        } else {
                            Log.e(TAG, "Logout failed : " + logoutResponsePojo.getResultMessage());
                            preference.clearPreferences();
                            dismissProgressbar();
                            newProfileActivity.moveToLoginSocialActivity();
                        }
                    } else {
                        // With a null body the tables are already gone, so it ends as a failed call.
                        preference.clearPreferences();
                        dismissProgressbar();
                        FoloConstant.showToast(context, context.getString(R.string.somethingWentWrong));
                        newProfileActivity.moveToLoginSocialActivity();
                    }
                }

                @Override
                public void onFailure(Call<LogoutResponsePojo> call, Throwable t) {
                    // A transport failure shows no toast, but the user still ends on the login
                    // screen with preferences cleared.
                    Log.e(TAG, "Logout failed : " + t.getMessage());
                    preference.clearPreferences();
                    dismissProgressbar();
                    newProfileActivity.moveToLoginSocialActivity();
                }
            });
        } else {
            // Offline, the preferences are cleared as on a server answer, so no user data is kept.
            preference.clearPreferences();
            dismissProgressbar();
            newProfileActivity.moveToLoginSocialActivity();
        }
    }

    /* Method to dismiss the progeress bar
     * if activity is not finishing and dialog is showing than only
     * */
    public void dismissProgressbar() {
        // For a NewProfileActivity context the dismiss is skipped while the activity is finishing.
        // For any other context, an exception from dismiss is printed instead of thrown, so
        // navigation can still happen.
        if (context instanceof NewProfileActivity) {
            if (!((NewProfileActivity) context).isFinishing() && (progressDialog != null && progressDialog.isShowing())) {
                progressDialog.dismiss();
            }
        } else {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
