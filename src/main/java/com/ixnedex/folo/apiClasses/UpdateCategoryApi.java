/*
 * Sends a list of edited categories to the server and, on success, writes each returned category
 * into the local database before handing control back to the screen that made the request. The
 * constructor sorts the context into one of three activity fields, and the callbacks, the failure
 * paths and dismissProgressbar all branch on that same three-way split. A blocking progress dialog
 * is shown only when a connection exists, and every outcome afterwards dismisses it. On any
 * failure or offline path, only the card editor is told that the call has ended. title, text and
 * bgImageUrl carry values out of the database loop to the card editor.
 */
package com.ixnedex.folo.apiClasses;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.NonNull;

import com.ixnedex.folo.R;
import com.ixnedex.folo.activities.AddCategoryActivity;
import com.ixnedex.folo.activities.DashboardActivity;
import com.ixnedex.folo.activities.UpdateCategoryCardActivity;
import com.ixnedex.folo.apiClients.ApiClient;
import com.ixnedex.folo.apiRequestData.UpdateCategoryRequestData;
import com.ixnedex.folo.apiResponseClasses.CategoryResponsePOJO;
import com.ixnedex.folo.apiResponseClasses.CategoryResultData;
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

public class UpdateCategoryApi {
    private final String TAG = UpdateCategoryApi.class.getSimpleName();
    private ProgressDialog progressDialog;
    private Context context;
    /**
     * Only one of these three fields is set, the one matching the runtime type of context, and the
     * rest stay null. That is why each use below sits behind an instanceof check on context.
     */
    private DashboardActivity dashboardActivity;
    private AddCategoryActivity addCategoryActivity;
    private UpdateCategoryCardActivity updateCategoryCardActivity;

    /**
     * These are overwritten for each category in a successful response, so after the loop they
     * hold the name, text and background image of the last category in the list. If the list is
     * null or empty they keep their earlier values, which start as empty strings.
     */
    String title = "";
    String text = "";
    String bgImageUrl = "";

    /**
     * The context must be a DashboardActivity, an AddCategoryActivity or an
     * UpdateCategoryCardActivity. Any other type reaches the final cast and throws
     * ClassCastException.
     */
    public UpdateCategoryApi(Context context) {
        if (context instanceof DashboardActivity) {
            this.dashboardActivity = (DashboardActivity) context;
        } else if (context instanceof AddCategoryActivity) {
            this.addCategoryActivity = (AddCategoryActivity) context;
        }else {
            this.updateCategoryCardActivity = (UpdateCategoryCardActivity) context;
        }
        this.context = context;
    }

