/*
 * Signs the user in either through the LoginManager social login or by handing off to OTPActivity
 * for a phone number. For social login, onClick asks LoginManager for read permissions, and the
 * login screen's answer arrives in onActivityResult. There it is passed to callbackManager, which
 * fires the callback registered in onCreate, and onSuccess hands the result to SaveLoginData.
 * invokeLoginApiFunctionality then sends the sign-in to LoginApi with this device's ANDROID_ID.
 * LoginApi routes onward through one of the two public move methods, each of which finishes this
 * screen.
 */
package com.ixnedex.folo.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ixnedex.folo.R;
import com.ixnedex.folo.apiClasses.LoginApi;
import com.ixnedex.folo.application.FoloApplication;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.Preference;
import com.ixnedex.folo.utils.SaveLoginData;
import com.ixnedex.folo.utils.TimeStampService;

import java.util.Arrays;

/**
 * Sign-in screen: a social account sign-in, whose profile SaveLoginData stores before it calls
 * back invokeLoginApiFunctionality, or the phone sign-in in OTPActivity. LoginApi then routes the
 * user to the dashboard or to profile creation.
 */
public class LoginSocialActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LoginSocialActivity.class.getSimpleName();
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set from the stored "theme" flag before setContentView, because views only
        // take theme attributes when they are inflated.
        if (Preference.getBoolean("theme", this)) {
            setTheme(R.style.AccessibilityTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_login_social);

        LinearLayout parentLayout = findViewById(R.id.login_social_parent_layout);
        // The same flag picks the background: black in the accessibility theme, the accent colour
        // otherwise.
        if (Preference.getBoolean("theme", this))
            parentLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.color_black));
        else
            parentLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));

        findViewById(R.id.btn_login_social).setOnClickListener(this);
        findViewById(R.id.btn_login_phone).setOnClickListener(this);

        // Kept in a field because onActivityResult must reach the same manager the callback is
        // registered on.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                FoloLog.d(TAG, "socialLoginDebug, onSuccess");
                // SaveLoginData stores the account's profile, then calls invokeLoginApiFunctionality.
                SaveLoginData saveLoginData = new SaveLoginData(LoginSocialActivity.this, LoginSocialActivity.this);
                saveLoginData.displayFacebookData(loginResult);
            }

            @Override
            public void onCancel() {
                // A cancelled login only logs, leaving the user on this screen to try again.
                FoloLog.d(TAG, "socialLoginDebug, onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                FoloLog.e(TAG, "socialLoginDebug, onError : " + error.getMessage());
                FoloConstant.showToast(LoginSocialActivity.this, getString(R.string.somethingWentWrong));
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login_social:
                FoloLog.i(TAG, "social login clicked");
                // Profile, email, birthday and gender permissions are requested, and the answer
                // comes back through onActivityResult, not as a return value.
                LoginManager.getInstance().logInWithReadPermissions(this,
                        Arrays.asList("public_profile", "email", "user_birthday", "user_gender"));
                break;

            case R.id.btn_login_phone:
                FoloLog.i(TAG, "phone login clicked");
                // This screen is not finished here, so backing out of OTPActivity returns to it.
                startActivity(new Intent(LoginSocialActivity.this, OTPActivity.class));
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the registered FacebookCallback is never called and the social
        // login stops with no message.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // called by SaveLoginData once the account's profile is stored
    public void invokeLoginApiFunctionality(String authType, int otp) {
        // ANDROID_ID identifies this device to LoginApi together with the sign-in type, and otp is
        // passed through unchanged.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        FoloLog.d(TAG, "invokeLoginApiFunctionality, authType : " + authType);
        LoginApi loginApi = new LoginApi(this, authType, deviceId);
        loginApi.callLoginApi(otp);
    }

    // returning user: start timeStampService and navigate to dashboard, as the splash does
    public void moveToDashboardActivity() {
        // From API 26 the platform limits starting background services, so startForegroundService
        // is used there and startService on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(new Intent(LoginSocialActivity.this, TimeStampService.class));
        else {
            startService(new Intent(LoginSocialActivity.this, TimeStampService.class));
        }
        startActivity(new Intent(LoginSocialActivity.this, DashboardActivity.class));
        // Finishing removes the sign-in screen so back from the dashboard does not return to it.
        finish();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    // new user: navigate to CreatProfileActivity
    public void moveToCreateProfileActivity() {
        startActivity(new Intent(LoginSocialActivity.this, CreatProfileActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FoloApplication.getInstance().trackScreenView(TAG);
    }
}
