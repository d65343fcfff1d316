/*
 * Fetches the school and grade lists from the server, stores them in the local database, then
 * tells the calling screen to reload. The constructor builds the helpers from the context, and
 * callSchoolAndGradeApi checks connectivity, sends the stored login token with a request id from
 * resources, and enqueues the call asynchronously through Retrofit. On a successful result, every
 * school and grade row is written through DbHelper before the screen is notified, so the screen
 * reads fresh data. Which screen is notified depends on the runtime type of the context:
 * NewProfileActivity reloads via updateData, and CreatProfileActivity via
 * getSchoolAndGradeListFromDatabase. Offline state, failed calls and nonzero result codes end in a
 * toast instead.
 */
package com.ixnedex.folo.apiClasses;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.ixnedex.folo.R;
import com.ixnedex.folo.activities.CreatProfileActivity;
import com.ixnedex.folo.activities.NewProfileActivity;
import com.ixnedex.folo.apiClients.ApiClient;
import com.ixnedex.folo.apiRequestData.SchoolAndGradeApiRequestData;
import com.ixnedex.folo.apiResponseClasses.Grade;
import com.ixnedex.folo.apiResponseClasses.School;
import com.ixnedex.folo.apiResponseClasses.SchoolAndGradeApiResponsePOJO;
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

public class SchoolAndGradeApi {

    private static final String TAG= SchoolAndGradeApi.class.getSimpleName();
    private NetworkCheck networkCheck;
    private Preference preference;
    private ProgressDialog progressDialog;
    private ApiInterface apiInterface;
    private DbHelper dbHelper;
    /**
     * Serves both as the source of resources and toasts and as the screen to notify, so it is held
     * until the asynchronous callback runs.
     */
    private Context context;

    public SchoolAndGradeApi(Context context){
        this.context=context;
        networkCheck=new NetworkCheck(context);
        preference=new Preference(context);
        progressDialog=new ProgressDialog(context, R.style.progress_dialog_theme);
        dbHelper=new DbHelper(context);
    }

    /**
     * Returns at once after enqueuing; all database writes and screen updates happen later on the
     * Retrofit callback, and when offline only a toast is shown.
     */
    public void callSchoolAndGradeApi(){
        if (networkCheck.isConnectedToInternet()){
            // The request carries the token kept in preferences under the "loginToken" key.
            String token = Preference.getString("loginToken", context);
            // Built from ApiClient.getClient(), unlike SetUserSettingsApi, which uses
            // getClientV2().
            apiInterface = ApiClient.getClient().create(ApiInterface.class);
            SchoolAndGradeApiRequestData schoolAndGradeRequestData=new SchoolAndGradeApiRequestData();
            schoolAndGradeRequestData.requestId = context.getString(R.string.school_and_grade_api_request_id);
            schoolAndGradeRequestData.token = token;
            Call<SchoolAndGradeApiResponsePOJO> call=apiInterface.getSchoolAndGrade(schoolAndGradeRequestData);
            call.enqueue(new Callback<SchoolAndGradeApiResponsePOJO>() {
                @Override
                public void onResponse(Call<SchoolAndGradeApiResponsePOJO> call, Response<SchoolAndGradeApiResponsePOJO> response) {
                    SchoolAndGradeApiResponsePOJO schoolAndGradeApiResponsePOJO=response.body();
                    // Retrofit gives a null body when the HTTP status is not successful, and that
                    // case gets the generic error toast.
                    if (schoolAndGradeApiResponsePOJO!=null){
                        int resultCode = schoolAndGradeApiResponsePOJO.getResultCode();
                        // A result code of 0 is treated as success; any other code shows the
                        // server's own result message.
                        if (resultCode==0){
                            FoloLog.d(TAG, "onResponse,(Success) resultMessage : "+schoolAndGradeApiResponsePOJO.getResultMessage());
                            FoloLog.d(TAG, "onResponse, schoolAndGradeApiResponsePOJO : "+schoolAndGradeApiResponsePOJO.toString());
                            List<School> schoolList = schoolAndGradeApiResponsePOJO.getResultData().getSchools();
                            // A null list skips the inserts, and an empty list inserts nothing;
                            // the grade list is handled independently below.
                            if (schoolList!=null){
                                FoloLog.d(TAG, "onResponse, schoolList size : "+schoolList.size());
                                for (int i=0; i<schoolList.size(); i++){
                                    // One insert per school, carrying id, name, address, city and
                                    // pin in list order.
                                    dbHelper.insertInToSchoolTable(schoolList.get(i).getId(), schoolList.get(i).getName(),
                                            schoolList.get(i).getAddress(), schoolList.get(i).getCity(), schoolList.get(i).getPin());
                                }
                            }

                            List<Grade> gradeList = schoolAndGradeApiResponsePOJO.getResultData().getGrades();
                            if (gradeList!=null){
                                FoloLog.d(TAG, "onResponse, gradeList size : "+gradeList.size());
                                for (int i=0; i<gradeList.size(); i++){
                                    dbHelper.insertInToGradeTable(gradeList.get(i).getId(), gradeList.get(i).getName());
                                }
                            }

                            // Runs only after both tables are written, so the refreshed screen
                            // sees the new rows; other context types only log an error.
                            if (context instanceof NewProfileActivity){
                                FoloLog.d(TAG, "callSchoolAndGradeApi, mActivity is equals to ProfileActivity");
                                ((NewProfileActivity)context).updateData();
                            } else if (context instanceof CreatProfileActivity){
                                FoloLog.d(TAG, "callSchoolAndGradeApi, mActivity is equals to CreatProfileActivity");
                                ((CreatProfileActivity)context).getSchoolAndGradeListFromDatabase();
                            } else {
                                FoloLog.e(TAG, "callSchoolAndGradeApi, mActivity neither equals to profileactivity, nor creatProfileActivity");
                            }

                        } else {
                            FoloConstant.showToast(context, schoolAndGradeApiResponsePOJO.getResultMessage());
                            FoloLog.e(TAG, "onResponse,(Failed) resultMessage : "+schoolAndGradeApiResponsePOJO.getResultMessage());
                        }
                    }  else {
                        FoloConstant.showToast(context, context.getString(R.string.somethingWentWrong));
                    }
                }

                @Override
                public void onFailure(Call<SchoolAndGradeApiResponsePOJO> call, Throwable t) {
                    FoloLog.e(TAG, "onResponse,(API FAILURE) resultMessage : "+t.getMessage());
                    // Timeouts get their own message, and every other failure falls back to the
                    // generic error text.
                    if (t instanceof SocketTimeoutException){
                        FoloConstant.showToast(context, context.getString(R.string.timeOut));
                    } else {
                        FoloConstant.showToast(context, context.getString(R.string.somethingWentWrong));
                    }

                }
            });
        } else {
            // This offline path uses the platform Toast directly rather than
            // FoloConstant.showToast.
            Toast.makeText(context, context.getString(R.string.connect_to_internet), Toast.LENGTH_SHORT).show();
        }
    }
}
