/*
 * Asks the server for the latest settings and category time stamps and decides whether to reload
 * user settings and standard categories. getTimeStamp sends the saved login token with a request
 * id taken from a string resource. In the callback, each stamp is compared, ignoring case, with
 * the value last stored in preferences, and a reload through FoloConstant starts when it differs
 * or when the matching local tables are empty. Both stamps are then saved, so the next call
 * compares against them; a failure or a bad response is only logged, and only the offline case
 * shows a message.
 */
package com.ixnedex.folo.apiClasses;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixnedex.folo.R;
import com.ixnedex.folo.apiClients.ApiClient;
import com.ixnedex.folo.apiRequestData.GetTimeStampRequestData;
import com.ixnedex.folo.apiResponseClasses.GetTimeStampResponsePOJO;
import com.ixnedex.folo.apiResponseClasses.GetTimeStampResultData;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.interfaces.ApiInterface;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.NetworkCheck;
import com.ixnedex.folo.utils.Preference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetTimeStampApi {

    private final String TAG = GetTimeStampApi.class.getSimpleName();
    private Context context;
    private NetworkCheck networkCheck;

    public GetTimeStampApi(Context context) {
        this.context = context;
        networkCheck = new NetworkCheck(context);
    }

    public void getTimeStamp() {

        FoloLog.d(TAG, " getTimeStamp called... ");

        if (networkCheck.isConnectedToInternet()) {

            GetTimeStampRequestData getTimeStampRequestData = new GetTimeStampRequestData();
            getTimeStampRequestData.requestId = context.getString(R.string.get_timestamp_request_id);
            getTimeStampRequestData.token = Preference.getString("loginToken", context);
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            Call<GetTimeStampResponsePOJO> call = apiInterface.getTimeStamp(getTimeStampRequestData);

            call.enqueue(new Callback<GetTimeStampResponsePOJO>() {
                @Override
                public void onResponse(@NonNull Call<GetTimeStampResponsePOJO> call, @NonNull Response<GetTimeStampResponsePOJO> response) {

                    GetTimeStampResponsePOJO mResponse = response.body();
                    // A null body and a non-zero result code end in the same log line, and nothing
                    // is refreshed.
                    if (mResponse != null && mResponse.getResultCode() == 0) {

                        GetTimeStampResultData mResponseResultData = mResponse.getResultData();
                        // Null result data skips both refresh checks and leaves the stored stamps
                        // unchanged.
                        if (mResponseResultData != null) {

                            String userSettingsTimeStamp = mResponseResultData.getSettings();
                            String categoryTimeStamp = mResponseResultData.getCategory();

                            // One helper instance serves the row-count checks for both settings
                            // and categories.
                            DbHelper dbHelper = new DbHelper(context);

                            // Refresh user settings when the server time stamp changed or local data is missing
                            if (userSettingsTimeStamp != null && !userSettingsTimeStamp.equalsIgnoreCase(Preference.getString("userSettingsTimeStamp", context))) {

                                FoloConstant.getUserSettings(context);

                            } else if (dbHelper.getUserSettingsCount() < 1 || dbHelper.getTvFavouriteCount() < 1) {

                                // Runs when the stamp is null or unchanged: an empty settings
                                // table or an empty TV favourites table still forces a reload.
                                FoloConstant.getUserSettings(context);
                            }


                            // Refresh categories when the server time stamp changed or local data is missing
                            if (categoryTimeStamp != null && !categoryTimeStamp.equalsIgnoreCase(Preference.getString("categoryTimeStamp", context))) {

                                FoloConstant.getStandardCategories(context);

                            } else if (dbHelper.getCategoryCount() < 1) {

                                // Example: the stored and server category stamps match, but the
                                // category table has 0 rows, so 0 < 1 and categories are reloaded
                                // anyway.
                                FoloConstant.getStandardCategories(context);
                            }

                            // Both stamps are saved whether or not a reload was started, including
                            // a null stamp sent by the server.
                            Preference preference = new Preference(context);
                            preference.saveString("categoryTimeStamp", categoryTimeStamp);
                            preference.saveString("userSettingsTimeStamp", userSettingsTimeStamp);
                        }
                    } else {
                        FoloLog.e(TAG, "getTimeStamp, mResponse is Null");
                    }
                }

                @Override
                public void onFailure(@NonNull Call<GetTimeStampResponsePOJO> call, @NonNull Throwable t) {

                    // Failure is only logged; the stored stamps stay as they were, so the next
                    // call repeats the same comparison.
                    FoloLog.e(TAG, "getTimeStamp, onFailure : " + t.getMessage());
                }
            });

        } else {

            // The offline case is the only one in this method that shows the user a message.
            FoloLog.w(TAG, "wentWrongDebug, getTimeStamp");
            FoloConstant.showToast(context, context.getString(R.string.connect_to_internet));
        }
    }

}
