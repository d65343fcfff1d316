/*
 * Requests a one-time password for a phone number and hands the returned code to the OTP screen.
 * getOtp checks connectivity, shows a progress dialog the user cannot cancel, and enqueues the
 * request with a request id from resources. Both Retrofit callbacks dismiss the dialog first, and
 * failures end in a toast. On a result code of 0, the server message is shown, the OTP string is
 * parsed to an int, and it is passed to OTPActivity.enterOtp when the context is that activity.
 */
package com.ixnedex.folo.apiClasses;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.ixnedex.folo.R;
import com.ixnedex.folo.activities.OTPActivity;
import com.ixnedex.folo.apiClients.ApiClient;
import com.ixnedex.folo.apiRequestData.SendOtpRequestData;
import com.ixnedex.folo.apiResponseClasses.SendOtpResponsePOJO;
import com.ixnedex.folo.interfaces.SendOtpApiInterface;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.NetworkCheck;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendOtpApi {

    private final String TAG=SendOtpApi.class.getSimpleName();
    private Context context;
    private NetworkCheck networkCheck;
    /**
     * Created once in the constructor and reused on each getOtp call; it is shown before the
     * request and dismissed in both callbacks.
     */
    private ProgressDialog progressDialog;
    private SendOtpApiInterface sendOtpApiInterface;

    public SendOtpApi(Context context){
        this.context=context;
        networkCheck= new NetworkCheck(context);
        progressDialog=new ProgressDialog(context, R.style.progress_dialog_theme);
    }

    /**
     * When offline, no dialog is shown and no request is made; only a toast appears.
     */
    public void getOtp(String phoneNumber){
        if (networkCheck.isConnectedToInternet()){
            progressDialog.setMessage("מבקש OTP...");
            // The dialog cannot be cancelled while the request is in flight, so it stays until a
            // callback dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            String requestId = context.getString(R.string.sendOtpRequestId);
            sendOtpApiInterface = ApiClient.getClient().create(SendOtpApiInterface.class);
            SendOtpRequestData sendOtpRequestData=new SendOtpRequestData();
            sendOtpRequestData.requestId = requestId;
            sendOtpRequestData.phoneNumber = phoneNumber;
            Call<SendOtpResponsePOJO> call=sendOtpApiInterface.sendOtp(sendOtpRequestData);
            call.enqueue(new Callback<SendOtpResponsePOJO>() {
                @Override
                public void onResponse(Call<SendOtpResponsePOJO> call, Response<SendOtpResponsePOJO> response) {
                    // The dialog is dismissed before any branch, so it closes whether the body is
                    // usable or not.
                    progressDialog.dismiss();
                    SendOtpResponsePOJO sendOtpResponsePOJO=response.body();
                    if (sendOtpResponsePOJO!=null){
                        int resultCode = sendOtpResponsePOJO.getResultCode();
                        // A result code of 0 means the OTP was issued; otherwise only the server's
                        // message is shown and no code reaches the screen.
                        if (resultCode == 0){
                            FoloConstant.showToast(context, sendOtpResponsePOJO.getResultMessage());

                            // The response carries the OTP as a string, which is converted here to
                            // the int that enterOtp takes.
                            int otp = Integer.parseInt(sendOtpResponsePOJO.getOtp());
                            // Logs only that an OTP arrived, not its value.
                            FoloLog.d(TAG, "otpDebug, otp received");
                            // The code is delivered only to OTPActivity; any other context sees
                            // just the toast.
                            if (context instanceof OTPActivity){
                                ((OTPActivity)context).enterOtp(otp);
                            }
                        } else {
                            FoloConstant.showToast(context, sendOtpResponsePOJO.getResultMessage());
                        }
                    } else {
                        FoloConstant.showToast(context, context.getString(R.string.somethingWentWrong));
                    }
                }

                @Override
                public void onFailure(Call<SendOtpResponsePOJO> call, Throwable t) {
                    progressDialog.dismiss();
                    // Timeouts are told apart from every other failure and get a distinct message.
                    if (t instanceof SocketTimeoutException){
                        FoloConstant.showToast(context, context.getString(R.string.timeOut));
                    } else {
                        FoloConstant.showToast(context, context.getString(R.string.somethingWentWrong));
                    }
                }
            });
        } else {
            Toast.makeText(context, context.getString(R.string.connect_to_internet), Toast.LENGTH_SHORT).show();
        }
    }
}
