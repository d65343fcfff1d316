/*
 * Shows a swipeable pager of cards loaded from the local database for one date and category, with
 * a dot indicator and a footer. onCreate reads the launching intent's extras, fetches and reverses
 * the card list, hands it to WorthSeeingViewPagerAdapter and picks the starting page. The page
 * comes from the "position" extra, or from the card matching "cardId" when cameFrom is
 * "alarmReceiver". startVideoLandscapeActivity opens the landscape video screen with request code
 * 1122, and onActivityResult passes the playback position it returns to the adapter. The adapter
 * and pager fields are set in onCreate and used later by the page listener and onActivityResult.
 */
package com.ixnedex.folo.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixnedex.folo.R;
import com.ixnedex.folo.adapters.WorthSeeingViewPagerAdapter;
import com.ixnedex.folo.apiResponseClasses.GetCardsResultData;
import com.ixnedex.folo.application.FoloApplication;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.fragments.WorthSeeingFragment;
import com.ixnedex.folo.utils.CirclePageIndicator;
import com.ixnedex.folo.utils.ContextWrapper;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.Preference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class WorthSeeingViewPagerActivity extends FragmentActivity {
    private static final String TAG = WorthSeeingViewPagerActivity.class.getSimpleName();
    /**
     * Extra key under which startWebView passes the URL to WebActivity.
     */
    final private String sendWebViewUrl = "url";
    Intent intent;
    /**
     * Filled from intent extras in onCreate; the launcher must supply categoryCode, because
     * onCreate calls equalsIgnoreCase on it.
     */
    String selectedDateStr = "", categoryCode = "", categoryId = "";
    int position = 0;
    ViewPager viewPager;
    CirclePageIndicator mIndicator;
    String cameFrom = "";
    /**
     * Extra key whose value, when it equals "alarmReceiver" ignoring case, switches onCreate to
     * selecting the page by card id.
     */
    String getCameFrom = "cameFrom";
    WorthSeeingViewPagerAdapter adapter;
    ImageView footerWorthSeeingPagerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FoloLog.d(TAG, "tvNotificationDebug, (WorthSeeingViewPagerActivity), onCreate is called.........");
        // The theme is chosen before setContentView so the inflated views take the accessibility
        // or default styling.
        if (Preference.getBoolean("theme", WorthSeeingViewPagerActivity.this)) {
            setTheme(R.style.AccessibilityTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_worth_watching_notification);
        // setStatusBarColor exists only from Lollipop, and the system-bar-backgrounds flag is
        // needed for the colour to be applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
        }
        intent = getIntent();
        selectedDateStr = intent.getStringExtra("selectedDateStr");
        categoryCode = intent.getStringExtra("categoryCode");
        categoryId = intent.getStringExtra("categoryId");
        // Index into the list in database order, before it is reversed; defaults to 0 when the
        // extra is absent.
        position = intent.getIntExtra("position", 0);

        if (intent.hasExtra(getCameFrom)) {
            cameFrom = intent.getStringExtra(getCameFrom);
        }

        DbHelper dbHelper = new DbHelper(this);
        // Stays empty unless the category code matches the worth-seeing code, so other categories
        // open an empty pager.
        List<GetCardsResultData> cardsResultDataList = new ArrayList<>();

        if (categoryCode.equalsIgnoreCase(getString(R.string.worth_seeing_category_code))) {
            cardsResultDataList = dbHelper.getCategoryData(selectedDateStr, categoryId);
        }

        String color = intent.getStringExtra("color");
        FoloLog.d(TAG, "tvNotificationDebug, notificationCrashDebug, color : " + color);
        int sixteenDp = FoloConstant.dp2px(WorthSeeingViewPagerActivity.this, 16);

        footerWorthSeeingPagerFragment = findViewById(R.id.footer_worth_seeing_pager_fragment);

        viewPager = findViewById(R.id.vp_worth_seeing);
        // With clipToPadding off, the 16dp side padding lets neighbouring cards peek in at the
        // edges, separated by a 12dp margin.
        viewPager.setClipToPadding(false);
        viewPager.setPageMargin(FoloConstant.dp2px(WorthSeeingViewPagerActivity.this, 12));
        viewPager.setPadding(sixteenDp, 0, sixteenDp, 0);

        // Reversed before the adapter is built, so every page index, including the alarm lookup
        // below, refers to the reversed order.
        Collections.reverse(cardsResultDataList);
        adapter = new WorthSeeingViewPagerAdapter(getSupportFragmentManager(), WorthSeeingViewPagerActivity.this, color, cardsResultDataList, categoryCode,viewPager);
        viewPager.setAdapter(adapter);
        // Maps the database-order index onto the reversed list, e.g. 5 cards and position 1 give
        // page 5 - 2 = 3, which holds the card originally at index 1.
        viewPager.setCurrentItem((cardsResultDataList.size()) - (position + 1));

        mIndicator = findViewById(R.id.vp_worth_seeing_indicator);
        mIndicator.setViewPager(viewPager);
        mIndicator.notifyDataSetChanged();
        footerWorthSeeingPagerFragment.setVisibility(View.VISIBLE);

        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reads the pager's current item rather than the callback argument and stops video
                // in the fragments on either side; the null checks cover neighbours with no
                // registered fragment, such as the one before the first page.
                int currentItem = viewPager.getCurrentItem();
                WorthSeeingFragment previousFragment = (WorthSeeingFragment) adapter.getRegisteredFragment(currentItem - 1);
                if (previousFragment != null) {
                    previousFragment.stopVideo();
                }
                WorthSeeingFragment nextFragment = (WorthSeeingFragment) adapter.getRegisteredFragment(currentItem + 1);
                if (nextFragment != null) {
                    nextFragment.stopVideo();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Overrides the page chosen above; if no card id matches, itemPosition stays 0 and the
        // first page of the reversed list is shown. The "cardId" extra must be present on this
        // path.
        if (cameFrom.equalsIgnoreCase("alarmReceiver")) {
            FoloLog.d(TAG, "tvNotificationDebug, CameFrom alarmReceiver");
            String cardId = intent.getStringExtra("cardId");
            FoloLog.d(TAG, "tvNotificationDebug, cardId : " + cardId);
            int itemPosition = 0;
            for (int i = 0; i < cardsResultDataList.size(); i++) {
                String listCardId = cardsResultDataList.get(i).getId();
                FoloLog.d(TAG, "tvNotificationDebug, listCardId : " + listCardId);
                if (cardId.equalsIgnoreCase(listCardId)) {
                    itemPosition = i;
                    break;
                }
            }
            FoloLog.d(TAG, "tvNotificationDebug, itemPosition : " + itemPosition);
            viewPager.setCurrentItem(itemPosition);
        } else {
            FoloLog.e(TAG, "tvNotificationDebug, NOT CameFrom alarmReceiver");
        }
    }

    /**
     * called when bottom cards is clicked
     *
     * @param v : view
     */
    public void bottomCardsClicked(View v) {
        // Closes this screen and returns to whatever launched it.
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Compares only the language part of the default locale with the app's language code; on a
        // mismatch the JVM default locale is also replaced, and both branches wrap the base
        // context with the chosen locale.
        if (!Locale.getDefault().getLanguage().equalsIgnoreCase(newBase.getString(R.string.language_code))) {
            //If device language is different from the app language then switch to the app language.
            Locale locale = new Locale(newBase.getString(R.string.language_code));
            Locale.setDefault(locale);
            super.attachBaseContext(ContextWrapper.wrap(newBase, locale));
        } else {
            FoloLog.e("CARD PAGER", "attachBaseContext else condition........ ");
            Locale locale = Locale.getDefault();
            super.attachBaseContext(ContextWrapper.wrap(newBase, locale));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FoloLog.d(TAG, "crashDebug, (activity) onActivityResult calling...........");
        FoloLog.d(TAG, "crashDebug, alarmRequestCode : " + requestCode);
        FoloLog.d(TAG, "crashDebug, FoloConstant.VIDEO_LANDSCAPE_REQUEST_CODE : 1122");
        // 1122 is the request code used by startVideoLandscapeActivity, so only results from the
        // landscape video screen are handled.
        if (requestCode == 1122) {
            FoloLog.e(TAG, "crashDebug, (activity), alarmRequestCode == FoloConstant.VIDEO_LANDSCAPE_REQUEST_CODE  ");
            if (resultCode == Activity.RESULT_OK) {
                FoloLog.d(TAG, "crashDebug, (activity) onActivityResult, RESULT_OK...........");
                // On RESULT_OK the returned intent is expected to be non-null; a missing
                // "currentPosition" extra yields 0.
                int videoCurrentPosition = data.getIntExtra("currentPosition", 0);
                FoloLog.d(TAG, "crashDebug, (onActivityResult) videoCurrentPosition : " + videoCurrentPosition);
                adapter.setVideoPosition(videoCurrentPosition);
            } else {
                FoloLog.e(TAG, "crashDebug, (activity), resultCode != RESULT_OK");
            }

        } else {
            FoloLog.e(TAG, "crashDebug, (activity), alarmRequestCode != FoloConstant.VIDEO_LANDSCAPE_REQUEST_CODE  ");
        }
    } /* end of onActivityResult() */

    /**
     * The result, carrying the playback position, arrives in onActivityResult under request code
     * 1122.
     */
    public void startVideoLandscapeActivity(String videoUrl, int videoTime) {
        FoloLog.d(TAG, "fragmentDebug, (activity) startVideoLandscapeActivity calling...........");
        Intent intent = new Intent(this, VideoLandScapeActivity.class);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("videoTime", videoTime);
        startActivityForResult(intent, 1122);
    }

    /**
     * Fire-and-forget launch; no result is expected back from WebActivity.
     */
    public void startWebView(String url) {

        Intent intent = new Intent(WorthSeeingViewPagerActivity.this, WebActivity.class);
        intent.putExtra(sendWebViewUrl, url);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen view each time the activity resumes, named by this class's simple
        // name.
        FoloApplication.getInstance().trackScreenView(TAG);
    }
}