    public void callUpdateCategoryApi(ArrayList<CategoryResultData> data) {
        final NetworkCheck networkCheck = new NetworkCheck(context);
        // A new dialog is made for each call and kept in the field so that dismissProgressbar can
        // reach it from the callbacks. It is built even when offline but shown only when
        // connected.
        progressDialog = new ProgressDialog(context, R.style.progress_dialog_theme);

        if (networkCheck.isConnectedToInternet()) {
            progressDialog.setMessage(" מעדכן קטגוריות ....");
            progressDialog.setCancelable(false);
            progressDialog.show();

            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

            final UpdateCategoryRequestData categoryRequestData = new UpdateCategoryRequestData();
            // The request id is a fixed value, and the token is read from preferences under the
            // loginToken key.
            categoryRequestData.requestId = "1004";
            categoryRequestData.token = Preference.getString("loginToken", context);
            categoryRequestData.requestData = data;

            Call<CategoryResponsePOJO> call = apiInterface.updateCategories(categoryRequestData);
            // enqueue runs the request off the main thread. Retrofit on Android delivers
            // onResponse and onFailure on the main thread, so both callbacks can touch dialogs,
            // toasts and activities directly.
            call.enqueue(new Callback<CategoryResponsePOJO>() {
                @Override
                public void onResponse(@NonNull Call<CategoryResponsePOJO> call, @NonNull Response<CategoryResponsePOJO> response) {
                    dismissProgressbar();
                    CategoryResponsePOJO mResponse = response.body();

                    // A null body covers an HTTP error status as well as an empty reply. Inside a
                    // body, resultCode 0 is the only success value, and any other code comes with
                    // a server message that is shown as a toast.
                    if (mResponse != null) {
                        int resultCode = mResponse.getResultCode();

                        if (resultCode == 0) {
                            // On success
                            DbHelper dbHelper = new DbHelper(context);
                            List<CategoryResultData> categoryResultDataList = mResponse.getCategories();
                            if (categoryResultDataList != null) {
                                for (int i = 0; i < categoryResultDataList.size(); i++) {
                                    CategoryResultData categoryResultData = categoryResultDataList.get(i);

                                    title = categoryResultDataList.get(i).getCategoryName();
                                    text = categoryResultDataList.get(i).getCategoryText();
                                    bgImageUrl = categoryResultDataList.get(i).getBgImage();

                                    String categoryType = categoryResultData.getCategoryType();

                                    // categoryType decides which optional columns get filled.
                                    // userCategory keeps its own text, date and background image.
                                    // The openCard type, matched against a string resource, stores
                                    // NA for text and date but keeps its image and share URLs.
                                    // Every other type stores NA and empty strings. For example, a
                                    // userCategory with bgImage x stores x, while an openCard
                                    // category stores an empty background image.
                                    if (categoryType.equalsIgnoreCase("userCategory")){
                                        //for create category
                                        dbHelper.insertCategoryData(categoryResultData.getCategoryId(), categoryResultData.getCategoryName(), categoryResultData.getBackgroundColor(), categoryResultData.getCategoryCode(), categoryResultData.getFontColor(),
                                                categoryResultData.getCategoryType(), categoryResultData.getCategoryStatus(), categoryResultData.getCategoryPosition(), categoryResultData.getCategoryText(), categoryResultData.getCategoryDate(),
                                                categoryResultData.getStandardCategoryId(), categoryResultData.getBgImage(), "", "");
                                    }else if (categoryType.equalsIgnoreCase(context.getString(R.string.openCard))){
                                        //for open card category
                                        dbHelper.insertCategoryData(categoryResultData.getCategoryId(), categoryResultData.getCategoryName(), categoryResultData.getBackgroundColor(), categoryResultData.getCategoryCode(), categoryResultData.getFontColor(),
                                                categoryResultData.getCategoryType(), categoryResultData.getCategoryStatus(), categoryResultData.getCategoryPosition(), "NA", "NA",
                                                categoryResultData.getStandardCategoryId(), "", categoryResultData.getImageUrl(),  categoryResultData.getShareUrl());
                                    }else {
                                        //for other category
                                        dbHelper.insertCategoryData(categoryResultData.getCategoryId(), categoryResultData.getCategoryName(), categoryResultData.getBackgroundColor(), categoryResultData.getCategoryCode(), categoryResultData.getFontColor(),
                                                categoryResultData.getCategoryType(), categoryResultData.getCategoryStatus(), categoryResultData.getCategoryPosition(), "NA", "NA",
                                                categoryResultData.getStandardCategoryId(), "", "",  "");
                                    }
                                }
                            }

                            // Once all rows are inserted, control goes back to the caller. The
                            // card editor closes with the last category's title, text and image,
                            // the add screen is removed, and the dashboard is told that the edit
                            // is done.
                            if (context instanceof UpdateCategoryCardActivity) {
                                updateCategoryCardActivity.finishActivityWithData(title, text, bgImageUrl);
                            } else if (context instanceof AddCategoryActivity) {
                                addCategoryActivity.removeActivity();
                            } else {
                                dashboardActivity.setEditCategoryResult();
                            }
                        } else {
                            // On failed
                            dismissProgressbar();
                            // On each failure path, the card editor's in-progress flag is cleared
                            // so it can call again. No other activity is notified.
                            if (context instanceof UpdateCategoryCardActivity) {
                                ((UpdateCategoryCardActivity) context).isCallingApi(false);
                            }

                            FoloLog.e(TAG, "onResponse,(Failed) resultMessage : " + mResponse.getResultMessage());
                            FoloConstant.showToast(context, mResponse.getResultMessage());
                        }
                    } else {
                        dismissProgressbar();
                        if (context instanceof UpdateCategoryCardActivity) {
                            ((UpdateCategoryCardActivity) context).isCallingApi(false);
                        }
                        FoloConstant.showToast(context, context.getString(R.string.somethingWentWrong));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<CategoryResponsePOJO> call, @NonNull Throwable t) {
                    FoloLog.e(TAG, "onResponse,(API FAILURE) resultMessage : " + t.getMessage());
                    // A timeout gets its own message, and every other transport error gets the
                    // generic one.
                    if (t instanceof SocketTimeoutException) {
                        FoloConstant.showToast(context, context.getString(R.string.timeOut));

                    } else {
                        FoloConstant.showToast(context, context.getString(R.string.somethingWentWrong));
                    }
                    dismissProgressbar();
                    if (context instanceof UpdateCategoryCardActivity) {
                        ((UpdateCategoryCardActivity) context).isCallingApi(false);
                    }
                }
            });
        } else {
            // When offline, no dialog is shown and no request is made, so there is nothing to
            // dismiss.
            FoloConstant.showToast(context, context.getString(R.string.connect_to_internet));
            if (context instanceof UpdateCategoryCardActivity) {
                ((UpdateCategoryCardActivity) context).isCallingApi(false);
            }
        }
    }

    /**
     * The dialog is dismissed only while the owning activity is not finishing. The isShowing check
     * turns a second call into a no-op, as on the result-code failure path, which calls this once
     * before branching and again inside the branch. The last branch casts to DashboardActivity, in
     * line with the constructor's split.
     */
    public void dismissProgressbar() {
        if (context instanceof UpdateCategoryCardActivity) {
            if (!((UpdateCategoryCardActivity) context).isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }

        } else if (context instanceof AddCategoryActivity) {
            if (!((AddCategoryActivity) context).isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }

        } else if (!((DashboardActivity) context).isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }
}
