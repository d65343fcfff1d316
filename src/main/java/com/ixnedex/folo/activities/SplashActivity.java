/*
 * Shows the logo and then, after a fixed 3000 ms delay, sends the user to a screen chosen from
 * preferences. A logged-in user with a stored name and gender gets TimeStampService and the
 * dashboard. A logged-in user without them goes to profile creation. Anyone else sees an animated
 * login area with an auto-scrolling pager. A tap on the login button cancels the pending delayed
 * routing on mHandler and routes by login state alone.
 */
package com.ixnedex.folo.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixnedex.folo.R;
import com.ixnedex.folo.adapters.SplashPagerAdapter;
import com.ixnedex.folo.application.FoloApplication;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.Preference;
import com.ixnedex.folo.utils.TimeStampService;
import com.zanlabs.widget.infiniteviewpager.InfiniteViewPager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Activity for splash screen.
 */
public class SplashActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = SplashActivity.class.getSimpleName();
    ImageView splashIV;
    LinearLayout parentLayout;
    InfiniteViewPager infiniteViewPager;
    FrameLayout loginLayout;
    LinearLayout bottomLayout,loginLayoutll;
    private Preference preference;
    private Button loginBtn;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Writes the app's signing-certificate digest to the log on every launch.
        printHashKey(this);

        splashIV = findViewById(R.id.splash_logo);
        loginLayout = findViewById(R.id.splash_login_layout);
        loginBtn = findViewById(R.id.btn_login);
        parentLayout=findViewById(R.id.splash_parentLl);
        loginLayoutll=findViewById(R.id.login_layout);
        bottomLayout=findViewById(R.id.bottomTextLayout);

        // The logo is tinted white until the not-logged-in branch re-tints it 700 ms into the
        // login reveal.
        splashIV.setColorFilter(ContextCompat.getColor(this, R.color.color_white));
        bottomLayout.setVisibility(View.INVISIBLE);
        loginLayout.setVisibility(View.VISIBLE);

        preference = new Preference(this);
        loginBtn.setOnClickListener(this);

        // The same "theme" flag as elsewhere: true gives a black background, false the accent
        // colour.
        if (Preference.getBoolean("theme",this))
            parentLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.color_black));
        else
            parentLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.colorAccent));

        mHandler= new Handler();
        // Showing splash screen with a timer. This will be useful when you
        // want to show case your app logo / company
        int SPLASH_TIME_OUT = 3000;
        // The routing runs only if the login button has not been tapped first, because onClick
        // clears every callback on mHandler.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                // check Preference if user already logged in or not
                if (Preference.getBoolean("isUserLogin",SplashActivity.this)) {
                    // Reads the stored name and gender; both must be non-empty, and the name must
                    // also be non-null, or the user is sent to CreatProfileActivity.
                    String userName = Preference.getString("userName",SplashActivity.this);
                    String gender = Preference.getString("gender",SplashActivity.this);
                    if (userName != null && !userName.isEmpty() && !gender.isEmpty()) {

                        // start timeStampService and navigate to dashboard
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            startForegroundService(new Intent(SplashActivity.this, TimeStampService.class));
                        else {
                            // From API 26 the service has to be started with
                            // startForegroundService; older versions use the plain call.
                            startService(new Intent(SplashActivity.this, TimeStampService.class));
                        }
                        startActivity(new Intent(SplashActivity.this, DashboardActivity.class));
                        // Calling finish removes the splash from the back stack, and the slide-up
                        // transition is applied right after.
                        finish();
                        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                    } else {
                        // navigate user to CreatProfileActivity
                        startActivity(new Intent(SplashActivity.this, CreatProfileActivity.class));
                        finish();
                        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                    }
                } else {
                    // show the login layout with the auto scrolling pager

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This runs on a new Handler rather than mHandler, so
                            // removeCallbacksAndMessages in onClick does not cancel the re-tint.
                            splashIV.setColorFilter(ContextCompat.getColor(SplashActivity.this, R.color.login_phone_background));
                            }
                    },700);
                    bottomLayout.setVisibility(View.VISIBLE);
                    // Moves the login block to a translation of -80 pixels over the platform's
                    // long animation time.
                    loginLayoutll.animate().translationYBy(0).translationY(-80).setDuration(getResources().
                            getInteger(android.R.integer.config_longAnimTime));

                    int pageMargin = FoloConstant.dp2px(SplashActivity.this, 6);
                    int horizontalPadding = FoloConstant.dp2px(SplashActivity.this, 12);
                    infiniteViewPager = findViewById(R.id.splash_viewPager);

                    TranslateAnimation animate = new TranslateAnimation(
                            0,                 // fromXDelta
                            0,                 // toXDelta
                             getScreenHeight(),                  // fromYDelta
                            0);                // toYDelta
                    // The pager starts one screen height below its place and slides up to it in
                    // 800 ms; setFillAfter keeps it where it ends.
                    animate.setDuration(800);
                    animate.setFillAfter(true);
                    infiniteViewPager.startAnimation(animate);


                    SplashPagerAdapter splashPagerAdapter=new SplashPagerAdapter(SplashActivity.this);
                    infiniteViewPager.setAdapter(splashPagerAdapter);
                    infiniteViewPager.setClipToPadding(false);
                    infiniteViewPager.setPageMargin(pageMargin);
                    // Clipping is off and there is 12dp of side padding, so the neighbouring
                    // splash pages show 6dp apart.
                    infiniteViewPager.setPadding(horizontalPadding,0,horizontalPadding,0);

                    // The pages turn on their own every 3500 ms once auto-scroll starts.
                    infiniteViewPager.setAutoScrollTime(3500);
                    infiniteViewPager.startAutoScroll();
                    // A 180-degree turn around the Y axis mirrors the pager, which reverses the
                    // direction it appears to scroll.
                    infiniteViewPager.setRotationY(180);
                }
            }

        }, SPLASH_TIME_OUT);

    }

    /**
     * Returns the height in pixels of the default display; it is the starting Y offset of the
     * pager's slide-in.
     */
    int getScreenHeight(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_login:
                // The tap decides the next screen, so the splash timer's own routing is dropped.
                mHandler.removeCallbacksAndMessages(null);
                /*
                 *  check Preference if user already logged in or not
                 *  if user not logged in, navigate user to login Activity
                 *  if user already logged in, navigate user to CreatProfileActivity
                 */
                if (Preference.getBoolean("isUserLogin",this)) {
                    FoloLog.i(TAG, "btnWelcome clicked, user Already LoggedIn");
                    startActivity(new Intent(SplashActivity.this, CreatProfileActivity.class));
                    finish();
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                } else {
                    FoloLog.i(TAG, "btnWelcome clicked, user Not LoggedIn");
                    startActivity(new Intent(SplashActivity.this, LoginSocialActivity.class));
                    finish();
                    // This route slides downward, while every other route from this screen slides
                    // upward.
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
                }
                break;


        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        FoloApplication.getInstance().trackScreenView(TAG);
    }

    /**
     * For each signing signature of the package, a fresh SHA-1 digest of its bytes is
     * Base64-encoded with default flags, which add line breaks, and logged at info level. Any
     * failure is logged and never thrown to the caller.
     */
    public static void printHashKey(Context pContext) {
        try {
            PackageInfo info = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = new String(Base64.encode(md.digest(), 0));
                Log.i(TAG, "printHashKey() Hash Key: " + hashKey);
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "printHashKey()", e);
        } catch (Exception e) {
            // The broad catch also covers a missing package or null signatures, so a failure here
            // never stops the splash screen from starting.
            Log.e(TAG, "printHashKey()", e);
        }
    }
}
