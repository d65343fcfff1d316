/*
 * Signs a user in through an asynchronous Retrofit call and sends the calling screen to its next
 * step. The constructor fixes the auth type and device id, and callLoginApi adds the stored user
 * id and profile image, the device model, the app version and the OTP to the request before
 * enqueuing it. When the result code is 0, the token, auth type, login flag and profile fields go
 * into preferences, and the result info decides whether a LoginSocialActivity or OTPActivity
 * context moves to the dashboard or to profile creation. Any other outcome dismisses the dialog
 * and shows a toast, and with no connection no request is sent.
 */
package com.ixnedex.folo.apiClasses;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ixnedex.folo.R;
import com.ixnedex.folo.activities.LoginSocialActivity;
import com.ixnedex.folo.activities.OTPActivity;
import com.ixnedex.folo.apiClients.ApiClient;
import com.ixnedex.folo.apiRequestData.LoginApiRequestData;
import com.ixnedex.folo.apiResponseClasses.LoginResponsePOJO;
import com.ixnedex.folo.apiResponseClasses.LoginResultData;
import com.ixnedex.folo.interfaces.ApiInterface;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.NetworkCheck;
import com.ixnedex.folo.utils.Preference;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginApi {

    private static final String TAG = LoginApi.class.getSimpleName();
    Context context;
    Preference preference;
    String authType;
    String deviceId;
    ApiInterface apiInterface;
    private ProgressDialog progressDialog;
    /**
     * Result info from the last successful login: 0 marks a returning user and any other value a
     * new one.
     */
    private int resultInfo;
    private NetworkCheck networkCheck;

    public LoginApi(Context context, String authType, String deviceId) {
        this.context = context;
        this.authType = authType;
        this.deviceId = deviceId;
        preference = new Preference(context);
        networkCheck = new NetworkCheck(context);
        // A single dialog is built here and reused by every call; each outcome of the request
        // dismisses it.
        progressDialog = new ProgressDialog(context, R.style.progress_dialog_theme);
    }

    /**
     * Returns as soon as the request is queued, and the answer arrives later in the callback. The
     * OTP goes out as its decimal string, so 4821 is sent as "4821".
     */
    public void callLoginApi(int otp) {
        if (networkCheck.isConnectedToInternet()) {
            progressDialog.setMessage("מתחבר....");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // This is whatever user id preferences hold before login; a successful answer
            // overwrites it below with the server's id.
            String userId = Preference.getString("userId", context);
            String myDeviceModel = Build.MODEL;
            String appVersion = FoloConstant.getAppVersion(context);

            apiInterface = ApiClient.getClient().create(ApiInterface.class);
            LoginApiRequestData loginApiRequestData = new LoginApiRequestData();
            loginApiRequestData.requestId = context.getString(R.string.login_request_id);
            loginApiRequestData.authType = authType;
            loginApiRequestData.userId = userId;
            loginApiRequestData.deviceId = deviceId;
            loginApiRequestData.deviceType = myDeviceModel;
            loginApiRequestData.pushNotificationId = "132433";
            loginApiRequestData.appVersion = appVersion;
            loginApiRequestData.profileImage = Preference.getString("profileImage", context);
            loginApiRequestData.otp = String.valueOf(otp);
            Call<LoginResponsePOJO> call = apiInterface.getLogin(loginApiRequestData);
            call.enqueue(new Callback<LoginResponsePOJO>() {
                @Override
                public void onResponse(Call<LoginResponsePOJO> call, Response<LoginResponsePOJO> response) {
                    LoginResponsePOJO loginResponsePOJO = response.body();
                    if (loginResponsePOJO != null) {
                        int resultCode = loginResponsePOJO.getResultCode();

                        if (resultCode == 0) {
                            // The token is stored under "loginToken", the key that
                            // GetUserSettingsApi and LogoutApi read to authenticate later
                            // requests.
                            String token = loginResponsePOJO.getToken();
                            Log.d(TAG, "LoginApi, token received");
                            preference.saveString("loginToken", token);
                            preference.saveString("authType", authType);
                            // This flag is set only on result code 0, so a rejected or failed
                            // login leaves the earlier login state as it was.
                            preference.saveBoolean("isUserLogin", true);
                            LoginResultData loginResultData = loginResponsePOJO.getLoginResultData();
                            // The user name and birthday are overwritten only when non-empty, so
                            // the ones the sign-in service gave survive a blank one. The other
                            // profile fields are always overwritten with whatever the server returns.
                            if (loginResultData.getUserName() != null && !loginResultData.getUserName().isEmpty()) {
                                preference.saveString("userName", loginResultData.getUserName());
                            }
                            preference.saveString("userId", loginResultData.getUserId());
                            preference.saveString("gender", loginResultData.getGender());
                            if (loginResultData.getDob() != null && !loginResultData.getDob().isEmpty())
                                preference.saveString("birthday", loginResultData.getDob());
                            preference.saveString("grade", loginResultData.getGrade());
                            preference.saveString("profileImage", loginResultData.getUserImage());
                            preference.saveString("school", loginResultData.getSchool());

                            resultInfo = loginResponsePOJO.getResultInfo();
                            // The dialog is dismissed before navigation so it is not left showing
                            // over a screen that is being replaced.
                            progressDialog.dismiss();
                            if (resultInfo == 0) {

                                Log.d(TAG, "callLoginApi, old user : " + resultInfo);
                                // Only these two activity types are routed. With any other context
                                // the preferences are still saved, but the screen does not change.
                                if (context instanceof LoginSocialActivity) {
                                    ((LoginSocialActivity) context).moveToDashboardActivity();
                                } else if (context instanceof OTPActivity) {
                                    ((OTPActivity) context).moveToDashboardActivity();
                                }
                            }
                            else {
                                Log.d(TAG, "callLoginApi, New user : " + resultInfo);
                                if (context instanceof LoginSocialActivity) {
                                    ((LoginSocialActivity) context).moveToCreateProfileActivity();
                                } else if (context instanceof OTPActivity) {
                                    ((OTPActivity) context).moveToCreateProfileActivity();
                                }
                            }
                        }
                        else {
                            // Any nonzero result code is treated as a rejection, and the server's
                            // own message is shown to the user as it came.
                            progressDialog.dismiss();
                            FoloLog.e(TAG, "callLoginApi, onResponse " + loginResponsePOJO.getResultMessage());
                            FoloConstant.showToast(context, loginResponsePOJO.getResultMessage());

                        }
                    }
                    else {
                        // A null body, for example from a non-2xx HTTP status where Retrofit gives
                        // no parsed body, only leaves a generic toast, and nothing is saved.
                        progressDialog.dismiss();
                        FoloConstant.showToast(context, context.getString(R.string.somethingWentWrong));
                    }
                }

                @Override
                public void onFailure(Call<LoginResponsePOJO> call, Throwable t) {
                    progressDialog.dismiss();
                    FoloLog.e(TAG, "callLoginApi, onFailure : " + t.getMessage());

                    // Timeouts get their own message. Every other transport or parsing failure
                    // gets the generic one.
                    if(t instanceof SocketTimeoutException)
                    {
                        FoloConstant.showToast(context,context.getString(R.string.timeOut));
                    }
                    else
                    {
                        FoloConstant.showToast(context, context.getString(R.string.somethingWentWrong));

                    }

                }
            });
        } else {
            // Offline, the dialog is never shown, so no dismissal is needed on this path.
            FoloConstant.showToast(context, context.getString(R.string.connect_to_internet));
        }
    }
}
