/*
 * Fetches the logged-in user's profile from the server, stores its fields in preferences and then
 * updates the screen that made the call. callGetProfileApi checks connectivity, builds a request
 * from a string-resource request id and the saved login token, and enqueues it, leaving all
 * further work to the asynchronous callback. On result code 0 the profile fields are written to
 * preferences under fixed keys. A NewProfileActivity context then gets the profile time stamp
 * stored and the values pushed to its view, while a CreatProfileActivity context is told to start
 * its school and grade request. Other result codes, empty bodies and failures are reported with
 * toasts.
 */
package com.ixnedex.folo.apiClasses;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.ixnedex.folo.R;
import com.ixnedex.folo.activities.CreatProfileActivity;
import com.ixnedex.folo.activities.NewProfileActivity;
import com.ixnedex.folo.apiClients.ApiClient;
import com.ixnedex.folo.apiRequestData.GetProfileRequestData;
import com.ixnedex.folo.apiResponseClasses.GetProfileResponsePOJO;
import com.ixnedex.folo.apiResponseClasses.GetProfileResultData;
import com.ixnedex.folo.interfaces.ApiInterface;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.NetworkCheck;
import com.ixnedex.folo.utils.Preference;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetProfileApi {

    private static final String TAG = GetProfileApi.class.getSimpleName();
    private Context context;
    ApiInterface apiInterface;
    private ProgressDialog progressDialog;
    private NetworkCheck networkCheck;
    /**
     * Instance used for writes; reads go through the static Preference.getString with the context
     * instead.
     */
    Preference preference;

    public GetProfileApi(Context context){

        this.context = context;
        preference = new Preference(context);
        networkCheck = new NetworkCheck(context);
        progressDialog = new ProgressDialog(context,R.style.progress_dialog_theme);
    }

    public void callGetProfileApi() {

        if (networkCheck.isConnectedToInternet()) {

            // The request id comes from a string resource, and the token is whatever was saved
            // under "loginToken".
            String requestId = context.getString(R.string.get_profile_api_request_data);
            String token = Preference.getString("loginToken",context);

            apiInterface = ApiClient.getClient().create(ApiInterface.class);
            GetProfileRequestData getProfileRequestData = new GetProfileRequestData();
            getProfileRequestData.requestId = requestId;
            getProfileRequestData.token = token;

            Call<GetProfileResponsePOJO> call = apiInterface.getProfile(getProfileRequestData);
            call.enqueue(new Callback<GetProfileResponsePOJO>() {
                @Override
                public void onResponse(Call<GetProfileResponsePOJO> call, Response<GetProfileResponsePOJO> response) {

                    // A null body covers non-success HTTP statuses and unreadable bodies, which
                    // are handled by the generic toast at the end.
                    GetProfileResponsePOJO mResponse = response.body();

                    if (mResponse != null) {
                        int resultCode = mResponse.getResultCode();
                        if (resultCode == 0) {

                            // Every field is read into a local first, so the preference writes and
                            // the view update below all use the same values from this one
                            // response.
                            GetProfileResultData resultData = mResponse.getGetProfileResultData();
                            String userId = resultData.getUserId();
                            String userName = resultData.getUserName();
                            String gender = resultData.getGender();
                            String dob = resultData.getDob();
                            String grade = resultData.getGrade();
                            String profileImage = resultData.getProfileImage();
                            String school = resultData.getSchool();
                            String timeStamp = resultData.getTimeStamp();

                            FoloLog.d(TAG, "callGetProfileApi, onResponse, userId : "+userId);
                            FoloLog.d(TAG, "callGetProfileApi, onResponse, userName : "+userName);
                            FoloLog.d(TAG, "callGetProfileApi, onResponse, gender : "+gender);
                            FoloLog.d(TAG, "callGetProfileApi, onResponse, dob : "+dob);
                            FoloLog.d(TAG, "callGetProfileApi, onResponse, grade : "+grade);
                            FoloLog.d(TAG, "callGetProfileApi, onResponse, profileImage : "+profileImage);
                            FoloLog.d(TAG, "callGetProfileApi, onResponse, school : "+school);
                            FoloLog.d(TAG, "timeStampDebug, timeStamp : "+timeStamp);

                            // A profile image value equal to "profileImage", compared ignoring
                            // case, is replaced by an empty string, so that text never reaches
                            // preferences or the view.
                            if (profileImage.equalsIgnoreCase("profileImage")){
                                profileImage = "";
                            }
                            // The date of birth is saved under the key "birthday", while the other
                            // fields use their own names as keys.
                            preference.saveString("userName", userName);
                            preference.saveString("userId", userId);
                            preference.saveString("gender", gender);
                            preference.saveString("birthday", dob);
                            preference.saveString("grade", grade);
                            preference.saveString("profileImage",profileImage);
                            preference.saveString("school",school);

                            // Only these two caller types get a follow-up; for any other context
                            // the call ends once the preferences are saved.
                            if (context instanceof NewProfileActivity) {

                                // The previously stored profile time stamp, compared with the new
                                // one only to choose which log line to write.
                                String existingTimeStamp = Preference.getString("getProfileTimeStamp", context);
                                // Both stamps must be non-null and non-empty to be compared;
                                // otherwise the else branch stores the new stamp as it is, even if
                                // it is null or empty.
                                if (timeStamp != null && !timeStamp.isEmpty() && existingTimeStamp != null && !existingTimeStamp.isEmpty()) {

                                    // Trims whitespace and ignores case, so " ABC" and "abc" count
                                    // as equal; both branches save the stamp and refresh the view,
                                    // differing only in the log line.
                                    if (existingTimeStamp.trim().equalsIgnoreCase(timeStamp.trim())) {
                                        FoloLog.d(TAG, "timeStampDebug, timeStamp is same, no need to update");
                                        preference.saveString("getProfileTimeStamp", timeStamp);
                                        ((NewProfileActivity) context).setUserDataToView(userName, grade, school, profileImage);
                                    } else {
                                        FoloLog.w(TAG, "timeStampDebug, timeStamp is changed, need to update");
                                        preference.saveString("getProfileTimeStamp", timeStamp);
                                        ((NewProfileActivity) context).setUserDataToView(userName, grade, school, profileImage);
                                    }
                                } else {
                                    FoloLog.e(TAG, "timeStampDebug, either timeStamp or existing timeStamp is null or empty, storing and updating");
                                    preference.saveString("getProfileTimeStamp", timeStamp);
                                    ((NewProfileActivity) context).setUserDataToView(userName, grade, school, profileImage);
                                }
                            }

                             else if (context instanceof CreatProfileActivity)
                             {
                                 ((CreatProfileActivity) context).invokeSchoolAndGradeApi();
                             }
                        } else {

                            // Non-zero result code: the server's message is both shown and logged,
                            // and no preferences are written.
                            FoloConstant.showToast(context, mResponse.getResultMessage());
                            FoloLog.e(TAG, "callGetProfileApi, onResponse " + mResponse.getResultMessage());
                        }
                    } else {

                        FoloConstant.showToast(context, context.getString(R.string.somethingWentWrong));
                    }
                }

                @Override
                public void onFailure(Call<GetProfileResponsePOJO> call, Throwable t) {

                    FoloLog.e(TAG, "callGetProfileApi, onFailure " + t.getMessage());

                    // A time-out gets its own message; any other failure gets the generic one.
                    if (t instanceof SocketTimeoutException) {
                        FoloConstant.showToast(context, context.getString(R.string.timeOut));
                    } else {
                        FoloConstant.showToast(context, context.getString(R.string.somethingWentWrong));
                    }
                }
            });
        } else {

            // The offline case calls Toast directly, while every other message in this class goes
            // through FoloConstant.showToast.
            Toast.makeText(context, context.getString(R.string.connect_to_internet), Toast.LENGTH_SHORT).show();
        }
    }


}
