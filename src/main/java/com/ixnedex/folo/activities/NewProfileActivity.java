/*
 * Shows the user's profile as a CardStackView of eight coloured cards, where each card's position
 * decides its meaning. The header name, subtitle and photo are first taken from stored preferences
 * and later replaced by the GetProfileApi answer. The stack adapter and several API classes call
 * back into the public methods here, which either open one of two panels above the stack or
 * collapse the selected card. The week panel's ViewPager treats page 301 as today, and showView,
 * DoAddCardToClassesAndTimetable and PageChangeListener all turn a page into a date through that
 * same 301 offset. Results from the card editors refresh the fragment on the current page.
 */
package com.ixnedex.folo.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnedex.folo.R;
import com.ixnedex.folo.adapters.ProfileNotificationAdapter;
import com.ixnedex.folo.adapters.ProfileStackAdapter;
import com.ixnedex.folo.adapters.ProfileViewPagerAdapterForClass;
import com.ixnedex.folo.apiClasses.GetProfileApi;
import com.ixnedex.folo.apiClasses.SchoolAndGradeApi;
import com.ixnedex.folo.apiResponseClasses.CategoryResultData;
import com.ixnedex.folo.application.FoloApplication;
import com.ixnedex.folo.cardstack.AllMoveDownAnimatorAdapter;
import com.ixnedex.folo.cardstack.CardStackView;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.fragments.ProfileFragmentForClass;
import com.ixnedex.folo.utils.CircleGlide;
import com.ixnedex.folo.utils.DateHelper;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.Preference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Profile screen: a stack of profile cards (ProfileStackAdapter). Opening the schedule or classes
 * card shows the week pager of that category above it, the notifications card the category
 * notification list, and the favourite content card opens TvFavouriteContentActivity. Closes with
 * FoloConstant.PROFILE_RESULT_CODE.
 */
