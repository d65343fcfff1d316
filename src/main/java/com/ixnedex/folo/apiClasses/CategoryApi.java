/*
 * Fetches the categories for a date range from the server and stores them in the local database.
 * Outside the splash screen, it then chains a card fetch for the same range through GetCardsApi.
 * Connectivity is checked first. When offline, and on any server or network failure, a toast is
 * shown and sendBroadcastToDashboard announces the failure while resetting the "categoryApiCalled"
 * preference. The Retrofit call is asynchronous, so all database work and the card fetch happen in
 * its callback after callCategoryApi has returned. The Context given to the constructor supplies
 * strings, toasts, the database and the broadcast.
 */
package com.ixnedex.folo.apiClasses;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.ixnedex.folo.R;
import com.ixnedex.folo.activities.SplashActivity;
import com.ixnedex.folo.apiClients.ApiClient;
import com.ixnedex.folo.apiRequestData.CategoryRequestData;
import com.ixnedex.folo.apiResponseClasses.CategoryResponsePOJO;
import com.ixnedex.folo.apiResponseClasses.CategoryResultData;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.interfaces.ApiInterface;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.NetworkCheck;
import com.ixnedex.folo.utils.Preference;

import java.net.SocketTimeoutException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryApi {

    private static final String TAG = CategoryApi.class.getSimpleName();
    private Context context;
    /**
     * Created once in the constructor and asked before each request; no request is made when it
     * reports no connection.
     */
    private NetworkCheck networkCheck;

    public CategoryApi(Context context) {
        this.context = context;
        networkCheck = new NetworkCheck(context);
    }

    /**
     * categoryType "userCategory" replaces the stored user categories of the dates; other types
     * are inserted without clearing. An empty startDate or endDate skips the follow-up card fetch.
     */
    public void callCategoryApi(final String categoryType, String startDate, String endDate) {

        if (networkCheck.isConnectedToInternet()) {
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

            CategoryRequestData categoryRequestData = new CategoryRequestData();
            categoryRequestData.requestId = context.getString(R.string.get_category_request_id);
            categoryRequestData.token = Preference.getString("loginToken", context);
            categoryRequestData.type = categoryType;
            categoryRequestData.startDate = startDate;
            categoryRequestData.endDate = endDate;
            Call<CategoryResponsePOJO> call = apiInterface.getCategory(categoryRequestData);

            call.enqueue(new Callback<CategoryResponsePOJO>() {
                @Override
                public void onResponse(@NonNull Call<CategoryResponsePOJO> call, @NonNull Response<CategoryResponsePOJO> response) {
                    // Retrofit gives a null body for an unsuccessful HTTP status, and that case is
                    // handled like a failed server result, with the generic message.
                    CategoryResponsePOJO mResponse = response.body();
                    if (mResponse != null) {
                        FoloLog.w(TAG, "categoryResponseDebug, mResponse : " + mResponse.toString());
                        int resultCode = mResponse.getResultCode();
                        if (resultCode == 0) {
                            DbHelper dbHelper = new DbHelper(context);
                            // Clearing before the insert loop makes the response the full set of
                            // user categories of the fetched dates, so categories missing from the
                            // response are removed locally.
                            if (categoryType.equalsIgnoreCase("userCategory")) {
                                dbHelper.clearUserCategoryTable(startDate, endDate);
                            }
                            // Each row keeps the type, status and image and share URLs that the
                            // server sent. If the list is empty, the clear above leaves no user
                            // categories for those dates.
                            List<CategoryResultData> categoryResultDataList = mResponse.getCategories();
                            for (int i = 0; i < categoryResultDataList.size(); i++) {
                                CategoryResultData categoryResultData = categoryResultDataList.get(i);
                                dbHelper.insertCategoryData(categoryResultData.getCategoryId(), categoryResultData.getCategoryName(), categoryResultData.getBackgroundColor(), categoryResultData.getCategoryCode(), categoryResultData.getFontColor(), categoryResultData.getCategoryType(), categoryResultData.getCategoryStatus(), categoryResultData.getCategoryPosition(), categoryResultData.getCategoryText(), categoryResultData.getCategoryDate(), categoryResultData.getStandardCategoryId(), categoryResultData.getBgImage(), categoryResultData.getImageUrl(), categoryResultData.getShareUrl());
                            }
                            // From SplashActivity no card fetch is chained here, and elsewhere
                            // both dates must be non-empty for it to run. Example: the same call
                            // with both dates set chains callGetCardsApi(startDate, endDate,
                            // "all") from a DashboardActivity, but stops after storing the
                            // categories from SplashActivity.
                            if (!(context instanceof SplashActivity)) {
                                if (!startDate.isEmpty() && !endDate.isEmpty()) {
                                    GetCardsApi getCardsApi = new GetCardsApi(context);
                                    getCardsApi.callGetCardsApi(startDate, endDate, "all");/*for calling getCardsApi after getting categories*/
                                }
                            }

                        } else {
                            FoloLog.e(TAG, "onResponse,(Failed) resultMessage : " + mResponse.getResultMessage());
                            FoloConstant.showToast(context, mResponse.getResultMessage());
                            // Server-side failures broadcast the server's own result message, the
                            // same text the toast shows.
                            sendBroadcastToDashboard(mResponse.getResultMessage());
                        }
                    } else {
                        FoloLog.w(TAG, "wentWrongDebug, category, response is null");
                        FoloConstant.showToast(context, context.getString(R.string.somethingWentWrong));
                        sendBroadcastToDashboard(context.getString(R.string.somethingWentWrong));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<CategoryResponsePOJO> call, @NonNull Throwable t) {
                    FoloLog.e(TAG, "onResponse,(API FAILURE) resultMessage : " + t.getMessage());
                    if (t instanceof SocketTimeoutException) {
                        FoloConstant.showToast(context, context.getString(R.string.timeOut));
                    } else {
                        FoloConstant.showToast(context, context.getString(R.string.somethingWentWrong));
                        FoloLog.w(TAG, "wentWrongDebug, category onFailure");
                    }
                    // The broadcast carries the raw throwable message, which can be null, rather
                    // than the localized text the toast shows.
                    sendBroadcastToDashboard(t.getMessage());
                }
            });
        } else {
            FoloConstant.showToast(context, context.getString(R.string.connect_to_internet));
            // No request is made when offline, but the dashboard still receives the broadcast and
            // the preference reset.
            sendBroadcastToDashboard(context.getString(R.string.connect_to_internet));
        }
    }

    /**
     * Clears the "categoryApiCalled" preference before broadcasting, as no card request follows a
     * failed category load. Only receivers registered for the "DASHBOARD_ACTIVITY" action get it,
     * with the text in the "message" extra.
     */
    private void sendBroadcastToDashboard(String message) {
        Preference preference = new Preference(context);
        preference.saveBoolean("categoryApiCalled", false);
        FoloLog.e(TAG, "sendBroadcastToDashboard  sending brodcast......");
        Intent intent = new Intent();
        intent.setAction("DASHBOARD_ACTIVITY");
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }
}
