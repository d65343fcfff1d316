/*
 * Deletes one user category on the server and, only after the server reports success, removes it
 * from the local database and closes the detail screen. doDeleteCategory checks connectivity,
 * shows a non-cancelable progress dialog, builds a request from the saved login token and the
 * category id, and enqueues it through the Retrofit client. The callback dismisses the dialog on
 * both the response and the failure path. Non-zero result codes, empty bodies, time-outs and other
 * failures are reported through toasts.
 */
package com.ixnedex.folo.apiClasses;

import android.app.ProgressDialog;
import android.content.Context;

import com.ixnedex.folo.R;
import com.ixnedex.folo.activities.UserCategoryCardDetailActivity;
import com.ixnedex.folo.apiClients.ApiClient;
import com.ixnedex.folo.apiRequestData.DeleteCategoryApiRequest;
import com.ixnedex.folo.apiResponseClasses.DeleteCategoryResponsePOJO;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.interfaces.ApiInterface;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.NetworkCheck;
import com.ixnedex.folo.utils.Preference;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeleteCategoryApi
{
    private static final String TAG = DeleteCategoryApi.class.getSimpleName();
    /**
     * Shared by the dialog, database helper, preferences, string lookups and toasts, and tested in
     * the callback to decide whether a screen should be closed.
     */
    private Context context;
    private NetworkCheck networkCheck;
    private DbHelper dbHelper;
    private Preference preference;
    private ProgressDialog progressDialog;
    ApiInterface apiInterface;

    public DeleteCategoryApi(Context context)
    {
        this.context = context;
        networkCheck = new NetworkCheck(context);
        dbHelper = new DbHelper(context);
        preference = new Preference(context);
        // Built once and reused, so every call shows and dismisses this same dialog instance.
        progressDialog = new ProgressDialog(context, R.style.progress_dialog_theme);
    }

    /**
     * categoryId is sent to the server and then reused as the key for the local delete; it is
     * final because the asynchronous callback reads it after this method has returned.
     */
    public void doDeleteCategory(final String categoryId)
    {
        // Without a connection nothing is sent and only a toast is shown.
        if (networkCheck.isConnectedToInternet())
        {
            progressDialog.setMessage("מוחק את הקטגוריה ...");
            // Non-cancelable so the user cannot dismiss it while the request is in flight; both
            // callback paths close it instead.
            progressDialog.setCancelable(false);
            progressDialog.show();
            apiInterface = ApiClient.getClient().create(ApiInterface.class);
            DeleteCategoryApiRequest deleteCategoryApiRequest = new DeleteCategoryApiRequest();
            // Fixed request id for this request type, whereas the other calls in this package read
            // theirs from string resources.
            deleteCategoryApiRequest.requestId = "1020";
            deleteCategoryApiRequest.token = Preference.getString("loginToken", context);
            deleteCategoryApiRequest.categoryId = categoryId;
            Call<DeleteCategoryResponsePOJO> call = apiInterface.deleteCategory(deleteCategoryApiRequest);
            // enqueue returns at once and the result arrives later in onResponse or onFailure, so
            // nothing after this line can rely on the delete having finished.
            call.enqueue(new Callback<DeleteCategoryResponsePOJO>()
            {
                @Override
                public void onResponse(Call<DeleteCategoryResponsePOJO> call, Response<DeleteCategoryResponsePOJO> response)
                {
                    progressDialog.dismiss();
                    // A null body covers non-success HTTP statuses and unreadable bodies, which
                    // fall to the generic error toast below.
                    DeleteCategoryResponsePOJO mResponse = response.body();
                    if (mResponse != null)
                    {
                        // Result code 0 means success; the local row is removed only then, so the
                        // database does not drop a category the server still holds.
                        if (mResponse.getResultCode() == 0)
                        {
                            boolean deleted = dbHelper.deleteUserCategory(categoryId);
                            // If the local delete fails, the screen stays open and no message is
                            // shown.
                            if (deleted)
                            {
                                // Only this activity is closed with data; for any other context
                                // the local row is deleted with no change to the screen.
                                if (context instanceof UserCategoryCardDetailActivity)
                                {
                                    ((UserCategoryCardDetailActivity) context).finishActivityWithData();
                                }
                            }
                        }
                        else
                        {
                            // The server's own message is shown for non-zero result codes.
                            FoloConstant.showToast(context, mResponse.getResultMessage());
                        }
                    }
                    else
                    {
                        FoloConstant.showToast(context, context.getString(R.string.somethingWentWrong));
                    }
                }

                @Override
                public void onFailure(Call<DeleteCategoryResponsePOJO> call, Throwable t)
                {
                    progressDialog.dismiss();
                    FoloLog.e(TAG, "callLoginApi, onFailure : " + t.getMessage());
                    // A time-out gets its own message; any other failure gets the generic one.
                    if (t instanceof SocketTimeoutException)
                    {
                        FoloConstant.showToast(context, context.getString(R.string.timeOut));
                    }
                    else
                    {
                        FoloConstant.showToast(context, context.getString(R.string.somethingWentWrong));
                    }
                }
            });
        }
        else
        {
            FoloConstant.showToast(context, context.getString(R.string.connect_to_internet));
        }
    }
}
