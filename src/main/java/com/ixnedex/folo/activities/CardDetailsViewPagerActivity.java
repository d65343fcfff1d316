/*
 * Shows the cards of one category for one date as swipeable pages, then returns the shown category
 * and date to the screen that opened it. onCreate reads the category, date and start position from
 * the launching intent and shows the footer for that category. It then loads the cards from the
 * local database through getCardsListData and hands them, reversed, to the pager adapter. The
 * public moveTo methods open an edit screen with startActivityForResult; a successful edit comes
 * back through onActivityResult to updateTimeTableData, which reloads the list or closes the
 * screen when no cards remain. Back presses and the bottom cards click end the screen through
 * finishActivityWithData, which picks a result code by category.
 */
package com.ixnedex.folo.activities;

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
import android.widget.LinearLayout;

import com.ixnedex.folo.R;
import com.ixnedex.folo.adapters.CardDetailViewPagerAdapter;
import com.ixnedex.folo.apiResponseClasses.GetCardsResultData;
import com.ixnedex.folo.application.FoloApplication;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.utils.CirclePageIndicator;
import com.ixnedex.folo.utils.ContextWrapper;
import com.ixnedex.folo.utils.DateHelper;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.Preference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CardDetailsViewPagerActivity extends FragmentActivity {

    private static final String TAG = CardDetailsViewPagerActivity.class.getSimpleName();
    LinearLayout timeTableViewFooter, classesViewFooter, notesViewFooter, countdownViewFooter, birthdayViewFooter, dontForgetViewFooter,advViewFooter;
    /**
     * Shared category and date state: onCreate fills it from the intent and updateTimeTableData
     * overwrites it after an edit, so later reloads and the result intent use the edited card's
     * category and date. color is forced to black when the theme preference is set.
     */
    String selectedDateStr = "", categoryCode = "", categoryId = "", color;
    ViewPager viewPager;
    /**
     * Start index sent by the caller, counted in the order the database returns the cards, before
     * the reversal; onCreate mirrors it into a pager index, and the alarm path reuses the field
     * for the pager index it picks.
     */
    int position = 0;
    DbHelper dbHelper;
    /**
     * Cards backing the pager, stored reversed; getCardsListData replaces this reference on every
     * load.
     */
    List<GetCardsResultData> cardsResultDataList;
    /**
     * Undated dont-forget cards, appended after the dated ones when that category loads.
     */
    List<GetCardsResultData> mDataList;
    /**
     * Parsed form of selectedDateStr; it has to be refreshed whenever the string changes, because
     * the countdown, adv and weekly queries read this Date rather than the string.
     */
    Date selectedDate;
    CirclePageIndicator mIndicator;
    /**
     * Empty unless the intent carries the cameFrom extra; the value alarmReceiver makes onCreate
     * jump to the card named by the cardId extra.
     */
    String cameFrom = "";
    CardDetailViewPagerAdapter adapter;
    Intent intent;

    /**
     * Keys for reading the launch intent's extras.
     */
    String getCameFrom = "cameFrom";
    private String getIntentDate = "selectedDateStr";
    private String getIntentCategoryCode = "categoryCode";
    private String getIntentColor = "color";
    private String getIntentPosition = "position";

    /**
     * Keys for the extras put into the intents that start the edit screens.
     */
    private String sendTitle = "title";
    private String sendText = "text";
    private String sendTime = "time";
    private String sendDate = "date";
    private String sendDrawableString = "drawable_string";
    private String sendCameFrom = "came_from";
    private String sendColor = "color";
    private String sendCategoryCode = "categoryCode";
    private String sendCategoryId = "categoryId";
    private String sendSelectedDate = "selected_date";
    private String sendCardId = "card_id";
    /**
     * Keys read from the data intent an edit screen returns.
     */
    private String getCategoryCodeAfterUpdate = "categoryCode";
    private String getScheduleDateAfterUpdate = "scheduleDate";
    private String getCardTitleAfterUpdate = "cardTitle";
    private String getCardTextAfterUpdate = "cardText";

    private String sendImageUrl = "image_url";

    private boolean isCardUpdated = false;
    private String sendScheduleDate = "schedule_date";
    /**
     * Passed to the adapter only when it is created; the reload in updateTimeTableData does not
     * pass it again.
     */
    private boolean isProfile = false;

    /**
     * Order matters here: the theme is set before setContentView so the layout inflates with it,
     * and selectedDate and dbHelper are set before getCardsListData because that method reads both
     * fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Preference.getBoolean("theme", this)) {
            setTheme(R.style.AccessibilityTheme);
        }else{
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_card_details_view_pager_notification);
        // Status bar colouring needs API 21; the flag lets the window draw the bar background so
        // setStatusBarColor takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
        }
        intent = getIntent();
        selectedDateStr = intent.getStringExtra(getIntentDate);
        categoryCode = intent.getStringExtra(getIntentCategoryCode);
        position = intent.getIntExtra(getIntentPosition, 0);
        categoryId = intent.getStringExtra("categoryId");
        if (Preference.getBoolean("theme", this)) {
            color = "#000000";
        } else {
            color = intent.getStringExtra(getIntentColor);
        }
        if (intent.hasExtra("isProfile")) {
            isProfile = intent.getBooleanExtra("isProfile", false);
        }

        if (intent.hasExtra(getCameFrom)) {
            cameFrom = intent.getStringExtra(getCameFrom);
        }

        timeTableViewFooter = findViewById(R.id.time_table_footer);
        classesViewFooter = findViewById(R.id.classes_footer);
        notesViewFooter = findViewById(R.id.notes_footer);
        countdownViewFooter = findViewById(R.id.countdown_footer);
        birthdayViewFooter = findViewById(R.id.birthday_footer);
        dontForgetViewFooter = findViewById(R.id.dont_forget_footer);
        advViewFooter = findViewById(R.id.adv_footer);
        mDataList = new ArrayList<>();
        selectedDate = DateHelper.convertStringIntoDates(selectedDateStr);
        dbHelper = new DbHelper(this);
        cardsResultDataList = getCardsListData(categoryCode, categoryId);
        // Shows only the footer matching the category code, compared ignoring case; a code that
        // matches none of these branches leaves every footer as the layout defines it.
        if (categoryCode.equalsIgnoreCase(getString(R.string.timetable_category_code))) {
            timeTableViewFooter.setVisibility(View.VISIBLE);
            classesViewFooter.setVisibility(View.GONE);
            notesViewFooter.setVisibility(View.GONE);
            birthdayViewFooter.setVisibility(View.GONE);
            countdownViewFooter.setVisibility(View.GONE);
            dontForgetViewFooter.setVisibility(View.GONE);
            advViewFooter.setVisibility(View.GONE);

        } else if (categoryCode.equalsIgnoreCase(getString(R.string.classes_category_code))) {
            timeTableViewFooter.setVisibility(View.GONE);
            classesViewFooter.setVisibility(View.VISIBLE);
            notesViewFooter.setVisibility(View.GONE);
            birthdayViewFooter.setVisibility(View.GONE);
            countdownViewFooter.setVisibility(View.GONE);
            dontForgetViewFooter.setVisibility(View.GONE);
            advViewFooter.setVisibility(View.GONE);

        } else if (categoryCode.equalsIgnoreCase(getString(R.string.notes_category_code))) {
            timeTableViewFooter.setVisibility(View.GONE);
            classesViewFooter.setVisibility(View.GONE);
            notesViewFooter.setVisibility(View.VISIBLE);
            birthdayViewFooter.setVisibility(View.GONE);
            countdownViewFooter.setVisibility(View.GONE);
            dontForgetViewFooter.setVisibility(View.GONE);
            advViewFooter.setVisibility(View.GONE);

        } else if (categoryCode.equalsIgnoreCase(getString(R.string.countdown_category_code))) {
            timeTableViewFooter.setVisibility(View.GONE);
            classesViewFooter.setVisibility(View.GONE);
            notesViewFooter.setVisibility(View.GONE);
            birthdayViewFooter.setVisibility(View.GONE);
            countdownViewFooter.setVisibility(View.VISIBLE);
            dontForgetViewFooter.setVisibility(View.GONE);
            advViewFooter.setVisibility(View.GONE);

        } else if (categoryCode.equalsIgnoreCase(getString(R.string.birthday_category_code))) {
            timeTableViewFooter.setVisibility(View.GONE);
            classesViewFooter.setVisibility(View.GONE);
            notesViewFooter.setVisibility(View.GONE);
            birthdayViewFooter.setVisibility(View.VISIBLE);
            countdownViewFooter.setVisibility(View.GONE);
            dontForgetViewFooter.setVisibility(View.GONE);
            advViewFooter.setVisibility(View.GONE);

        } else if (categoryCode.equalsIgnoreCase(getString(R.string.dont_forget_category_code))) {
            timeTableViewFooter.setVisibility(View.GONE);
            classesViewFooter.setVisibility(View.GONE);
            notesViewFooter.setVisibility(View.GONE);
            birthdayViewFooter.setVisibility(View.GONE);
            countdownViewFooter.setVisibility(View.GONE);
            dontForgetViewFooter.setVisibility(View.VISIBLE);
            advViewFooter.setVisibility(View.GONE);

        }else if(categoryCode.equalsIgnoreCase(getString(R.string.adv_category_code))){
            timeTableViewFooter.setVisibility(View.GONE);
            classesViewFooter.setVisibility(View.GONE);
            notesViewFooter.setVisibility(View.GONE);
            birthdayViewFooter.setVisibility(View.GONE);
            countdownViewFooter.setVisibility(View.GONE);
            dontForgetViewFooter.setVisibility(View.GONE);
            advViewFooter.setVisibility(View.VISIBLE);

        }
        // The 16dp side padding with clipToPadding off lets neighbouring pages show at the edges,
        // and the 12dp page margin keeps a gap between them; dp2px converts dp to pixels for this
        // screen.
        final int padding_16dp = FoloConstant.dp2px(this, 16);
        viewPager = findViewById(R.id.vp_card_details);
        viewPager.setClipToPadding(false);
        viewPager.setPageMargin(FoloConstant.dp2px(this, 12));
        viewPager.setPadding(padding_16dp, 0, padding_16dp, 0);
        adapter = new CardDetailViewPagerAdapter(getSupportFragmentManager(), this, color, cardsResultDataList, categoryCode, selectedDateStr, isProfile);
        viewPager.setAdapter(adapter);
        // Mirrors the caller's index because the list was reversed: with 5 cards and position 1,
        // the pager opens at 5 - (1 + 1) = 3, which holds the same card that sat at index 1 before
        // reversal.
        viewPager.setCurrentItem((cardsResultDataList.size() - (position + 1)));
        // The indicator is bound after the adapter is set, so it reads the loaded page count.
        mIndicator = findViewById(R.id.indicator);
        mIndicator.setViewPager(viewPager);
        mIndicator.notifyDataSetChanged();
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Only a launch from the alarm path, matched ignoring case, selects the card by id; every
        // other launch keeps the mirrored position.
        if (cameFrom.equalsIgnoreCase("alarmReceiver")) {
            FoloLog.d(TAG, "notificationRedirectDebug, CameFrom alarmReceiver");
            String cardId = intent.getStringExtra("cardId");
            FoloLog.d(TAG, "notificationRedirectDebug, cardId : " + cardId);

            // Without a matching card, the page chosen by the earlier setCurrentItem stays.
            position = viewPager.getCurrentItem();
            if (cardsResultDataList != null) {
                FoloLog.d(TAG, "notificationRedirectDebug, cardsResultDataList.size : " + cardsResultDataList.size());
                for (int i = 0; i < cardsResultDataList.size(); i++) {
                    String listCardId = cardsResultDataList.get(i).getId();

                    FoloLog.d(TAG, "notificationRedirectDebug, listCardId : " + listCardId);
                    // Ids are compared ignoring case and the loop stops at the first match, so
                    // with duplicate ids the earliest page in reversed order is shown.
                    if (cardId.equalsIgnoreCase(listCardId)) {
                        position = i;
                        break;
                    }
                }
            }

            FoloLog.d(TAG, "notificationRedirectDebug, position : " + position);
            // The loop above searched the list after it was reversed, so a match is a pager index
            // already and is used without mirroring. A match replaces the page chosen by the
            // earlier setCurrentItem.
            viewPager.setCurrentItem((position));
        } else {
            FoloLog.e(TAG, "notificationRedirectDebug, NOT CameFrom alarmReceiver");
        }
    }

    /**
     * Picks the query by category code, reverses the result in place, and both stores it in the
     * cardsResultDataList field and returns it. It reads the selectedDate and selectedDateStr
     * fields rather than parameters, so callers must update those first; the categoryCode
     * parameter shadows the field of the same name.
     */
    private List<GetCardsResultData> getCardsListData(String categoryCode, String categoryId) {
        if (categoryCode.equalsIgnoreCase(getString(R.string.countdown_category_code))) {
            cardsResultDataList = dbHelper.getCountdownCategoryData(selectedDate, categoryId);
        } else if (categoryCode.equalsIgnoreCase(getString(R.string.worth_seeing_category_code))
                || categoryCode.equalsIgnoreCase(getString(R.string.notes_category_code))) {
            // Worth-seeing and notes cards share one query keyed by the date string and category
            // id.
            cardsResultDataList = dbHelper.getCategoryData(selectedDateStr, categoryId);
        } else if (categoryCode.equalsIgnoreCase(getString(R.string.dont_forget_category_code))) {
            // Dont-forget shows the cards for the date followed by the undated ones, so after the
            // reversal the undated cards come first in the pager.
            cardsResultDataList = dbHelper.getCategoryData(selectedDateStr, categoryId);
            if (mDataList != null) {
                // Empties the previous undated list before it is replaced; its cards were already
                // copied into the earlier card list by addAll, so that copy keeps them.
                mDataList.clear();
            }
            mDataList = dbHelper.getDnfNoDateCategoryData(categoryId);
            cardsResultDataList.addAll(mDataList);
        }else if (categoryCode.equalsIgnoreCase(getString(R.string.birthday_category_code))) {
            cardsResultDataList = dbHelper.getBirthdayCategoryData(DateHelper.getDateAndMonth(selectedDateStr), categoryId);
        }else if(categoryCode.equalsIgnoreCase(getString(R.string.adv_category_code))) {
             cardsResultDataList =  dbHelper.getAdvCategoryData(selectedDate, categoryId);
        } else {
            // Timetable, classes and any other code end up here: cards are picked by the weekday
            // of selectedDate, turned into a string, rather than by the full date.
            cardsResultDataList = dbHelper.getWeeklyData("" + DateHelper.getDayOfWeek(selectedDate), categoryId);
        }
        // The reversal is what onCreate's setCurrentItem mirrors and what the alarm search relies
        // on; removing it would shift both.
        Collections.reverse(cardsResultDataList);
        return cardsResultDataList;
    }

    /**
     * Has the single View parameter that layout onClick handlers need; it ends the screen the same
     * way as back.
     */
    public void bottomCardsClicked(View v) {
        finishActivityWithData(selectedDateStr, categoryCode, categoryId);
    }

    /**
     * Runs before onCreate, so the locale chosen here applies to every string and layout the
     * screen loads. When the default language differs from the language_code resource, a locale
     * for that code becomes the default and wraps the context; otherwise the current default is
     * wrapped. Locale.setDefault changes the default for the whole process, not only this screen.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        if (!(Locale.getDefault().getLanguage().equalsIgnoreCase(newBase.getString(R.string.language_code)))) {
            Locale locale = new Locale(newBase.getString(R.string.language_code));
            Locale.setDefault(locale);
            super.attachBaseContext(ContextWrapper.wrap(newBase, locale));
        } else {
            FoloLog.e("CARD PAGER", "attachBaseContext else condition........ ");
            Locale locale = Locale.getDefault();
            super.attachBaseContext(ContextWrapper.wrap(newBase, locale));
        }
    }

    public void updateCards() {
        // Reloads with the current category, date and id, so the pager picks up database changes
        // made elsewhere; an empty result closes the screen.
        updateTimeTableData(categoryCode, selectedDateStr, categoryId);
    }

    /**
     * Returns the category, date and id to the caller and closes the screen; the result code tells
     * the caller which category was shown. The adv category and any unmatched code set no result
     * here, so the caller gets whatever result was set before, by default RESULT_CANCELED with no
     * data. Timetable's code 0 is the same value as RESULT_CANCELED; what sets it apart is the
     * data intent carrying the three extras.
     */
    private void finishActivityWithData(String convertedDate, String categoryCode, String categoryId) {
        FoloLog.d(TAG, "listUpdateDebug, finishActivityWithData, convertedDate : " + convertedDate);
        FoloLog.d(TAG, "listUpdateDebug, finishActivityWithData, categoryCode : " + categoryCode);

        Intent intent = new Intent();
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("date", convertedDate);
        intent.putExtra("categoryCode", categoryCode);
        if (categoryCode.equalsIgnoreCase(getString(R.string.timetable_category_code))) {
            setResult(0, intent);
        } else if (categoryCode.equalsIgnoreCase(getString(R.string.classes_category_code))) {
            setResult(585, intent);
        } else if (categoryCode.equalsIgnoreCase(getString(R.string.notes_category_code))) {
            setResult(1170, intent);
        } else if (categoryCode.equalsIgnoreCase(getString(R.string.countdown_category_code))) {
            setResult(2340, intent);
        } else if (categoryCode.equalsIgnoreCase(getString(R.string.birthday_category_code))) {
            setResult(2925, intent);
        } else if (categoryCode.equalsIgnoreCase(getString(R.string.dont_forget_category_code))) {
            setResult(3510, intent);
        }
        finish();
    }

    /**
     * Replaces the default back handling so the caller always receives the current category and
     * date, which may have changed after an edit.
     */
    @Override
    public void onBackPressed() {
        finishActivityWithData(selectedDateStr, categoryCode, categoryId);
    }

    /**
     * Opens the class edit screen for a timetable or classes card with the card's fields as
     * extras; the request code records which of the two it was, and any other category code starts
     * nothing.
     */
    public void moveToEditTimeTableActivity(String title, String time, String color, String categoryCode,
                                            String categoryId, String selectedDateStr,
                                            String cardIcon, String cardId, String text, String bgImage,
                                            int colorPosition) {
        FoloLog.e(TAG, "moveToEditTimeTableActivity, cardIcon : " + cardIcon);
        FoloLog.w(TAG, "textDebug, moveToEditTimeTableActivity, text : " + text);

        Intent intent = new Intent(this, ClassesEditCardActivity.class);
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
        intent.putExtra("colorPosition", colorPosition);

        if (categoryCode.equalsIgnoreCase(getString(R.string.timetable_category_code))) {
            startActivityForResult(intent, 55500);
        } else if (categoryCode.equalsIgnoreCase(getString(R.string.classes_category_code))) {
            startActivityForResult(intent, 55511);
        }
    }

    //Method to move to countdown edit activity
    public void moveToCountDownActivity(String title, String text, String timeSubString,
                                        String dateSubString, String color,
                                        String categoryCode, String categoryId, String selectedDateStr,
                                        String cardId, String scheduleDate, String expiryDate
            , String bgImage, String alarmStatus, int colorPosition) {
        // Countdown and dont-forget cards share this edit screen and are told apart by request
        // code; expiryDate travels under the selected_date key while the pager's date goes under
        // date, and any other category code starts nothing.
        FoloLog.d(TAG, "don'tForgetDebug, moveToCountDownActivity, scheduleDate : "+scheduleDate);
        FoloLog.d(TAG, "don'tForgetDebug, moveToCountDownActivity, expiryDate : "+expiryDate);
        Intent intent = new Intent(this, EditCountdownCardsActivity.class);
        intent.putExtra(sendTitle, title);
        intent.putExtra(sendText, text);
        intent.putExtra(sendTime, timeSubString);
        intent.putExtra(sendSelectedDate, expiryDate);
        intent.putExtra(sendColor, color);
        intent.putExtra(sendCategoryCode, categoryCode);
        intent.putExtra(sendCategoryId, categoryId);
        intent.putExtra(sendDate, selectedDateStr);
        intent.putExtra(sendCardId, cardId);
        intent.putExtra(sendScheduleDate, scheduleDate);
        intent.putExtra(sendCameFrom, "CardDetailsViewPagerActivity");
        intent.putExtra("bgImage", bgImage);
        intent.putExtra("alarmStatus", alarmStatus);
        intent.putExtra("colorPosition", colorPosition);
        if (categoryCode.equalsIgnoreCase(getString(R.string.countdown_category_code))) {
            startActivityForResult(intent, 55544);
        } else if (categoryCode.equalsIgnoreCase(getString(R.string.dont_forget_category_code))) {
            startActivityForResult(intent, 55566);
        }
    }

    //Method to move to notes edit activity
    public void moveToEditNotesActivity(String title, String text, String color, String categoryCode,
                                        String categoryId, String selectedDateStr,
                                        String cardId, String bgImage, int colorPosition) {
        // Notes cards use a single request code, with no category check.
        Intent intent = new Intent(this, EditNotesCardsActivity.class);
        intent.putExtra(sendTitle, title);
        intent.putExtra(sendText, text);
        intent.putExtra(sendColor, color);
        intent.putExtra(sendCategoryCode, categoryCode);
        intent.putExtra(sendCategoryId, categoryId);
        intent.putExtra(sendDate, selectedDateStr);
        intent.putExtra(sendCardId, cardId);
        intent.putExtra(sendCameFrom, "CardDetailsViewPagerActivity");
        intent.putExtra("bgImage", bgImage);
        intent.putExtra("colorPosition", colorPosition);
        startActivityForResult(intent, 55522);
    }

    /**
     * The birthday's own date travels under selected_date and the pager's date under date, the
     * same key split as the countdown intent.
     */
    public void moveToEditBirthdayCardActivity(String title, String date, String text, String color,
                                               String categoryCode, String categoryId, String selectedDateStr,
                                               String cardId, String imageUrl, String bgImage, int colorPosition) {
        Intent intent = new Intent(this, EditBirthdayCardActivity.class);
        intent.putExtra(sendTitle, title);
        intent.putExtra(sendSelectedDate, date);
        intent.putExtra(sendText, text);
        intent.putExtra(sendColor, color);
        intent.putExtra(sendCategoryCode, categoryCode);
        intent.putExtra(sendCategoryId, categoryId);
        intent.putExtra(sendDate, selectedDateStr);
        intent.putExtra(sendCardId, cardId);
        intent.putExtra(sendImageUrl, imageUrl);
        intent.putExtra(sendCameFrom, "CardDetailsViewPagerActivity");
        intent.putExtra("bgImage", bgImage);
        intent.putExtra("colorPosition", colorPosition);
        startActivityForResult(intent, 55555);
    }

    /**
     * Any successful edit, whatever the request code, reloads the pager from the category, date
     * and id the edit screen returns, so a card moved to another date or category makes the pager
     * show that list. An edit screen replying with RESULT_OK must supply a data intent, since its
     * extras are read directly. Any other result only resets isCardUpdated.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            String mCategoryCode = data.getStringExtra(getCategoryCodeAfterUpdate);
            String scheduleDate = data.getStringExtra(getScheduleDateAfterUpdate);
            String categoryId = data.getStringExtra("categoryId");
            //Below method to update card list
            updateTimeTableData(mCategoryCode, scheduleDate, categoryId);
        } else {
            isCardUpdated = false;
        }

    }

    /**
     * Overwrites the shared category, date and id fields before reloading, because
     * getCardsListData and any later result intent read them. A non-empty list is pushed into the
     * existing adapter and the pager is told to redraw; an empty one closes the screen through
     * finishActivityWithData, so the caller receives the new category and date.
     */
    public void updateTimeTableData(String mCategoryCode, String scheduleDate, String categoryId) {
        categoryCode = mCategoryCode;
        selectedDateStr = scheduleDate;
        this.categoryId = categoryId;
        FoloLog.e(TAG, "ggg updateTimeTableData() is calling......categoryCode is . " + categoryCode);
        FoloLog.e(TAG, "ggg updateTimeTableData() is calling......selectedDateStr is ." + selectedDateStr);
        // Re-parsed here because the countdown, adv and weekly queries use the Date, not the
        // string.
        selectedDate = DateHelper.convertStringIntoDates(selectedDateStr);
        cardsResultDataList = getCardsListData(categoryCode, categoryId);
        FoloLog.e(TAG, "ggg updateTimeTableData() is calling......  " + cardsResultDataList.size());
        if (cardsResultDataList != null && cardsResultDataList.size() > 0) {
            adapter.updateCardDetailPagerAdapter(getSupportFragmentManager(), this, color, cardsResultDataList, categoryCode, selectedDateStr);
            viewPager.getAdapter().notifyDataSetChanged();
        } else {
            finishActivityWithData(selectedDateStr, categoryCode, categoryId);
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        // overridePendingTransition(0, 0) turns off the transition animation for the screen switch
        // under way.
        overridePendingTransition(0, 0);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a screen view through the application object on every return to the foreground,
        // not only the first open.
        FoloApplication.getInstance().trackScreenView("CardDetailsViewPagerActivity");
    }
}
