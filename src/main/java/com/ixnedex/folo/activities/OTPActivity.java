package com.ixnedex.folo.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.ixnedex.folo.R;
import com.ixnedex.folo.adapters.OtpPagerAdapter;
import com.ixnedex.folo.apiClasses.LoginApi;
import com.ixnedex.folo.application.FoloApplication;
import com.ixnedex.folo.fragments.OtpFragment;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.OtpCustomViewPager;
import com.ixnedex.folo.utils.Preference;
import com.ixnedex.folo.utils.TimeStampService;

/**
 * Phone sign-in. Page 0 takes the phone number; "send" asks SendOtpApi for a code, which comes
 * back through enterOtp: the pages become code pages, the pager moves to page 1 and the code is
 * filled in. "Sign in" sends the code through LoginApi, which routes the user on.
 */
public class OTPActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = OTPActivity.class.getSimpleName();
    private static final String PHONE_NUMBER_VIEW = "phoneNumberView";
    private static final String OTP_VIEW = "otpView";

    private OtpCustomViewPager otpViewPager;
    private OtpPagerAdapter otpPagerAdapter;
    private Button otpButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Preference.getBoolean("theme", this)) {
            setTheme(R.style.AccessibilityTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_otp);

        otpViewPager = findViewById(R.id.otp_view_pager);
        otpButton = findViewById(R.id.btn_otp);

        // the pages are moved only by code, never by a swipe
        otpViewPager.setPagingEnabled(false);
        // each page mirrors itself, so the pager is mirrored too (right-to-left)
        otpViewPager.setRotationY(180);

        // the fragments hand this activity to SendOtpApi, which calls enterOtp on it
        otpPagerAdapter = new OtpPagerAdapter(getSupportFragmentManager(), this, PHONE_NUMBER_VIEW);
        otpViewPager.setAdapter(otpPagerAdapter);
        otpViewPager.setCurrentItem(0);

        otpButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_otp:
                int currentItem = otpViewPager.getCurrentItem();
                OtpFragment otpFragment = (OtpFragment) otpPagerAdapter.getRegisteredFragment(currentItem);
                if (otpFragment == null) {
                    FoloLog.e(TAG, "newOtpDebug, no fragment at page : " + currentItem);
                    break;
                }
                if (currentItem == 0) {
                    otpFragment.invokeFetchOtpFunctionality();
                } else {
                    invokeOtpLogin(otpFragment);
                }
                break;
        }
    }

    private void invokeOtpLogin(OtpFragment otpFragment) {
        String enteredOtp = otpFragment.invokeOtpLoginFunctionality();
        if (enteredOtp.length() != 6 || !TextUtils.isDigitsOnly(enteredOtp)) {
            FoloConstant.showToast(this, getString(R.string.invalid_otp));
            return;
        }
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        LoginApi loginApi = new LoginApi(this, getString(R.string.phone), deviceId);
        loginApi.callLoginApi(Integer.parseInt(enteredOtp));
    }

    // called by SendOtpApi with the code sent to the phone
    public void enterOtp(int otp) {
        FoloLog.d(TAG, "newOtpDebug, enterOtp");
        otpPagerAdapter.updateAdapter(this, OTP_VIEW);
        otpViewPager.setCurrentItem(1);
        otpButton.setText(getString(R.string.otp_login));

        OtpFragment otpFragment = (OtpFragment) otpPagerAdapter.getRegisteredFragment(1);
        if (otpFragment != null) {
            otpFragment.invokeOtpEnterFunctionality(otp);
            otpFragment.focusOtpLayout();
        } else {
            FoloLog.e(TAG, "newOtpDebug, enterOtp, code page is not built");
        }
    }

    // returning user: start timeStampService and navigate to dashboard, as the splash does
    public void moveToDashboardActivity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(new Intent(OTPActivity.this, TimeStampService.class));
        else {
            startService(new Intent(OTPActivity.this, TimeStampService.class));
        }
        // LoginSocialActivity is still below this screen, so the task is cleared
        Intent intent = new Intent(OTPActivity.this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    // new user: navigate to CreatProfileActivity
    public void moveToCreateProfileActivity() {
        Intent intent = new Intent(OTPActivity.this, CreatProfileActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FoloApplication.getInstance().trackScreenView(TAG);
    }
}
