/*
 * Runs the main diary screen: a ViewPager of per-day DashboardFragment pages centred on page 14, a
 * tab strip above it, a footer, and an overlay container (test_container) for card-details,
 * worth-seeing and category-editing fragments. Category data is requested through ApiService or
 * CategoryApi for 14 days either side of a date. The receiver registered for DASHBOARD_ACTIVITY
 * broadcasts refreshes pages, dismisses the progress dialogs and, if a date was picked, rebuilds
 * the pager around it. Most edits fan out to the current page and the pages one and two either
 * side, which the offscreen limit of 2 keeps alive. Shared state lives in DateHelper's current
 * date, Preference keys and the right/left/isTabEnable flags.
 */
package com.ixnedex.folo.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixnedex.folo.R;
import com.ixnedex.folo.adapters.DashboardViewPagerAdapter;
import com.ixnedex.folo.apiClasses.CategoryApi;
import com.ixnedex.folo.apiResponseClasses.CategoryResultData;
import com.ixnedex.folo.application.FoloApplication;
import com.ixnedex.folo.cardstack.CardStackView;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.fragments.CardDetailsPagerFragment;
import com.ixnedex.folo.fragments.DashboardFragment;
import com.ixnedex.folo.fragments.EditCategoryFragment;
import com.ixnedex.folo.fragments.WorthSeeingPagerFragment;
import com.ixnedex.folo.ultimateTabLayout.HorizontalSlingTabView;
import com.ixnedex.folo.ultimateTabLayout.OnClickTabListener;
import com.ixnedex.folo.ultimateTabLayout.UltimateTabLayout;
import com.ixnedex.folo.utils.ApiService;
import com.ixnedex.folo.utils.CircleGlide;
import com.ixnedex.folo.utils.ContextWrapper;
import com.ixnedex.folo.utils.DateHelper;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.OtpCustomViewPager;
import com.ixnedex.folo.utils.PermissionUtill;
import com.ixnedex.folo.utils.Preference;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DashboardActivity extends FragmentActivity implements CardStackView.ItemExpendListener {

    private final String TAG = getClass().getSimpleName();
    RelativeLayout parentLayout;
    ProgressDialog mDialog;
    /**
     * Last drag direction seen by PageChangeListener: right when the first offset of a drag is
     * under 0.5, left otherwise. Tab clicks, callNextPage and setPageToSelectedDate clear both.
     * They are public, so code outside this class can read them.
     */
    public boolean right, left;
    private TextView tvBackToCurrentDate, tvPageDate, tvCurrentDay;
    public FrameLayout dashboardFooter;
    /**
     * Tracks the footer's animated state, so hideFooter and showFooter only animate on a real
     * change. The broadcast receiver also reads it to skip messages that would change nothing.
     */
    public boolean isFooterHidden = false;
    private Preference preference;
    /**
     * Set by the profile click and cleared in onResume, so repeated taps before this activity
     * resumes start NewProfileActivity only once.
     */
    public boolean profileClicked = false;
    /**
     * Date string of a pending jump; empty means none. The date picker, tab 0 and edge swipes set
     * it before calling loadDataForSelectedDate. The broadcast receiver reads it and calls
     * setPageToSelectedDate, which empties it again.
     */
    private String userSelectedDate = "";
    DashboardViewPagerAdapter dashboardViewPagerAdapter;
    /**
     * firstTime lets getData run only on the first onResume after onCreate.
     * isLoadDataForSelectedDateCalled blocks new loads until the broadcast receiver clears it.
     */
    private boolean firstTime, isLoadDataForSelectedDateCalled;
    private PermissionUtill permissionUtill;
    private List<String> storagePermissionList;
    /**
     * Request code for storage permission requests; onRequestPermissionsResult matches on it
     * before taking the screenshot.
     */
    private static final int MULTIPLE_PERMISSIONS_STORAGE = 331;
    public OtpCustomViewPager viewPager;
    private UltimateTabLayout tabLayout;
    EditCategoryFragment editCategoryFragment;
    private AssetManager assetManager;
    private Typeface tf;
    private FrameLayout testContainer;
    private DbHelper dbHelper;
    /**
     * Date of the page on screen. setDateColor recomputes it from the page index; the add button
     * and the edge-swipe reloads read it.
     */
    private Date currentSelectedDate;
    private ProgressDialog progressDialog;
    private TextView footerDiary, footerProfile;
    String date;

    /**
     * Extra keys that the moveTo... methods use when they fill the launch intents for the edit
     * activities.
     */
    private String sendTitle = "title";
    private String sendText = "text";
    private String sendTime = "time";
    private String sendDate = "date";
    private String sendCameFrom = "came_from";
    private String sendColor = "color";
    private String sendCategoryCode = "categoryCode";
    private String sendCategoryId = "categoryId";
    private String sendSelectedDate = "selected_date";
    private String sendCardId = "card_id";

    // for handling onTouch of tab layout.
    private boolean isTabEnable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme comes from the stored theme flag and is set before setContentView, because a
        // theme set after inflation does not restyle views that already exist.
        if (Preference.getBoolean("theme", DashboardActivity.this)) {
            setTheme(R.style.AccessibilityTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_dashboard);

        // This blocking dialog stays up until getData finds local categories or the broadcast
        // receiver dismisses it.
        showProgressDialog();
        // Resets DateHelper's shared current date to now. Page 14 has an offset of 0 in
        // setDateColor, so after setCircularAdapter that page shows this date.
        DateHelper.setCurrentDate(new Date());
        firstTime = true;
        initViews();

        if (Preference.getBoolean("theme", DashboardActivity.this)) {
            footerDiary.setTextColor(ContextCompat.getColor(DashboardActivity.this, R.color.color_black));
            footerProfile.setTextColor(ContextCompat.getColor(DashboardActivity.this, R.color.color_black));
        } else {
            footerDiary.setTextColor(ContextCompat.getColor(DashboardActivity.this, R.color.text_color));
            footerProfile.setTextColor(ContextCompat.getColor(DashboardActivity.this, R.color.text_color));
        }
        // Fills currentSelectedDate and the header before any page-change callback has fired.
        setDateColor();

        checkForWelcomeDialog();

        String loginToken = Preference.getString("loginToken", DashboardActivity.this);
        // Logs only whether a login token exists, never its value.
        Log.d(TAG, "tokenDebug, token present : " + (loginToken != null && !loginToken.isEmpty()));

    }

    private void checkForWelcomeDialog() {
        // A stored count under 1 means the welcome has not been shown yet. showWelcomeDialog
        // stores 1, so the dialog appears at most once per install of these preferences. The 3000
        // ms delay is posted on the main thread, after the dashboard has started loading.
        int countUserComingFirstTime = Preference.getInt("countUserComingFirstTime", DashboardActivity.this);
        if (countUserComingFirstTime < 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showWelcomeDialog();
                }
            }, 3000);
        }
    }

    private void initViews() {
        // On API 21 and later the window draws the system bar backgrounds itself, which
        // setStatusBarColor needs before it can paint the status bar white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
        }

        permissionUtill = new PermissionUtill();

        preference = new Preference(DashboardActivity.this);
        // Resets per-session Preference keys. A card position of -1 means no card is selected; the
        // broadcast receiver reads it to choose updateData over updateLayoutForCard.
        preference.saveInt("selectedCardPosition", -1);
        preference.saveString("selectedCategoryId", "");
        preference.saveBoolean("dashboardFragment", false);
        preference.saveString("swipeDirection", "");

        tabLayout = findViewById(R.id.tabLayout);
        tvCurrentDay = findViewById(R.id.tv_current_day);
        tvPageDate = findViewById(R.id.activity_dashboard_date_tv);
        tvBackToCurrentDate = findViewById(R.id.activity_dashboard_back_to_current_tv);
        viewPager = findViewById(R.id.vp_dashboard);
        dashboardFooter = findViewById(R.id.dashboard_footer);
        footerDiary = findViewById(R.id.db_Ftr_diary);
        footerProfile = findViewById(R.id.db_Ftr_Profile);

        parentLayout = findViewById(R.id.dashboardParentLl);
        dbHelper = new DbHelper(DashboardActivity.this);
        ImageView ivRedDot = findViewById(R.id.ivRedDot);
        testContainer = findViewById(R.id.test_container);

        dbHelper = new DbHelper(DashboardActivity.this);

        // The adapter is only built here. It is attached to the pager in setCircularAdapter, which
        // getData calls on the first onResume.
        dashboardViewPagerAdapter = new DashboardViewPagerAdapter(getSupportFragmentManager(), DashboardActivity.this);
        assetManager = getAssets();
        tf = Typeface.createFromAsset(assetManager, "KanuVag-Bold.otf");

        // The overlay container starts hidden. hideTabStrip and callEditCategories show it, and
        // showTabStrip hides it again.
        testContainer.setVisibility(View.GONE);
        tvBackToCurrentDate.setTextColor(ContextCompat.getColor(DashboardActivity.this, R.color.color_white));

        findViewById(R.id.ll_dashboard_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is matched in onActivityResult by PROFILE_RESULT_CODE, not by the
                // request code 123. Any expanded card on the current page is closed as the profile
                // opens.
                if (!profileClicked) {
                    profileClicked = true;
                    startActivityForResult(new Intent(DashboardActivity.this, NewProfileActivity.class), 123);
                    closeCurrentCard();
                }
            }
        });

        findViewById(R.id.ll_dashboard_diary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeDatePicker();
            }
        });
        findViewById(R.id.btn_dashboard_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes any open card, then starts AddCategoryActivity with the shown date and
                // page index. The result is handled in onActivityResult by
                // ADD_CATEGORY_RESULT_CODE, which refreshes the current page's categories.
                closeCurrentCard();
                Intent intent = new Intent(DashboardActivity.this, AddCategoryActivity.class);
                intent.putExtra("selectedDate", DateHelper.getCurrentDateString(currentSelectedDate));
                intent.putExtra("pagePosition", viewPager.getCurrentItem());
                startActivityForResult(intent, 102);
                overridePendingTransition(0, 0);
                overridePendingTransition(R.anim.slide_up_duration_500, R.anim.slide_no_change);
            }
        });

        String name = Preference.getString("userName", DashboardActivity.this);
        String gender = Preference.getString("gender", DashboardActivity.this);
        // The red dot stays visible while either the stored name or the stored gender is empty.
        if (!name.isEmpty() && !gender.isEmpty()) {
            ivRedDot.setVisibility(View.GONE);
        } else {
            ivRedDot.setVisibility(View.VISIBLE);
        }

        tvBackToCurrentDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While an overlay locks the tabs, isTabEnable is false and the tap is ignored.
                if (isTabEnable) {
                    Date deviceDate = new Date();
                    Date currentSelectedDate = DateHelper.getCurrentDate();
                    String deviceDateString = DateHelper.getCurrentDateString(deviceDate);
                    String currentSelectedDateString = DateHelper.getCurrentDateString(currentSelectedDate);
                    // On page 14 with DateHelper's date already equal to the device date there is
                    // nothing to move. On any other page or date, the pager is rebuilt around
                    // today.
                    if (viewPager.getCurrentItem() == 14) {
                        if (deviceDateString.equalsIgnoreCase(currentSelectedDateString)) {
                            // dont do any thing
                        } else {
                            setPageToSelectedDate(new Date(), "goToToday");
                        }
                    } else {
                        setPageToSelectedDate(new Date(), "goToToday");
                    }
                }

            }
        });

        // Sets the initial header: the page date and the weekday name for DateHelper's current
        // date.
        currentSelectedDate = DateHelper.getCurrentDate();
        tvPageDate.setText(DateHelper.convertCompleteDateToDateMonth(currentSelectedDate));
        int day = DateHelper.getDayOfWeek(DateHelper.getCurrentDate());
        tvCurrentDay.setText(FoloConstant.convertDayName(DashboardActivity.this, day));

        tabLayout.setOnClickTabListener(new OnClickTabListener() {
            @Override
            public void onClickTab(int currentPos) {
                // Tab 0 does not move the pager to page 0. It reloads around a date offset by 14 -
                // 0 = 14 days from DateHelper's date, and the receiver later re-centres the pager
                // on page 14. Any other tab just moves the pager to that index.
                if (isTabEnable) {
                    right = false;
                    left = false;
                    if (currentPos == 0) {
                        int diff = 14 - currentPos;
                        Date selectedDateObj = DateHelper.getDateWithDiffOfDays(diff, DateHelper.getCurrentDate());
                        userSelectedDate = DateHelper.getCurrentDateString(selectedDateObj);
                        loadDataForSelectedDate(userSelectedDate);
                    } else {
                        viewPager.setCurrentItem(currentPos);
                    }
                }
            }
        });
    }

    public void setCircularAdapter() {
        // Keeps up to two pages on each side of the current one alive, which is why other methods
        // only reach currentItem - 2 to currentItem + 2. getData and setPageToSelectedDate both
        // call this; each call puts the pager back on page 14 and re-enables paging.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(dashboardViewPagerAdapter);
        // Drops the listener of an earlier call; setViewPager below adds the tab strip's again.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new PageChangeListener());
        tabLayout.setViewPager(viewPager, dashboardViewPagerAdapter);
        viewPager.setCurrentItem(14);
        viewPager.setPagingEnabled(true);
        // True marks that the pager sits on page 14. setDateColor writes false whenever another
        // page is shown.
        preference.saveBoolean("currentPage", true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        FoloLog.d(TAG, "profileMultipleOpening, onResume Called.....");
        // Re-arms the profile button once this activity is back in front.
        profileClicked = false;
        IntentFilter filter = new IntentFilter();
        filter.addAction("DASHBOARD_ACTIVITY");
        // The receiver is registered only while the activity is resumed, because onPause
        // unregisters it. Broadcasts sent while another activity is in front are not delivered
        // here.
        registerReceiver(broadcastReceiver, filter);
        // Only the first resume loads data; later resumes keep the pages already built.
        if (firstTime) {
            getData();
        }
        FoloApplication.getInstance().trackEvent("Dashboard", "ApplicationOpenEvent", "ApplicationOpened");
    }

    @Override
    public void onItemExpend(boolean expend) {

    }

    @Override
    public void onBackPressed() {
        // Back goes first to a visible EditCategoryFragment: the tabs are unlocked, then the
        // fragment handles its own back. Otherwise the fragment in the overlay container decides.
        // With neither a card-details nor a worth-seeing overlay, the current page gets
        // onBackPress.
        if (editCategoryFragment != null && editCategoryFragment.isVisible()) {
            enableTabLayout(false);
            editCategoryFragment.backButtonPressed();
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.test_container);
            if (fragment instanceof CardDetailsPagerFragment) {
                CardDetailsPagerFragment cardDetailsPagerFragment = (CardDetailsPagerFragment) fragment;
                if (cardDetailsPagerFragment.isVisible()) {
                    // A visible card-details overlay closes through its own
                    // finishActivityWithData. When it is present but hidden, back does nothing
                    // here.
                    cardDetailsPagerFragment.finishActivityWithData();
                }
            } else if (fragment instanceof WorthSeeingPagerFragment) {
                WorthSeeingPagerFragment worthSeeingPagerFragment = (WorthSeeingPagerFragment) fragment;
                if (worthSeeingPagerFragment.isVisible()) {
                    // Order matters here: paging and tabs come back first, the overlay is popped
                    // at once, then the current page closes its child cards.
                    showTabStrip();
                    getSupportFragmentManager().popBackStackImmediate();
                    dashboardViewPagerAdapter.getCurrentFragment().closeChildCards();
                } else {
                    dashboardViewPagerAdapter.getCurrentFragment().onBackPress();
                }
            } else {
                dashboardViewPagerAdapter.getCurrentFragment().onBackPress();
            }
        }
    }

    private void getData() {
        // Cleared first so that later resumes do not refetch. The dialog is dismissed early only
        // when the local database already holds categories; otherwise it stays up until the
        // broadcast receiver dismisses it.
        firstTime = false;
        int categoryCount = dbHelper.getCategoryCount();
        if (categoryCount > 0) {
            dismissProgressDialog();
        }
        // Builds the pager before the request starts, so local pages show while ApiService
        // fetches.
        setCircularAdapter();
        String currentDate = DateHelper.getFormattedCurrentDateString();
        // Requests user categories from 14 days before to 14 days after today's formatted date.
        String fourteenDaysBackDate = DateHelper.getNoOfDaysDiffDates(currentDate, -14);
        String fourteenDaysAheadDate = DateHelper.getNoOfDaysDiffDates(currentDate, 14);
        callCategoryApi("userCategory", fourteenDaysBackDate, fourteenDaysAheadDate);
    }

    private void callCategoryApi(String userCategory, String startDate, String endDate) {
        // Passes the type and date range to ApiService as intent extras and starts it as a
        // service.
        Intent serviceIntent = new Intent(DashboardActivity.this, ApiService.class);
        serviceIntent.putExtra("type", userCategory);
        serviceIntent.putExtra("startDate", startDate);
        serviceIntent.putExtra("endDate", endDate);
        startService(serviceIntent);
    }

    private void showWelcomeDialog() {
        // Marks the welcome as shown before building the dialog, so it is not repeated even if the
        // dialog never shows.
        preference.saveInt("countUserComingFirstTime", 1);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_dashboard);
        LinearLayout parentLayout = dialog.findViewById(R.id.parentLayout);
        Button dialogButton = dialog.findViewById(R.id.btn__welcome_dialog);
        ImageView dialogUserImage = dialog.findViewById(R.id.iv_user_welcome_dialog);
        TextView tvUserIntroduction = dialog.findViewById(R.id.tv_introduction_welcome_dialog);
        TextView tvUserIntroSubTitle = dialog.findViewById(R.id.tv_subtitle_welcome_dialog);
        final ProgressBar progressBar = dialog.findViewById(R.id.dialog_iv_progress);

        String userGender = Preference.getString("gender", DashboardActivity.this);
        String userName = Preference.getString("userName", DashboardActivity.this);
        String userImage = Preference.getString("profileImage", DashboardActivity.this);

        // With a stored image URL, Glide loads it as a circle and hides the progress bar on
        // success and on failure. Returning false from both callbacks lets Glide still set the
        // image or its error drawable. With no image, the bar is hidden at once.
        if (!userImage.isEmpty()) {
            Glide.with(DashboardActivity.this).load(userImage)
                    .transform(new CircleGlide(DashboardActivity.this))
                    .error(R.drawable.ic_black_circle)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                                   boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                       boolean isFromMemoryCache, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(dialogUserImage);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        String dialogSubTitle, dialogDescription;
        // A gender matching the male string or "0" picks the male texts. Any other value, empty
        // included, picks the female texts. Both build the greeting as: hi string, name, a comma,
        // then the welcome and title texts.
        if (userGender.equalsIgnoreCase(getString(R.string.male)) || userGender.equalsIgnoreCase("0")) {
            String welcome = getString(R.string.welcome_dialog_text_male);
            String dialogTitle = getString(R.string.welcome_dialog_title_male);
            dialogSubTitle = getString(R.string.welcome_dialog_subtitle_male);
            dialogDescription = getString(R.string.hi) + " " + userName + " , " + welcome + " " + dialogTitle;
        } else {
            String welcome = getString(R.string.welcome_dialog_text_female);
            String dialogTitle = getString(R.string.welcome_dialog_title_female);
            dialogSubTitle = getString(R.string.welcome_dialog_subtitle_female);
            dialogDescription = getString(R.string.hi) + " " + userName + " , " + welcome + " " + dialogTitle;
        }
        tvUserIntroduction.setText(dialogDescription);
        tvUserIntroSubTitle.setText(dialogSubTitle);
        tvUserIntroduction.setTextColor(getResources().getColor(R.color.text_color));
        tvUserIntroSubTitle.setTextColor(getResources().getColor(R.color.text_color));
        // Fills the whole screen on a card_white_tint background and uses DialogAnimation for the
        // window's show and hide.
        dialog.getWindow().setBackgroundDrawableResource(R.color.card_white_tint);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        Animation animate = AnimationUtils.loadAnimation(DashboardActivity.this, R.anim.anim_in);
        parentLayout.setAnimation(animate);

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Skips showing when the activity is finishing, because a dialog cannot be attached to a
        // window that is being torn down.
        if (!DashboardActivity.this.isFinishing()) {
            dialog.show();
        }
    }

    private void dismissProgressDialog() {
        // Does nothing when no dialog exists or it is already closed, so the receiver can call it
        // on every broadcast.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void showProgressDialog() {
        // Each call builds a new non-cancelable dialog and replaces mDialog; only the newest one
        // can be dismissed later.
        mDialog = new ProgressDialog(this, R.style.progress_dialog_theme);
        mDialog.setMessage(getString(R.string.pleaseWait));
        mDialog.setCancelable(false);
        if (!DashboardActivity.this.isFinishing()) {
            mDialog.show();
        }
    }

    /**
     * Reads the drag direction once per drag and triggers reloads at the ends of the pager.
     * onPageScrollStateChanged arms checkDirection when a drag starts. The first onPageScrolled
     * after that classifies the drag and disarms it, so the remaining scroll callbacks of the same
     * drag return at once.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        private static final float thresholdOffset = 0.5f;
        private boolean scrollStarted, checkDirection;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (!checkDirection) {
                return;
            }
            // An offset under 0.5 on that first callback counts as right. For example, 0.1 sets
            // right and stores the right string, while 0.7 sets left and stores the left string.
            if (thresholdOffset > positionOffset) {
                right = true;
                left = false;
                preference.saveString("swipeDirection", DashboardActivity.this.getString(R.string.right));
                int viewPagerPagePosition = viewPager.getCurrentItem();
                FoloLog.e(TAG, "onPageScrolled, right, right right right right right: ");
                // At page 28 a right drag reloads around the day before currentSelectedDate. At
                // page 0 with an offset of exactly 0 it reloads around the next day. Each reload
                // goes through loadDataForSelectedDate, and the receiver later rebuilds the pager
                // on page 14.
                if (viewPagerPagePosition == 28) {
                    Date previousDate = DateHelper.getPreviousDate(currentSelectedDate);
                    userSelectedDate = DateHelper.getCurrentDateString(previousDate);
                    loadDataForSelectedDate(userSelectedDate);
                } else if (viewPagerPagePosition == 0 && positionOffset == 0) {
                    Date nextDate = DateHelper.getNextDate(currentSelectedDate);
                    userSelectedDate = DateHelper.getCurrentDateString(nextDate);
                    loadDataForSelectedDate(userSelectedDate);
                }

            } else {
                FoloLog.e(TAG, "onPageScrolled, left, left left left left left: ");
                preference.saveString("swipeDirection", DashboardActivity.this.getString(R.string.left));
                right = false;
                left = true;
                int viewPagerPagePosition = viewPager.getCurrentItem();
                // A left drag starting from page 1 reloads around the day after
                // currentSelectedDate.
                if (viewPagerPagePosition == 1) {
                    Date nextDate = DateHelper.getNextDate(currentSelectedDate);
                    userSelectedDate = DateHelper.getCurrentDateString(nextDate);
                    loadDataForSelectedDate(userSelectedDate);
                }
            }
            checkDirection = false;
        }

        @Override
        public void onPageSelected(int position) {
            // Page 0 skips the header update; every other page refreshes the date header and
            // currentSelectedDate.
            int viewPagerPagePosition = viewPager.getCurrentItem();
            if (viewPagerPagePosition != 0) {
                setDateColor();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The first DRAGGING state arms the direction check. Any other state, settling and
            // idle included, resets scrollStarted, so the next drag arms it again.
            if (!scrollStarted && state == ViewPager.SCROLL_STATE_DRAGGING) {
                scrollStarted = true;
                checkDirection = true;
            } else {
                scrollStarted = false;
            }
        }
    }

    public void hideFooter() {
        // Slides the footer down by its own height over the platform's medium animation time. The
        // flag keeps repeated calls from restarting the animation.
        if (!isFooterHidden) {
            isFooterHidden = true;
            dashboardFooter.animate().translationYBy(0.0F).translationY(dashboardFooter.getHeight())
                    .setDuration(getResources()
                            .getInteger(android.R.integer.config_mediumAnimTime));
        }
    }

    public void showFooter() {
        // Slides the footer back from one height below to 0, the reverse of hideFooter.
        if (isFooterHidden) {
            isFooterHidden = false;
            dashboardFooter.animate().translationYBy(dashboardFooter.getHeight()).translationY(0.0F)
                    .setDuration(getResources()
                            .getInteger(android.R.integer.config_mediumAnimTime));
        }
    }

    public void openCards(String categoryId) {
        // Saves the category id, then expands the same category's card on the pages one and two
        // either side of the current one; the current page is not touched here.
        // getCategoryPosition finds the card's index in each page. A null id skips every page.
        new Preference(DashboardActivity.this).saveString("selectedCategoryId", categoryId);
        int currentItem = viewPager.getCurrentItem();
        DashboardFragment previousFragment = (DashboardFragment) dashboardViewPagerAdapter.getRegisteredFragment(currentItem - 1);
        if (previousFragment != null && categoryId != null) {
            int selectedCardPosition = previousFragment.getCategoryPosition(categoryId, "previousFragment");
            openFragment(previousFragment, selectedCardPosition);
        }
        DashboardFragment nextFragment = (DashboardFragment) dashboardViewPagerAdapter.getRegisteredFragment(currentItem + 1);
        if (nextFragment != null && categoryId != null) {
            int selectedCardPosition = nextFragment.getCategoryPosition(categoryId, "nextFragment");
            openFragment(nextFragment, selectedCardPosition);
        }
        DashboardFragment previousFragment2 = (DashboardFragment) dashboardViewPagerAdapter.getRegisteredFragment(currentItem - 2);
        if (previousFragment2 != null && categoryId != null) {
            int selectedCardPosition = previousFragment2.getCategoryPosition(categoryId, "previousFragment2");
            openFragment(previousFragment2, selectedCardPosition);
        }
        DashboardFragment nextFragment2 = (DashboardFragment) dashboardViewPagerAdapter.getRegisteredFragment(currentItem + 2);
        if (nextFragment2 != null && categoryId != null) {
            int selectedCardPosition = nextFragment2.getCategoryPosition(categoryId, "nextFragment2");
            openFragment(nextFragment2, selectedCardPosition);
        }

    }

    public void closeCards() {
        // Called when an open category has closed: the footer its opening hid comes back.
        showFooter();
        // Each neighbour goes through closeFragment. It handles any overlay fragment first and
        // collapses a page's stack only when no card-details or worth-seeing overlay is present; a
        // null page is skipped inside it.
        int currentItem = viewPager.getCurrentItem();
        DashboardFragment previousFragment = (DashboardFragment) dashboardViewPagerAdapter.getRegisteredFragment(currentItem - 1);
        closeFragment(previousFragment);

        DashboardFragment nextFragment = (DashboardFragment) dashboardViewPagerAdapter.getRegisteredFragment(currentItem + 1);
        closeFragment(nextFragment);

        DashboardFragment previousFragment2 = (DashboardFragment) dashboardViewPagerAdapter.getRegisteredFragment(currentItem - 2);
        if (previousFragment2 != null) {
            closeFragment(previousFragment2);
        }

        DashboardFragment nextFragment2 = (DashboardFragment) dashboardViewPagerAdapter.getRegisteredFragment(currentItem + 2);
        if (nextFragment2 != null) {
            closeFragment(nextFragment2);
        }
    }

    public void closeCurrentCard() {
        // Applies the same overlay-first closing to the page on screen.
        int currentItem = viewPager.getCurrentItem();
        DashboardFragment currentFragment = (DashboardFragment) dashboardViewPagerAdapter.getRegisteredFragment(currentItem);
        closeFragment(currentFragment);
    }

    private void openFragment(DashboardFragment dashboardFragment, int selectedCardPosition) {
        // Positions below 0 mean the category was not found on that page. A stack that is already
        // expanding is left alone.
        if (selectedCardPosition > -1) {
            if (dashboardFragment != null) {
                if (!dashboardFragment.mStackView.isExpending()) {
                    dashboardFragment.mStackView.expandCard(selectedCardPosition);
                }
            }
        }
    }

    private void closeFragment(DashboardFragment dashboardFragment) {
        closeEditCategoryFragmentIfVisible(dashboardFragment);
    }

    public void closeEditCategoryFragmentIfVisible(DashboardFragment dashboardFragment) {
        // Closes whatever the overlay shows. A visible card-details fragment finishes through
        // finishActivityWithData. A visible worth-seeing fragment is popped with the tabs
        // restored; a hidden one passes back to the current page. With neither, the given page's
        // expanded card collapses, if any.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.test_container);
        if (fragment instanceof CardDetailsPagerFragment) {
            CardDetailsPagerFragment cardDetailsPagerFragment = (CardDetailsPagerFragment) fragment;
            if (cardDetailsPagerFragment.isVisible()) {
                cardDetailsPagerFragment.finishActivityWithData();
            }
        } else if (fragment instanceof WorthSeeingPagerFragment) {
            WorthSeeingPagerFragment worthSeeingPagerFragment = (WorthSeeingPagerFragment) fragment;
            if (worthSeeingPagerFragment.isVisible()) {
                showTabStrip();
                getSupportFragmentManager().popBackStackImmediate();
                dashboardViewPagerAdapter.getCurrentFragment().closeChildCards();
            } else {
                dashboardViewPagerAdapter.getCurrentFragment().onBackPress();
            }
        } else {
            if (dashboardFragment != null) {
                if (dashboardFragment.mStackView.isExpending()) {
                    dashboardFragment.mStackView.collapseSelectedCard();
                }
            }
        }
    }

    public void callNextPage() {
        // Moves one page toward index 0. It clears both direction flags and stores the literal
        // "left" as the swipe direction.
        right = false;
        left = false;
        preference.saveString("swipeDirection", "left");
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // When the default language differs from the language_code resource, that locale becomes
        // the JVM default before wrapping. Otherwise the current default is passed on unchanged.
        // Either way the base context comes from ContextWrapper.wrap.
        if (!Locale.getDefault().getLanguage().equalsIgnoreCase(newBase.getString(R.string.language_code))) {
            Locale locale = new Locale(newBase.getString(R.string.language_code));
            Locale.setDefault(locale);
            super.attachBaseContext(ContextWrapper.wrap(newBase, locale));
        } else {
            Locale locale = Locale.getDefault();
            super.attachBaseContext(ContextWrapper.wrap(newBase, locale));
        }
    }

    public void setCardLayout(CategoryResultData categoryResultData, int selectedCardPosition, int fragmentPosition, String catID) {
        // The card position comes from getCategoryPosition(catID) on the page at fragmentPosition.
        // An unregistered page does nothing.
        DashboardFragment currentFragment = (DashboardFragment) dashboardViewPagerAdapter
                .getRegisteredFragment(fragmentPosition);
        if (currentFragment != null) {
            currentFragment.setLayout(categoryResultData, currentFragment.getCategoryPosition(catID, "setCardLayout"), "setCardLayout");
        }
    }

    public void setLayoutElevation(boolean elevation, int fragmentPosition) {
        // Forwards the elevation flag to the page at fragmentPosition, if that page is registered.
        DashboardFragment currentFragment = (DashboardFragment) dashboardViewPagerAdapter
                .getRegisteredFragment(fragmentPosition);
        if (currentFragment != null) {
            currentFragment.setElevation(elevation);
        }
    }

    public void removeCardLayout(int fragmentPosition) {
        // Asks the page at fragmentPosition to remove its card layout, passing true.
        DashboardFragment currentFragment = (DashboardFragment) dashboardViewPagerAdapter
                .getRegisteredFragment(fragmentPosition);
        if (currentFragment != null) {
            currentFragment.removeCardLayout(true);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FoloLog.e(TAG, "onActivityResult alarmRequestCode is : " + requestCode);
        FoloLog.e(TAG, "onActivityResult resultCode is : " + resultCode);
        // Branches are else-if and RESULT_OK is tested first, so an OK result never reaches the
        // later branches.
        if (resultCode == RESULT_OK) {
            String getCategoryCodeAfterUpdate = "categoryCode";
            String getCategoryIdAfterUpdate = "categoryId";
            String getScheduleDateAfterUpdate = "scheduleDate";
            String mCategoryCode = data.getStringExtra(getCategoryCodeAfterUpdate);
            String categoryId = data.getStringExtra(getCategoryIdAfterUpdate);
            String scheduleDate = data.getStringExtra(getScheduleDateAfterUpdate);
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.test_container);
            if (fragment instanceof CardDetailsPagerFragment) {
                // Six of these request codes come from the moveTo... methods: 55500 timetable,
                // 55511 classes, 55522 notes, 55544 countdown, 55566 dont-forget, 55555 birthday.
                // Every listed code, 777 included, makes the same updateTimeTableData call.
                // Nothing happens if the overlay holds no CardDetailsPagerFragment.
                if (requestCode == 55500) {
                    ((CardDetailsPagerFragment) fragment).updateTimeTableData(mCategoryCode, scheduleDate, categoryId);

                } else if (requestCode == 55511) {
                    ((CardDetailsPagerFragment) fragment).updateTimeTableData(mCategoryCode, scheduleDate, categoryId);

                } else if (requestCode == 55522) {
                    ((CardDetailsPagerFragment) fragment).updateTimeTableData(mCategoryCode, scheduleDate, categoryId);
                } else if (requestCode == 55544) {
                    ((CardDetailsPagerFragment) fragment).updateTimeTableData(mCategoryCode, scheduleDate, categoryId);
                } else if (requestCode == 55566) {
                    ((CardDetailsPagerFragment) fragment).updateTimeTableData(mCategoryCode, scheduleDate, categoryId);
                } else if (requestCode == 55555) {
                    ((CardDetailsPagerFragment) fragment).updateTimeTableData(mCategoryCode, scheduleDate, categoryId);
                } else if (requestCode == 777) {
                    ((CardDetailsPagerFragment) fragment).updateTimeTableData(mCategoryCode, scheduleDate, categoryId);
                }
            }
        } else if ((resultCode == FoloConstant.EDIT_NOTES_RESULT_CODE && requestCode == FoloConstant.EDIT_NOTES_REQUEST_CODE) ||
                (resultCode == FoloConstant.TIME_TABLE_RESULT_CODE && requestCode == 111) ||
                (resultCode == FoloConstant.COUNTDOWN_RESULT_CODE && requestCode == FoloConstant.COUNTDOWN_REQUEST_CODE) ||
                (resultCode == FoloConstant.BIRTHDAY_RESULT_CODE && requestCode == FoloConstant.BIRTHDAY_REQUEST_CODE)) {
            // Reached only for the four listed result and request pairs. The current page updates
            // with true. Countdown, dont-forget and birthday codes also update the pages one and
            // two either side with false.
            FoloLog.d(TAG, ", inside EDIT_NOTES_RESULT_CODE)");
            int currentItem = viewPager.getCurrentItem();
            String getCategoryCode = "categoryCode";
            String getCategoryId = "categoryId";
            String getDate = "date";
            String categoryCode = data.getStringExtra(getCategoryCode);
            // Kept in the date field as the last returned date.
            date = data.getStringExtra(getDate);
            String categoryId = data.getStringExtra(getCategoryId);
            DashboardFragment currentFragment = (DashboardFragment) dashboardViewPagerAdapter
                    .getRegisteredFragment(currentItem);
            if (currentFragment != null) {
                currentFragment.updateLayout(categoryCode, date, true, categoryId);
            }

            if (categoryCode.equalsIgnoreCase(getString(R.string.countdown_category_code)) ||
                    categoryCode.equalsIgnoreCase(getString(R.string.dont_forget_category_code)) ||
                    categoryCode.equalsIgnoreCase(getString(R.string.birthday_category_code))) {
                DashboardFragment previousFragment = (DashboardFragment) dashboardViewPagerAdapter
                        .getRegisteredFragment(currentItem - 1);
                if (previousFragment != null) {
                    previousFragment.updateLayout(categoryCode, date, false, categoryId);
                }

                DashboardFragment nextFragment = (DashboardFragment) dashboardViewPagerAdapter
                        .getRegisteredFragment(currentItem + 1);
                if (nextFragment != null) {
                    nextFragment.updateLayout(categoryCode, date, false, categoryId);
                }
                DashboardFragment previousFragment2 = (DashboardFragment) dashboardViewPagerAdapter
                        .getRegisteredFragment(currentItem - 2);
                if (previousFragment2 != null) {
                    previousFragment2.updateLayout(categoryCode, date, false, categoryId);
                }

                DashboardFragment nextFragment2 = (DashboardFragment) dashboardViewPagerAdapter
                        .getRegisteredFragment(currentItem + 2);
                if (nextFragment2 != null) {
                    nextFragment2.updateLayout(categoryCode, date, false, categoryId);
                }
            }

        } else if ((resultCode == 0 && requestCode == 0) ||
                (resultCode == 585 && requestCode == 9) ||
                (resultCode == 1170 && requestCode == 18) ||
                (resultCode == 2340 && requestCode == 36) ||
                (resultCode == 2925 && requestCode == 45) ||
                (resultCode == 3510 && requestCode == 54)) {
            String getCategoryCode = "categoryCode";
            String getCategoryId = "categoryId";
            String getDate = "date";

            // Any of the listed pairs hands the category code, date and id to
            // updateChildAdapterData, which closes the overlay before refreshing the pages.
            String categoryCode = data.getStringExtra(getCategoryCode);
            date = data.getStringExtra(getDate);
            String categoryId = data.getStringExtra(getCategoryId);
            updateChildAdapterData(categoryCode, date, categoryId);
        } else if (resultCode == FoloConstant.PROFILE_RESULT_CODE) {
            FoloLog.e(TAG, "calling................ FoloConstant.PROFILE_RESULT_CODE" + FoloConstant.PROFILE_RESULT_CODE);
            // On page 14 the tab strip's date colour is also reset. Then the header is recoloured,
            // and all five reachable pages reload through updateData. The footer labels are set to
            // black whatever the theme.
            int position = viewPager.getCurrentItem();
            if (position == 14) {
                HorizontalSlingTabView.setDateColor(14);
            }
            setDateColor();
            footerDiary.setTextColor(ContextCompat.getColor(DashboardActivity.this, R.color.color_black));
            footerProfile.setTextColor(ContextCompat.getColor(DashboardActivity.this, R.color.color_black));
            if (dashboardViewPagerAdapter != null) {
                int currentItem = viewPager.getCurrentItem();
                DashboardFragment currentFragment = (DashboardFragment) dashboardViewPagerAdapter.getRegisteredFragment(currentItem);
                if (currentFragment != null) {
                    currentFragment.updateData();
                }

                DashboardFragment previousFragment = (DashboardFragment) dashboardViewPagerAdapter
                        .getRegisteredFragment(currentItem - 1);
                if (previousFragment != null) {
                    previousFragment.updateData();
                }

                DashboardFragment nextFragment = (DashboardFragment) dashboardViewPagerAdapter
                        .getRegisteredFragment(currentItem + 1);
                if (nextFragment != null) {
                    nextFragment.updateData();
                }
                DashboardFragment previousFragment2 = (DashboardFragment) dashboardViewPagerAdapter
                        .getRegisteredFragment(currentItem - 2);
                if (previousFragment2 != null) {
                    previousFragment2.updateData();
                }

                DashboardFragment nextFragment2 = (DashboardFragment) dashboardViewPagerAdapter
                        .getRegisteredFragment(currentItem + 2);
                if (nextFragment2 != null) {
                    nextFragment2.updateData();
                }
            }
        } else if (resultCode == FoloConstant.ADD_CATEGORY_RESULT_CODE || resultCode == FoloConstant.EDIT_CATEGORY_RESULT_CODE || resultCode == 909) {

            // Add-category, edit-category and result code 909 refresh only the current page,
            // through updateCategoryData(1).
            footerDiary.setTextColor(ContextCompat.getColor(DashboardActivity.this, R.color.color_black));
            footerProfile.setTextColor(ContextCompat.getColor(DashboardActivity.this, R.color.color_black));
            FoloLog.e(TAG, "onActivityResult   time is : " + System.currentTimeMillis());
            if (dashboardViewPagerAdapter != null) {
                int currentItem = viewPager.getCurrentItem();
                DashboardFragment currentFragment = (DashboardFragment) dashboardViewPagerAdapter.getRegisteredFragment(currentItem);
                if (currentFragment != null) {
                    currentFragment.updateCategoryData(1);
                }
            }
        } else if (resultCode == 110033) {
            // Handled like an edit-category save: setEditCategoryResult pops the editor and
            // refreshes the five pages.
            setEditCategoryResult();
            int position = viewPager.getCurrentItem();
            if (position == 14) {
                HorizontalSlingTabView.setDateColor(14);
            }
        }
    }

    private void invokeDatePicker() {
        // The picker opens on the device's date, not on the page's date.
        Date selectedDate = new Date();
        Calendar mCalender = Calendar.getInstance();
        mCalender.setTime(selectedDate);
        int mYear = mCalender.get(Calendar.YEAR);
        int mMonth = mCalender.get(Calendar.MONTH);
        int mDay = mCalender.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog mDatePicker = new DatePickerDialog(DashboardActivity.this, R.style.DatePickerTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                // The string is not zero-padded: for example, month index 0 and day 5 give the
                // year followed by "-1-5". The month is shifted by 1 because Calendar months start
                // at 0.
                userSelectedDate = selectedyear + "-" + (selectedmonth + 1) + "-" + selectedday;
                loadDataForSelectedDate(userSelectedDate);
            }

        }, mYear, mMonth, mDay);
        mDatePicker.show();
    }

    public void loadDataForSelectedDate(String selectedDate) {
        // Only the broadcast receiver clears this flag, so calls before the next broadcast are
        // dropped. It sets DateHelper's date to the chosen day first, then shows a non-cancelable
        // Loading dialog and asks CategoryApi for 14 days either side. The receiver later
        // dismisses the dialog and moves the pager.
        if(!isLoadDataForSelectedDateCalled){
            isLoadDataForSelectedDateCalled = true;
            String mStartDate = DateHelper.getNoOfDaysDiffDates(selectedDate, -14);
            String mEndDate = DateHelper.getNoOfDaysDiffDates(selectedDate, 14);
            DateHelper.setCurrentDate(DateHelper.convertStringIntoDates(selectedDate));
            progressDialog = new ProgressDialog(DashboardActivity.this, R.style.progress_dialog_theme);
            progressDialog.setMessage("Loading");
            progressDialog.setCancelable(false);
            progressDialog.show();
            new CategoryApi(DashboardActivity.this).callCategoryApi("userCategory", mStartDate, mEndDate);
        }
    }

    public void setPageToSelectedDate(Date mSelectedDate, String cameFrom) {
        // Both branches do the same steps, so cameFrom does not change the outcome. It sets
        // DateHelper's date and clears the direction state. It rebuilds the pager on page 14,
        // which then shows that date. It empties userSelectedDate so the receiver does not jump
        // again, then recolours the tab and header.
        if (cameFrom.equalsIgnoreCase("goToToday")) {
            DateHelper.setCurrentDate(mSelectedDate);
            right = false;
            left = false;
            preference.saveString("swipeDirection", "");
            setCircularAdapter();
            userSelectedDate = "";
            HorizontalSlingTabView.setDateColor(14);
            setDateColor();
        } else {
            DateHelper.setCurrentDate(mSelectedDate);
            right = false;
            left = false;
            preference.saveString("swipeDirection", "");
            setCircularAdapter();
            userSelectedDate = "";
            HorizontalSlingTabView.setDateColor(14);
            setDateColor();
        }
    }

    public void openUserCategoryCard(CategoryResultData data, String selectedDateStr) {
        // Started with request 909; a result code of 909 is handled by the add/edit-category
        // branch of onActivityResult.
        Intent intent = new Intent(DashboardActivity.this, UserCategoryCardDetailActivity.class);
        intent.putExtra("cardText", data.getCategoryText());
        intent.putExtra("cardTitle", data.getCategoryName());
        intent.putExtra("backgroundColor", data.getBackgroundColor());
        intent.putExtra("categoryCode", data.getCategoryCode());
        intent.putExtra("categoryId", data.getCategoryId());
        intent.putExtra("selectedDateStr", selectedDateStr);
        startActivityForResult(intent, 909);
    }

    public void setEditCategoryResult() {
        // Pops the category editor when it is visible, sets the footer labels to black, and
        // reloads categories on the current page and the pages one and two either side.
        if (editCategoryFragment != null) {
            if (editCategoryFragment.isVisible()) {
                getSupportFragmentManager().popBackStackImmediate();
            }
        }
        footerDiary.setTextColor(ContextCompat.getColor(DashboardActivity.this, R.color.color_black));
        footerProfile.setTextColor(ContextCompat.getColor(DashboardActivity.this, R.color.color_black));
        if (dashboardViewPagerAdapter != null) {
            int currentItem = viewPager.getCurrentItem();
            DashboardFragment currentFragment = (DashboardFragment) dashboardViewPagerAdapter
                    .getRegisteredFragment(currentItem);
            if (currentFragment != null) {
                currentFragment.updateCategoryData(1);
            }
            DashboardFragment previousFragment = (DashboardFragment) dashboardViewPagerAdapter
                    .getRegisteredFragment(currentItem - 1);
            if (previousFragment != null) {
                previousFragment.updateCategoryData(1);
            }

            DashboardFragment nextFragment = (DashboardFragment) dashboardViewPagerAdapter
                    .getRegisteredFragment(currentItem + 1);
            if (nextFragment != null) {
                nextFragment.updateCategoryData(1);
            }
            DashboardFragment previousFragment2 = (DashboardFragment) dashboardViewPagerAdapter
                    .getRegisteredFragment(currentItem - 2);
            if (previousFragment2 != null) {
                previousFragment2.updateCategoryData(1);
            }

            DashboardFragment nextFragment2 = (DashboardFragment) dashboardViewPagerAdapter
                    .getRegisteredFragment(currentItem + 2);
            if (nextFragment2 != null) {
                nextFragment2.updateCategoryData(1);
            }
        }
    }

    public void hideOpenCategory(int fragmentPosition) {
        // Asks the page at fragmentPosition to hide its open category, if that page is registered.
        DashboardFragment currentFragment = (DashboardFragment) dashboardViewPagerAdapter
                .getRegisteredFragment(fragmentPosition);
        if (currentFragment != null) {
            currentFragment.hideOpenCategory();
        }
    }

    public void doShareCard() {
        // A non-empty list from verifyStoragePermissions leads to a runtime request on API 23 and
        // later, answered in onRequestPermissionsResult. Earlier versions have no runtime
        // requests, so the screenshot is taken at once. An empty list also takes it at once.
        storagePermissionList = permissionUtill.verifyStoragePermissions(DashboardActivity.this);
        if (!storagePermissionList.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(storagePermissionList.toArray(new String[storagePermissionList.size()]), MULTIPLE_PERMISSIONS_STORAGE);
            } else {
                FoloConstant.takeScreenshot(DashboardActivity.this, parentLayout, "");
            }
        } else {
            FoloConstant.takeScreenshot(DashboardActivity.this, parentLayout, "");
        }
    }

    public void callEditCategories(String today, String nextDay, String date, int textColor) {
        // Pins the overlay 69 dp below the top. It adds an EditCategoryFragment with the four
        // values as arguments, on the back stack so a pop removes it. Then it locks the tab strip
        // and shows the overlay. onBackPressed unlocks the tabs before the fragment handles back.
        FrameLayout frameLayout = findViewById(R.id.test_container);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, FoloConstant.dp2px(DashboardActivity.this, 69), 0, 0);
        frameLayout.setLayoutParams(layoutParams);
        Bundle bundle = new Bundle();
        bundle.putString("today", today);
        bundle.putString("nextDay", nextDay);
        bundle.putString("currentDate", date);
        bundle.putInt("textColor", textColor);
        editCategoryFragment = new EditCategoryFragment();
        editCategoryFragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        fragmentTransaction.add(R.id.test_container, editCategoryFragment);
        fragmentTransaction.addToBackStack("newProfileActivity");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        fragmentTransaction.commit();
        // Passing true locks the tab strip and sets isTabEnable to false.
        enableTabLayout(true);
        testContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void moveToEditTimeTableActivity(String title, String time, String color,
                                            String categoryCode, String categoryId,
                                            String selectedDateStr, String cardIcon, String cardId,
                                            String text, String bgImage,
                                            int pagerPosition) {
        // Carries the card's fields plus the current page index as pagePosition and the colour
        // index as colorPosition.
        Intent intent = new Intent(DashboardActivity.this, ClassesEditCardActivity.class);
        intent.putExtra(sendCategoryCode, categoryCode);
        intent.putExtra(sendCategoryId, categoryId);
        intent.putExtra(sendColor, color);
        intent.putExtra(sendDate, selectedDateStr);
        intent.putExtra(sendTitle, title);
        intent.putExtra(sendTime, time);
        intent.putExtra("cardIcon", cardIcon);
        intent.putExtra("cardId", cardId);
        intent.putExtra(sendText, text);
        intent.putExtra("bgImage", bgImage);
        intent.putExtra("pagePosition", viewPager.getCurrentItem());
        intent.putExtra("colorPosition", pagerPosition);
        // Timetable gets 55500 and classes 55511. Any other category code starts nothing, though
        // the transition override still runs. The result returns through the RESULT_OK branch of
        // onActivityResult.
        if (categoryCode.equalsIgnoreCase(getString(R.string.timetable_category_code))) {
            startActivityForResult(intent, 55500);
        } else if (categoryCode.equalsIgnoreCase(getString(R.string.classes_category_code))) {
            startActivityForResult(intent, 55511);
        }
        overridePendingTransition(0, 0);
    }

    public void moveToCountDownActivity(String title, String text, String timeSubString, String dateSubString,
                                        String color, String categoryCode, String categoryId,
                                        String selectedDateStr, String cardId, String scheduleDate,
                                        String expiryDate, String bgImage, String alarmStatus, int colorPosition) {
        FoloLog.w(TAG, "moveToCountDownActivity, alarmStatus : " + alarmStatus);
        Intent intent = new Intent(DashboardActivity.this, EditCountdownCardsActivity.class);
        intent.putExtra(sendTitle, title);
        intent.putExtra(sendText, text);
        intent.putExtra(sendTime, timeSubString);
        intent.putExtra(sendSelectedDate, expiryDate);
        intent.putExtra(sendColor, color);
        intent.putExtra(sendCategoryCode, categoryCode);
        intent.putExtra(sendCategoryId, categoryId);
        intent.putExtra(sendDate, selectedDateStr);
        intent.putExtra(sendCardId, cardId);
        intent.putExtra("schedule_date", scheduleDate);
        intent.putExtra(sendCameFrom, "CardDetailsViewPagerActivity");
        intent.putExtra("bgImage", bgImage);
        intent.putExtra("pagePosition", viewPager.getCurrentItem());
        intent.putExtra("alarmStatus", alarmStatus);
        intent.putExtra("colorPosition", colorPosition);
        // Countdown gets 55544 and dont-forget 55566; any other code starts nothing. The expiry
        // date travels under the selected_date key and the page's date under date.
        if (categoryCode.equalsIgnoreCase(getString(R.string.countdown_category_code))) {
            startActivityForResult(intent, 55544);

        } else if (categoryCode.equalsIgnoreCase(getString(R.string.dont_forget_category_code))) {
            startActivityForResult(intent, 55566);
        }
        overridePendingTransition(0, 0);
    }

    public void moveToEditNotesActivity(String title, String text, String color,
                                        String categoryCode, String categoryId,
                                        String selectedDateStr, String cardId,
                                        String bgImage, int colorPosition) {
        Intent intent = new Intent(DashboardActivity.this, EditNotesCardsActivity.class);
        intent.putExtra(sendTitle, title);
        intent.putExtra(sendText, text);
        intent.putExtra(sendColor, color);
        intent.putExtra(sendCategoryCode, categoryCode);
        intent.putExtra(sendCategoryId, categoryId);
        intent.putExtra(sendDate, selectedDateStr);
        intent.putExtra(sendCardId, cardId);
        intent.putExtra(sendCameFrom, "CardDetailsViewPagerActivity");
        intent.putExtra("bgImage", bgImage);
        intent.putExtra("pagePosition", viewPager.getCurrentItem());
        intent.putExtra("colorPosition", colorPosition);
        // Notes always use 55522, which the RESULT_OK branch forwards to the card-details overlay.
        startActivityForResult(intent, 55522);
        overridePendingTransition(0, 0);
    }

    public void moveToEditBirthdayCardActivity(String title, String date, String text, String color,
                                               String categoryCode, String categoryId,
                                               String selectedDateStr, String cardId,
                                               String imageUrl, String bgImage, int colorPosition) {
        Intent intent = new Intent(DashboardActivity.this, EditBirthdayCardActivity.class);
        intent.putExtra(sendTitle, title);
        intent.putExtra(sendSelectedDate, date);
        intent.putExtra(sendText, text);
        intent.putExtra(sendColor, color);
        intent.putExtra(sendCategoryCode, categoryCode);
        intent.putExtra(sendCategoryId, categoryId);
        intent.putExtra(sendDate, selectedDateStr);
        intent.putExtra(sendCardId, cardId);
        intent.putExtra("image_url", imageUrl);
        intent.putExtra(sendCameFrom, "CardDetailsViewPagerActivity");
        intent.putExtra("bgImage", bgImage);
        intent.putExtra("pagePosition", viewPager.getCurrentItem());
        intent.putExtra("colorPosition", colorPosition);
        // Birthdays always use 55555; the birthday date travels under selected_date and the page's
        // date under date.
        startActivityForResult(intent, 55555);
        overridePendingTransition(0, 0);
    }

    public void updateCards() {
        // Expects the overlay container to hold a CardDetailsPagerFragment and forwards the
        // refresh to it.
        CardDetailsPagerFragment cardDetailsPagerFragment = (CardDetailsPagerFragment) getSupportFragmentManager().findFragmentById(R.id.test_container);
        cardDetailsPagerFragment.updateCards();

    }

    public void updateChildAdapterData(final String categoryCode,
                                       final String date,
                                       final String categoryId) {
        // A visible overlay is closed first: tabs and paging come back, the current page's child
        // card layout is shown again, the back stack is popped at once, and the child cards close.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.test_container);
        if(fragment != null && fragment.isVisible()){
            showTabStrip();
            DashboardFragment currentFragment = (DashboardFragment) dashboardViewPagerAdapter.getRegisteredFragment(viewPager.getCurrentItem());
            if (currentFragment != null) {
                currentFragment.cardChildLayout.setVisibility(View.VISIBLE);
            }
            getSupportFragmentManager().popBackStackImmediate();
            dashboardViewPagerAdapter.getCurrentFragment().closeChildCards();
        }

        // The page updates run at least 800 ms later on the main thread, after the pop and closing
        // above have been processed. The current page updates with true. Countdown, dont-forget
        // and birthday codes also update the pages one and two either side with false.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FoloLog.d(TAG, "layoutCrashDebug, , categoryCode : " + categoryCode);
                FoloLog.d(TAG, "layoutCrashDebug, , date : " + date);
                int currentItem = viewPager.getCurrentItem();
                DashboardFragment currentFragment = (DashboardFragment) dashboardViewPagerAdapter
                        .getRegisteredFragment(currentItem);
                if (currentFragment != null) {
                    currentFragment.updateLayout(categoryCode, date, true, categoryId);
                }

                if (categoryCode.equalsIgnoreCase(getString(R.string.countdown_category_code)) ||
                        categoryCode.equalsIgnoreCase(getString(R.string.dont_forget_category_code)) ||
                        categoryCode.equalsIgnoreCase(getString(R.string.birthday_category_code))) {
                    DashboardFragment previousFragment = (DashboardFragment) dashboardViewPagerAdapter
                            .getRegisteredFragment(currentItem - 1);
                    if (previousFragment != null) {
                        previousFragment.updateLayout(categoryCode, date, false, categoryId);
                    }

                    DashboardFragment nextFragment = (DashboardFragment) dashboardViewPagerAdapter
                            .getRegisteredFragment(currentItem + 1);
                    if (nextFragment != null) {
                        nextFragment.updateLayout(categoryCode, date, false, categoryId);
                    }
                    DashboardFragment previousFragment2 = (DashboardFragment) dashboardViewPagerAdapter
                            .getRegisteredFragment(currentItem - 2);
                    if (previousFragment2 != null) {
                        previousFragment2.updateLayout(categoryCode, date, false, categoryId);
                    }

                    DashboardFragment nextFragment2 = (DashboardFragment) dashboardViewPagerAdapter
                            .getRegisteredFragment(currentItem + 2);
                    if (nextFragment2 != null) {
                        nextFragment2.updateLayout(categoryCode, date, false, categoryId);
                    }
                }
            }
        }, 800L);
    }

    public void setDateColor() {
        Date deviceDate = new Date();
        // The page date is DateHelper's date shifted by 14 minus the page index. For example, page
        // 12 gives getDateWithDiffOfDays(2, current), and page 14 gives a shift of 0.
        int diff = 14 - viewPager.getCurrentItem();
        currentSelectedDate = DateHelper.getDateWithDiffOfDays(diff, DateHelper.getCurrentDate());
        String deviceDateString = DateHelper.getCurrentDateString(deviceDate);
        String currentSelectedDateString = DateHelper.getCurrentDateString(currentSelectedDate);
        // On page 14 showing the device date, the weekday takes the theme's accent colour and the
        // back-to-today label goes white. On page 14 with another date, both use text_color.
        if (viewPager.getCurrentItem() == 14) {
            if (deviceDateString.equalsIgnoreCase(currentSelectedDateString)) {
                if (Preference.getBoolean("theme", DashboardActivity.this)) {
                    tvCurrentDay.setTextColor(ContextCompat.getColor(DashboardActivity.this, R.color.text_color));
                } else {
                    tvCurrentDay.setTextColor(ContextCompat.getColor(DashboardActivity.this, R.color.color_1));
                }
                tvBackToCurrentDate.setTextColor(ContextCompat.getColor(DashboardActivity.this, R.color.color_white));
            } else {
                tvCurrentDay.setTextColor(ContextCompat.getColor(DashboardActivity.this, R.color.text_color));
                tvBackToCurrentDate.setTextColor(ContextCompat.getColor(DashboardActivity.this, R.color.text_color));
            }

        } else {
            // Off page 14, the currentPage flag is stored as false. The back-to-today label goes
            // white when the page's date equals the device date, and takes text_color otherwise.
            preference.saveBoolean("currentPage", false);
            if (deviceDateString.equalsIgnoreCase(currentSelectedDateString)) {
                tvBackToCurrentDate.setTextColor(ContextCompat.getColor(DashboardActivity.this, R.color.color_white));
            } else {
                tvBackToCurrentDate.setTextColor(ContextCompat.getColor(DashboardActivity.this, R.color.text_color));
            }
        }
        tvPageDate.setText(DateHelper.convertCompleteDateToDateMonth(currentSelectedDate));
    }

    public void hideTabStrip(final int fragmentPosition) {
        // A 0 ms post runs after the current main-thread work, so the page's dummy view is hidden
        // only once this method has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DashboardFragment currentFragment = (DashboardFragment) dashboardViewPagerAdapter.getRegisteredFragment(fragmentPosition);
                if (currentFragment != null) {
                    currentFragment.dummy.setVisibility(View.INVISIBLE);
                }
            }
        }, 0L);
        // Locks the tab strip, refreshes the weekday label and stops paging while a card overlay
        // is open.
        enableTabLayout(true);
        int day = DateHelper.getDayOfWeek(DateHelper.getCurrentDate());
        tvCurrentDay.setText(FoloConstant.convertDayName(DashboardActivity.this, day));
        // The overlay sits 69 dp below the top and leaves 115 dp free at the bottom.
        int showHeight = FoloConstant.dp2px(DashboardActivity.this, 115);
        viewPager.setPagingEnabled(false);
        FrameLayout frameLayout = findViewById(R.id.test_container);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, FoloConstant.dp2px(DashboardActivity.this, 69), 0, showHeight);
        frameLayout.setLayoutParams(layoutParams);
        testContainer.setVisibility(View.VISIBLE);
    }

    public void showTabStrip() {
        // Undoes hideTabStrip: paging and tabs return, the overlay hides, and setDateColor
        // refreshes the header and currentSelectedDate.
        viewPager.setPagingEnabled(true);
        enableTabLayout(false);
        testContainer.setVisibility(View.GONE);
        setDateColor();
    }

    private void enableTabLayout(final boolean enable) {
        // The flag is inverted: enable true blocks the tab strip. The touch listener returns true,
        // which consumes every touch, and isTabEnable becomes false so tab clicks and
        // back-to-today taps are ignored. Each call replaces the listener on the strip, the tab
        // layout's first child.
        this.isTabEnable = !enable;
        HorizontalSlingTabView tabStrip = (HorizontalSlingTabView) this.tabLayout.getChildAt(0);
        tabStrip.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return enable;
            }
        });
    }

    public void startWebView(String shareUrl) {
        // Opens WebActivity with the share URL as the url extra.
        FoloLog.i(TAG, "openCardShareInfo, startWebView, shareUrl : " + shareUrl);
        Intent intent = new Intent(DashboardActivity.this, WebActivity.class);
        intent.putExtra("url", shareUrl);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS_STORAGE:
                // Both storage permissions start as granted, so one missing from the result counts
                // as granted. For example, a request that only covered READ still passes when READ
                // is granted. Results then overwrite the defaults one by one.
                Map<String, Integer> permsn = new HashMap<>();
                permsn.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                permsn.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++) {
                    permsn.put(permissions[i], grantResults[i]);
                }

                if (permsn.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && permsn.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        ) {
                    FoloLog.e(TAG, "all permission granteed calling check permission");
                    // Both granted takes the screenshot of parentLayout; otherwise the explanation
                    // dialog offers a retry.
                    FoloConstant.takeScreenshot(DashboardActivity.this, parentLayout, "");
                } else {
                    FoloLog.e(TAG, "all permission not granteed");
                    getStoragePermissionDialog();
                }
                break;
        }
    }

    public void getStoragePermissionDialog() {
        // A non-cancelable dialog: retry repeats the permission check and request, deny only shows
        // a toast pointing to settings.
        final Dialog dialog = new Dialog(DashboardActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.profile_permission_dialog);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Button retryBtn = dialog.findViewById(R.id.retryBtn);
        Button denyBtn = dialog.findViewById(R.id.denyBtn);
        TextView dialogBody = dialog.findViewById(R.id.editprofile_permission_text);
        dialogBody.setText(getResources().getString(R.string.profile_storage_permission_dialog_title));
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                getStoragePermission();
            }
        });
        denyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Toast.makeText(DashboardActivity.this, getString(R.string.changeSettingText), Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    private void getStoragePermission() {
        FoloLog.e(TAG, "requestStoragePermission asking for permission");
        // Repeats the doShareCard steps: request what is still missing on API 23 and later,
        // otherwise take the screenshot.
        storagePermissionList = permissionUtill.verifyStoragePermissions(DashboardActivity.this);
        if (!storagePermissionList.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(storagePermissionList.toArray(new String[storagePermissionList.size()]), MULTIPLE_PERMISSIONS_STORAGE);
            } else {
                FoloConstant.takeScreenshot(DashboardActivity.this, parentLayout, "");
            }
        } else {
            FoloLog.e(TAG, "requestLocationPermission all permission granted");
            FoloConstant.takeScreenshot(DashboardActivity.this, parentLayout, "");
        }
    }

    public void updateLayout(String cardId) {
        FoloLog.d(TAG, "updateLayout, dashboardActivity, cardId : " + cardId);
        // Forwards the card id only to a visible card-details overlay; otherwise nothing happens.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.test_container);
        if (fragment instanceof CardDetailsPagerFragment) {
            CardDetailsPagerFragment cardDetailsPagerFragment = (CardDetailsPagerFragment) fragment;
            if (cardDetailsPagerFragment.isVisible()) {
                // call fragment update method
                cardDetailsPagerFragment.updateLayout(cardId);
            }
        }
    }

    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null message skips every branch but still runs the common steps at the end.
            String message = intent.getStringExtra("message");
            if (message == null) {
                FoloLog.e(TAG, "dashboardBroadcastCrsahDebug, message is null");
            } else {
                // Show and hide requests are ignored when the footer is already in that state, or
                // when the current page's card-list stack is visible.
                if (message.equalsIgnoreCase("showNavigationBar")) {
                    if (isFooterHidden) {
                        int currentItem = viewPager.getCurrentItem();
                        DashboardFragment currentFragment = (DashboardFragment) dashboardViewPagerAdapter.getRegisteredFragment(currentItem);
                        if (currentFragment.cardListStackView.getVisibility() != View.VISIBLE) {
                            showFooter();
                        }
                    }
                } else if (message.equalsIgnoreCase("hideNavigationBar")) {
                    if (!isFooterHidden) {
                        int currentItem = viewPager.getCurrentItem();
                        DashboardFragment currentFragment = (DashboardFragment) dashboardViewPagerAdapter.getRegisteredFragment(currentItem);
                        if (currentFragment.cardListStackView.getVisibility() != View.VISIBLE) {
                            hideFooter();
                        }
                    }
                } else if (message.isEmpty()) {
                    if (dashboardViewPagerAdapter != null) {
                        if(dashboardViewPagerAdapter.getCurrentFragment() != null){
                            dashboardViewPagerAdapter.getCurrentFragment().updateData();
                        }
                    }
                } else if (message.equalsIgnoreCase(getString(R.string.cardSuccess)) ||
                        message.equalsIgnoreCase(getString(R.string.cardFailure)) ||
                        message.equalsIgnoreCase(getString(R.string.cardError))) {
                    // A stored card position of 0 or more updates that card on all five reachable
                    // pages; the -1 set in initViews means none is selected, so the pages reload
                    // through updateData.
                    int cardPosition = Preference.getInt("selectedCardPosition", DashboardActivity.this);
                    int currentItem = viewPager.getCurrentItem();
                    DashboardFragment currentFragment = (DashboardFragment) dashboardViewPagerAdapter
                            .getRegisteredFragment(currentItem);
                    DashboardFragment previousFragment = (DashboardFragment) dashboardViewPagerAdapter
                            .getRegisteredFragment(currentItem - 1);
                    DashboardFragment nextFragment = (DashboardFragment) dashboardViewPagerAdapter
                            .getRegisteredFragment(currentItem + 1);
                    DashboardFragment previousFragment2 = (DashboardFragment) dashboardViewPagerAdapter
                            .getRegisteredFragment(currentItem - 2);
                    DashboardFragment nextFragment2 = (DashboardFragment) dashboardViewPagerAdapter
                            .getRegisteredFragment(currentItem + 2);
                    if (cardPosition >= 0) {
                        if (currentFragment != null) {
                            currentFragment.updateLayoutForCard(cardPosition);
                        }
                        if (previousFragment != null) {
                            previousFragment.updateLayoutForCard(cardPosition);
                        }
                        if (nextFragment != null) {
                            nextFragment.updateLayoutForCard(cardPosition);
                        }
                        if (previousFragment2 != null) {
                            previousFragment2.updateLayoutForCard(cardPosition);
                        }
                        if (nextFragment2 != null) {
                            nextFragment2.updateLayoutForCard(cardPosition);
                        }
                    } else {
                        if (currentFragment != null) {
                            currentFragment.updateData();
                        }
                        if (previousFragment != null) {
                            previousFragment.updateData();
                        }
                        if (nextFragment != null) {
                            nextFragment.updateData();
                        }
                        if (previousFragment2 != null) {
                            previousFragment2.updateData();
                        }
                        if (nextFragment2 != null) {
                            nextFragment2.updateData();
                        }
                    }
                }
            }
            // Runs after every broadcast: re-allows loadDataForSelectedDate and dismisses both
            // progress dialogs.
            isLoadDataForSelectedDateCalled = false;
            dismissProgressDialog();
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            // A pending picked date moves the pager there. setPageToSelectedDate empties
            // userSelectedDate, so the next broadcast does not jump again.
            if (userSelectedDate != null && !userSelectedDate.isEmpty()) {
                Date convertedSelectedDate = DateHelper.convertStringIntoDates(userSelectedDate);
                setPageToSelectedDate(convertedSelectedDate, "receiver");
            }
        }
    };

}