public class NewProfileActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = NewProfileActivity.class.getSimpleName();
    /**
     * Request code for TvFavouriteContentActivity; onActivityResult collapses the open card on
     * this code whatever result comes back.
     */
    private static final int TV_FAVOURITE_REQUEST_CODE = 133;
    private DbHelper dbHelper;
    private Preference preference;
    private CardStackView mStackView;
    private ProfileStackAdapter profileStackAdapter;

    private FrameLayout parentLayout;
    private ImageView confirmIV, userIV;
    private TextView titleTV, subTitleTV;

    private LinearLayout weekPanel;
    private TextView weekDayTV;
    private ViewPager weekViewPager;
    private ProfileViewPagerAdapterForClass weekPagerAdapter;

    private LinearLayout notificationsPanel;
    private RelativeLayout notificationsHeaderRl;
    private ImageView notificationsConfirmIV;
    private TextView notificationsTitleTV;
    private RecyclerView notificationsRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor needs API 21 and only takes effect with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, so older versions keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
        }
        // Set before setContentView so the inflated views use the chosen theme; later changes to
        // the flag only reach the views that updateAccessibilityLayout recolours until this screen
        // is created again.
        if (Preference.getBoolean("theme", this)) {
            setTheme(R.style.AccessibilityTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_new_profile);

        // initViews must run first, because setUserDataToView and updateAccessibilityLayout write
        // to the views it looks up.
        initViews();
        setUpStackView();

        // the stored profile is shown until GetProfileApi answers
        setUserDataToView(Preference.getString("userName", this), Preference.getString("grade", this),
                Preference.getString("school", this), Preference.getString("profileImage", this));
        updateAccessibilityLayout();

        GetProfileApi getProfileApi = new GetProfileApi(this);
        getProfileApi.callGetProfileApi();

        SchoolAndGradeApi schoolAndGradeApi = new SchoolAndGradeApi(this);
        // Its answer reaches updateData, which refreshes the grade and school choices held by the
        // stack adapter.
        schoolAndGradeApi.callSchoolAndGradeApi();
    }

    private void initViews() {
        dbHelper = new DbHelper(this);
        preference = new Preference(this);

        parentLayout = findViewById(R.id.new_profile_parent_layout);
        confirmIV = findViewById(R.id.new_profile_confirm_iv);
        userIV = findViewById(R.id.new_profile_user_iv);
        titleTV = findViewById(R.id.new_profile_title_tv);
        subTitleTV = findViewById(R.id.new_profile_subtitle_tv);

        weekPanel = findViewById(R.id.new_profile_week_panel);
        weekDayTV = findViewById(R.id.new_profile_week_day_tv);
        weekViewPager = findViewById(R.id.new_profile_week_vp);

        notificationsPanel = findViewById(R.id.new_profile_notifications_panel);
        notificationsHeaderRl = findViewById(R.id.new_profile_notifications_header_rl);
        notificationsConfirmIV = findViewById(R.id.new_profile_notifications_confirm_iv);
        notificationsTitleTV = findViewById(R.id.new_profile_notifications_title_tv);
        notificationsRecyclerView = findViewById(R.id.new_profile_notifications_rv);

        // With clipToPadding off, the 16dp side padding lets the neighbouring week pages show at
        // each edge, with an 8dp margin between pages.
        int pageMargin = FoloConstant.dp2px(this, 8);
        int horizontalPagePadding = FoloConstant.dp2px(this, 16);
        weekViewPager.setClipToPadding(false);
        weekViewPager.setPageMargin(pageMargin);
        weekViewPager.setPadding(horizontalPagePadding, 0, horizontalPagePadding, 0);
        weekViewPager.addOnPageChangeListener(new PageChangeListener());

        notificationsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        confirmIV.setOnClickListener(this);
        notificationsConfirmIV.setOnClickListener(this);
    }

    private void setUpStackView() {
        mStackView = findViewById(R.id.new_profile_stack_view);
        profileStackAdapter = new ProfileStackAdapter(this, mStackView, this);
        mStackView.setAdapter(profileStackAdapter);
        mStackView.setAnimatorAdapter(new AllMoveDownAnimatorAdapter(mStackView, this));

        // one background colour per card; the card's kind comes from its position
        List<Integer> cardColorList = Arrays.asList(
                R.color.profile_user_information_card,
                R.color.profile_schedule_card,
                R.color.profile_classes_card,
                R.color.profile_favourite_content_card,
                R.color.profile_color_pallet_card,
                R.color.profile_notification_card,
                R.color.profile_additional_settings_card,
                R.color.profile_disengagement_card);
        profileStackAdapter.updateData(cardColorList);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.new_profile_confirm_iv:
                // saves the user information card when it is open, otherwise closes the open card or
                // the screen
                int selectedPosition = mStackView.getSelectPosition();
                FoloLog.d(TAG, "confirmDebug, selectedPosition : " + selectedPosition);
                // A selected position of -1 is treated as no open card, so the button then leaves
                // the screen.
                if (selectedPosition == 0) {
                    profileStackAdapter.invokeUpdateProfileApi();
                } else if (selectedPosition == -1) {
                    invokeBackButtonFunctionality();
                } else {
                    mStackView.collapseSelectedCard();
                }
                break;

            case R.id.new_profile_notifications_confirm_iv:
                // sends the notification and favourite content settings; SetUserSettingsApi then
                // calls collapseOpenedCard
                ArrayList<HashMap<String, String>> notificationStatusList = profileStackAdapter.invokeSetUserSetting();
                // The returned list is only logged here; the settings request itself is sent by
                // the adapter.
                FoloLog.d(TAG, "notificationDebug, notificationStatusList : " + notificationStatusList);
                break;
        }
    }

    // called by GetProfileApi
    public void setUserDataToView(String userName, String grade, String school, String profileImage) {
        setUpdatedTitleAndSubTitleIntoView(userName, grade, school);
        // No load is started once the activity is finishing, since this can run when the profile
        // answer arrives late. An empty URL also falls back to the person icon, and a failed load
        // shows the black circle.
        if (!TextUtils.isEmpty(profileImage) && !isFinishing()) {
            Glide.with(this).load(profileImage)
                    .transform(new CircleGlide(this))
                    .error(R.drawable.ic_black_circle)
                    .into(userIV);
        } else {
            userIV.setImageResource(R.drawable.icon_person);
        }
    }

    // called by UpdateProfileApi after the profile is saved
    public void setUpdatedTitleAndSubTitleIntoView(String userName, String grade, String school) {
        titleTV.setText(userName);
        // "grade, school", or whichever of the two is known
        StringBuilder subTitle = new StringBuilder();
        // For grade "7" and school "Park" the subtitle is "7, Park"; with an empty grade it is
        // just "Park", and with both empty it is blank.
        if (!TextUtils.isEmpty(grade)) {
            subTitle.append(grade);
        }
        if (!TextUtils.isEmpty(school)) {
            if (subTitle.length() > 0) {
                subTitle.append(", ");
            }
            subTitle.append(school);
        }
        subTitleTV.setText(subTitle.toString());
    }

    // called by SchoolAndGradeApi once the school and grade lists are stored
    public void updateData() {
        profileStackAdapter.updateGradeAndSchools();
    }

    // called by UpdateProfileApi when its request has ended
    public void updateCallingApiVariable(boolean value) {
        profileStackAdapter.updateCallingUpdateProfileAPI(value);
    }

    // called by TimePickerPopWin with the birthday picked in the user information card
    public void setPickersTime(String day, String month, String year) {
        profileStackAdapter.setBirthdayDate(day, month, year);
    }

    // called by SetUserSettingsApi when the settings request has ended
    public void collapseOpenedCard() {
        mStackView.collapseSelectedCard();
    }

    // called by LogoutApi
    public void moveToLoginSocialActivity() {
        Intent intent = new Intent(NewProfileActivity.this, LoginSocialActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Shows the week pager of the schedule (1) or classes (2) cards above the opened card; page
     * 301 is today.
     */
    public void showView(int stackSelectPosition) {
        FoloLog.d(TAG, "showView, stackSelectPosition : " + stackSelectPosition);
        hidePanels();
        // Position 1 gives the timetable category and any other position the classes one.
        String standardCategoryId = getStandardCategoryId(stackSelectPosition);
        CategoryResultData categoryResultData = dbHelper.getCategoriesDataByStandardId(standardCategoryId);
        // When no category is stored for that id, an empty category code is passed on to the
        // pager.
        String categoryCode = categoryResultData != null ? categoryResultData.getCategoryCode() : "";

        Date today = new Date();
        // Today is handed to DateHelper and shown as the day label, matching page 301 selected
        // below.
        DateHelper.setCurrentProfileDate(today);
        weekDayTV.setText(DateHelper.getDayFromDate(today));

        // A new adapter is created on every call, so the pages restart from today rather than
        // keeping the previous position.
        weekPagerAdapter = new ProfileViewPagerAdapterForClass(getSupportFragmentManager(), this, categoryCode,
                standardCategoryId, stackSelectPosition, DateHelper.getCurrentDateString(today));
        weekViewPager.setAdapter(weekPagerAdapter);
        // Page 301 gives a day difference of 0 in the page-to-date rule, so the panel opens on
        // today.
        weekViewPager.setCurrentItem(301);
        weekPanel.setVisibility(View.VISIBLE);
    }

    public void hideView() {
        weekPanel.setVisibility(View.GONE);
    }

    // the add button of the opened schedule (1) or classes (2) card: a card for the day shown
    public void DoAddCardToClassesAndTimetable(int stackSelectPosition) {
        int position = weekViewPager.getCurrentItem();
        // The new card gets the date of the page on screen: page 301 gives a difference of 0,
        // which is today, and page 300 a difference of 1.
        int diffDays = 301 - position;
        Date dateToPass = DateHelper.getDateWithDiffOfDays(diffDays, new Date());
        FoloLog.e(TAG, "DoAddCardToClassesAndTimetable current date is : " + DateHelper.getCurrentDateString(dateToPass));

        CategoryResultData categoryResultData = dbHelper.getCategoriesDataByStandardId(getStandardCategoryId(stackSelectPosition));
        if (categoryResultData != null) {
            String bgColor = categoryResultData.getBackgroundColor();
            String categoryCode = categoryResultData.getCategoryCode();
            String categoryId = categoryResultData.getCategoryId();
            // All three category values must be non-empty; otherwise nothing opens and the tap
            // only logs.
            if (!bgColor.isEmpty() && !categoryCode.isEmpty() && !categoryId.isEmpty()) {
                Intent intent = new Intent(this, EditTimeTableCardsActivity.class);
                intent.putExtra("categoryId", categoryId);
                intent.putExtra("categoryCode", categoryCode);
                intent.putExtra("color", bgColor);
                intent.putExtra("date", DateHelper.getCurrentDateString(dateToPass));
                intent.putExtra("came_from", "profile");
                // Request code 111 is matched in onActivityResult together with
                // TIME_TABLE_RESULT_CODE to refresh the current page.
                startActivityForResult(intent, 111);
            } else
                FoloLog.e(TAG, "mBgColor or categoryCode or categoryId is empty");
        } else FoloLog.e(TAG, "categoryResultData is null");
    }

    private String getStandardCategoryId(int stackSelectPosition) {
        // Only 1 maps to the timetable id; 2 and every other value, including 0 or -1, map to the
        // classes id.
        if (stackSelectPosition == 1) {
            return getString(R.string.timetable_standard_id);
        }
        return getString(R.string.classes_standard_id);
    }

    // the notification settings of every category that has settings; the adapter goes to the card
    public ProfileNotificationAdapter showNotificationsView() {
        hidePanels();
        ProfileNotificationAdapter notificationAdapter = null;
        List<String> listUserSettingCategoryId = dbHelper.getUserSettingsCategoryIdList();
        // With no stored settings list the adapter stays null, so the recycler is emptied while
        // the panel is still shown and the caller receives null.
        if (listUserSettingCategoryId != null) {
            notificationAdapter = new ProfileNotificationAdapter(this, listUserSettingCategoryId);
        } else {
            FoloLog.e(TAG, "notificationDebug, listUserSettingCategoryId is null");
        }
        notificationsRecyclerView.setAdapter(notificationAdapter);
        notificationsPanel.setVisibility(View.VISIBLE);
        return notificationAdapter;
    }

    public void hideNotificationsView() {
        notificationsPanel.setVisibility(View.GONE);
    }

    // the TV series with their favourite check boxes, on their own screen; the card closes on return
    public void showTvFavouriteView() {
        hidePanels();
        // The favourite list is a separate screen, but hidePanels still runs so that no week or
        // notification panel stays behind it.
        startActivityForResult(new Intent(this, TvFavouriteContentActivity.class), TV_FAVOURITE_REQUEST_CODE);
    }

    // the favourite content card has no panel here
    public void hideTvFavouriteView() {
    }

    // another card may be opened straight from an open one, without the collapse that hides its panel
    private void hidePanels() {
        hideView();
        hideNotificationsView();
    }

    // the accessibility check box of the additional settings card
    public void changeTheme(boolean accessibilityOn) {
        // Only the stored flag changes here; updateAccessibilityLayout reads this key, so it must
        // run after this save to recolour the header and panels.
        preference.saveBoolean("theme", accessibilityOn);
    }

    // colours this screen's own views for the stored "theme"; the cards are rebound by the adapter
    public void updateAccessibilityLayout() {
        // Both states set every recoloured view, so calling this again after changeTheme fully
        // switches between the black and white palettes.
        boolean accessibility = Preference.getBoolean("theme", this);
        int backgroundColor = ContextCompat.getColor(this, accessibility ? R.color.color_black : R.color.color_white);
        int textColor = ContextCompat.getColor(this, accessibility ? R.color.color_white : R.color.text_color);
        int confirmDrawable = accessibility ? R.drawable.iv_confirmation_accessibility : R.drawable.confirmation_button;
        int titleDrawable = accessibility ? R.drawable.accessibility_cards_shape : R.drawable.bg_new_profile_user_info_footer;

        parentLayout.setBackgroundColor(backgroundColor);
        weekPanel.setBackgroundColor(backgroundColor);
        notificationsPanel.setBackgroundColor(backgroundColor);

        titleTV.setTextColor(textColor);
        subTitleTV.setTextColor(textColor);
        weekDayTV.setTextColor(textColor);
        notificationsTitleTV.setTextColor(textColor);

        confirmIV.setImageResource(confirmDrawable);
        notificationsConfirmIV.setImageResource(confirmDrawable);

        weekDayTV.setBackground(ContextCompat.getDrawable(this, titleDrawable));
        notificationsHeaderRl.setBackground(ContextCompat.getDrawable(this, titleDrawable));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FoloLog.e(TAG, "onActivityResult requestCode is : " + requestCode);
        FoloLog.e(TAG, "onActivityResult resultCode is : " + resultCode);
        // a card added from the week pager (111), or edited or deleted from its stack (55500)
        if ((requestCode == 111 && resultCode == FoloConstant.TIME_TABLE_RESULT_CODE)
                || (requestCode == 55500 && resultCode == RESULT_OK)) {
            if (weekPagerAdapter != null) {
                // When the adapter holds no fragment for the current page, nothing is refreshed.
                ProfileFragmentForClass fragment = (ProfileFragmentForClass) weekPagerAdapter.getRegisteredFragment(weekViewPager.getCurrentItem());
                if (fragment != null) {
                    fragment.updateLayout();//updating cards
                }
            }
        } else if (requestCode == TV_FAVOURITE_REQUEST_CODE) {
            collapseOpenedCard();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open card; only with none open does it leave, with the same
        // result as the confirm button.
        if (mStackView.isExpending()) {
            mStackView.collapseSelectedCard();
        } else {
            invokeBackButtonFunctionality();
        }
    }

    private void invokeBackButtonFunctionality() {
        // The result carries only PROFILE_RESULT_CODE, with no data intent.
        setResult(FoloConstant.PROFILE_RESULT_CODE);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FoloApplication.getInstance().trackScreenView(TAG);
    }

    /**
     * Only page selection acts here: it keeps the day label in step with the page, using the same
     * 301 offset as the add button.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Page 301 gives a difference of 0 and so today's day name, and each page further from
            // 301 moves one day further from today.
            int diffDays = 301 - position;
            Date dateToPass = DateHelper.getDateWithDiffOfDays(diffDays, new Date());
            weekDayTV.setText(DateHelper.getDayFromDate(dateToPass));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
