/*
 * Shows the cards of one category for one date as swipeable pages, loading them from the local
 * database and handing the list to a pager adapter. onCreateView reads the date, category code,
 * category id, position and colour from the arguments, loads the list through getCategoryDataList,
 * and opens the pager at the page matching the given position. updateTimeTableData reloads the
 * same way for a new date or category. It then either refreshes the adapter or, when nothing is
 * found, asks the hosting DashboardActivity to update its own data, which is also what every
 * footer tap does. The fragment must be hosted by a DashboardActivity for those calls to work.
 */
package com.ixnedex.folo.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.ixnedex.folo.R;
import com.ixnedex.folo.activities.CardDetailsViewPagerActivity;
import com.ixnedex.folo.activities.DashboardActivity;
import com.ixnedex.folo.adapters.CardDetailViewPagerAdapter;
import com.ixnedex.folo.apiResponseClasses.GetCardsResultData;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.utils.CirclePageIndicator;
import com.ixnedex.folo.utils.DateHelper;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.Preference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CardDetailsPagerFragment extends Fragment implements View.OnClickListener {

    /**
     * Log tag, taken from the name of CardDetailsViewPagerActivity, so log lines carry that name.
     */
    private static final String TAG = CardDetailsViewPagerActivity.class.getSimpleName();
    LinearLayout advViewFooter, classesViewFooter, timeTableViewFooter, notesViewFooter, countdownViewFooter, birthdayViewFooter, dontForgetViewFooter;
    ViewPager viewPager;
    DbHelper dbHelper;
    Date selectedDate;
    String selectedDateStr = "";
    /**
     * Replaced rather than changed in place by each getCategoryDataList call, so a reloaded list
     * reaches the adapter only through updateCardDetailPagerAdapter.
     */
    List<GetCardsResultData> cardsResultDataList;
    /**
     * Holds the undated don't-forget cards that are appended to the dated ones.
     */
    List<GetCardsResultData> mDataList;
    CardDetailViewPagerAdapter adapter;
    String categoryCode = "";
    String categoryId = "";
    String color;

    int position = 0;
    /**
     * Keys into the arguments bundle; the category id is read with the literal key "categoryId"
     * instead.
     */
    private String dateKey = "selectedDateStr",
            categoryCodeKey = "categoryCode",
            colorKey = "color",
            positionKey = "position";
    CirclePageIndicator mIndicator;
    /**
     * Stays false within this class and is passed to the adapter unchanged.
     */
    private boolean isProfile = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        FoloLog.d(TAG, "fragmentCallingDebug, fragment onCreateView called.......");

        // The theme is set on the activity before inflating, so the layout below is built under
        // the accessibility or normal style.
        if (Preference.getBoolean("theme", getActivity())) {
            getActivity().setTheme(R.style.AccessibilityTheme);
        } else {
            getActivity().setTheme(R.style.AppTheme);
        }
        View view = inflater.inflate(R.layout.activity_card_detail_view_pager, container, false);

        // Assumes the fragment was created with an arguments bundle; without one, getArguments
        // returns null and this line throws.
        selectedDateStr = getArguments().getString(dateKey);
        categoryCode = getArguments().getString(categoryCodeKey);
        position = getArguments().getInt(positionKey);
        categoryId = getArguments().getString("categoryId");


        // Under the accessibility theme the colour passed in the arguments is ignored and black is
        // used.
        if (Preference.getBoolean("theme", getContext())) {
            color = "#000000";
        } else {
            color = getArguments().getString(colorKey);
        }
        timeTableViewFooter = view.findViewById(R.id.time_table_footer);
        classesViewFooter = view.findViewById(R.id.classes_footer);
        notesViewFooter = view.findViewById(R.id.notes_footer);
        countdownViewFooter = view.findViewById(R.id.countdown_footer);
        birthdayViewFooter = view.findViewById(R.id.birthday_footer);
        dontForgetViewFooter = view.findViewById(R.id.dont_forget_footer);
        advViewFooter = view.findViewById(R.id.adv_footer);

        mDataList = new ArrayList<>();

        timeTableViewFooter.setOnClickListener(this);
        classesViewFooter.setOnClickListener(this);
        notesViewFooter.setOnClickListener(this);
        countdownViewFooter.setOnClickListener(this);
        birthdayViewFooter.setOnClickListener(this);
        dontForgetViewFooter.setOnClickListener(this);
        advViewFooter.setOnClickListener(this);

        // The parsed Date is used by the countdown, ad and weekly queries; the other queries use
        // the string.
        selectedDate = DateHelper.convertStringIntoDates(selectedDateStr);

        dbHelper = new DbHelper(getContext());
        cardsResultDataList = new ArrayList<>();

        // Must run after dbHelper and selectedDate are set, because the queries read both.
        getCategoryDataList(categoryId);

        // 16dp side padding with clipToPadding off lets neighbouring pages show at the edges, with
        // 12dp between pages.
        int padding = FoloConstant.dp2px(getContext(), 16);

        viewPager = view.findViewById(R.id.vp_card_details);
        viewPager.setClipToPadding(false);
        viewPager.setPageMargin(FoloConstant.dp2px(getContext(), 12));
        viewPager.setPadding(padding, 0, padding, 0);

        adapter = new CardDetailViewPagerAdapter(getChildFragmentManager(), getContext(), color, cardsResultDataList, categoryCode, selectedDateStr, isProfile);
        viewPager.setAdapter(adapter);
        // The list is reversed, so position counts from the end. For example, with 5 cards and
        // position 0, the pager opens at item 4.
        viewPager.setCurrentItem(cardsResultDataList.size() - (position + 1));

        mIndicator = view.findViewById(R.id.indicator);
        mIndicator.setViewPager(viewPager);
        mIndicator.notifyDataSetChanged();

        // The indicator is attached after the adapter is set so it can read the page count, then
        // fades in.
        fadeInAndShowView(mIndicator);

        return view;
    }

    /**
     * Picks the query by comparing the category code, ignoring case, against string resources. Any
     * code that matches none of them falls through to weekly data for the day of week of
     * selectedDate. The resulting list is then reversed in place.
     */
    private void getCategoryDataList(String categoryId) {
        if (categoryCode.equalsIgnoreCase(getString(R.string.countdown_category_code))) {
            cardsResultDataList = dbHelper.getCountdownCategoryData(selectedDate, categoryId);
        } else if (categoryCode.equalsIgnoreCase(getString(R.string.worth_seeing_category_code)) || categoryCode.equalsIgnoreCase(getString(R.string.notes_category_code))) {
            cardsResultDataList = dbHelper.getCategoryData(selectedDateStr, categoryId);
        } else if (categoryCode.equalsIgnoreCase(getString(R.string.dont_forget_category_code))) {
            cardsResultDataList = dbHelper.getCategoryData(selectedDateStr, categoryId);
            // The undated don't-forget cards are appended after the dated ones, so after the
            // reverse below they come first.
            if (mDataList != null) {
                mDataList.clear();
            }
            mDataList = dbHelper.getDnfNoDateCategoryData(categoryId);
            cardsResultDataList.addAll(mDataList);
        } else if (categoryCode.equalsIgnoreCase(getString(R.string.birthday_category_code))) {
            cardsResultDataList = dbHelper.getBirthdayCategoryData(DateHelper.getDateAndMonth(selectedDateStr), categoryId);
        } else if (categoryCode.equalsIgnoreCase(getString(R.string.adv_category_code))) {
            cardsResultDataList = dbHelper.getAdvCategoryData(selectedDate, categoryId);
        } else {
            // The day-of-week number is turned into a string by concatenating it with an empty
            // string.
            cardsResultDataList = dbHelper.getWeeklyData(DateHelper.getDayOfWeek(selectedDate) + "", categoryId);
        }

        Collections.reverse(cardsResultDataList);
    }

    /**
     * Reloads with the current code, date and id, using the same path as a change of date or
     * category.
     */
    public void updateCards(){
        FoloLog.e(TAG,"ggg updateCards() is calling.......");
        updateTimeTableData(categoryCode,selectedDateStr,categoryId);
    }

    /**
     * this method sends the selected date and category to the dashboard activity
     *
     * @param convertedDate send selected date
     * @param categoryCode  send category is in which user selected a card.
     */
    private void finishActivityWithData(String convertedDate, String categoryCode, String categoryId) {
        FoloLog.d(TAG, "listUpdateDebug, finishActivityWithData, convertedDate : " + convertedDate);
        FoloLog.d(TAG, "listUpdateDebug, finishActivityWithData, categoryCode : " + categoryCode);
        ((DashboardActivity) getContext()).updateChildAdapterData(categoryCode, convertedDate, categoryId);
    }
    /**
     * The fields are overwritten first because getCategoryDataList and finishActivityWithData read
     * them. When cards are found, the existing adapter gets the new list and the pager is redrawn.
     * When none are found, the dashboard is asked to update and the pager keeps its old pages.
     */
    public void updateTimeTableData(String mCategoryCode, String scheduleDate, String categoryId) {
        categoryCode = mCategoryCode;
        this.categoryId = categoryId;
        selectedDateStr = scheduleDate;
        FoloLog.e(TAG,"ggg updateTimeTableData() is calling......categoryCode is . " +categoryCode);
        FoloLog.e(TAG,"ggg updateTimeTableData() is calling......selectedDateStr is ." +selectedDateStr);
        // selectedDate must be parsed again here because several of the queries read the Date
        // rather than the string.
        selectedDate = DateHelper.convertStringIntoDates(selectedDateStr);
        getCategoryDataList(categoryId);
        FoloLog.e(TAG,"ggg updateTimeTableData() is calling......cardsResultDataList.size() : " +cardsResultDataList.size());

        if (cardsResultDataList != null && cardsResultDataList.size() > 0) {
            adapter.updateCardDetailPagerAdapter(getChildFragmentManager(), getContext(), color, cardsResultDataList, categoryCode, selectedDateStr);
            viewPager.getAdapter().notifyDataSetChanged();

        } else {
            finishActivityWithData(selectedDateStr, categoryCode, categoryId);
        }
    }

    /**
     * Same dashboard update as the private overload, using the fields as they currently stand.
     */
    public void finishActivityWithData() {
        ((DashboardActivity) getContext()).updateChildAdapterData(categoryCode, selectedDateStr, categoryId);

    }


    /**
     * All seven footers behave the same way: they hand the current date and category back to the
     * dashboard.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.time_table_footer:
            case R.id.classes_footer:
            case R.id.notes_footer:
            case R.id.countdown_footer:
            case R.id.birthday_footer:
            case R.id.dont_forget_footer:
            case R.id.adv_footer:
                finishActivityWithData(selectedDateStr, categoryCode, categoryId);
                break;
        }
    }

    /**
     * Fades the view from fully transparent to opaque over 300 ms, accelerating. The view is made
     * visible only when the animation starts.
     */
    private void fadeInAndShowView(final View view) {
        Animation fadeIn = new AlphaAnimation(0, 1);  // AlphaAnimation (start alpha, end alpha)
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setDuration(300);

        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        view.startAnimation(fadeIn);
    }

    /**
     * Fetches the fragment of the current page from the adapter's registry and casts it to
     * CardDetailFragment. That page must already be created and registered and be of that type;
     * otherwise the call fails.
     */
    public void updateLayout(String cardId) {
        CardDetailFragment currentFragment = (CardDetailFragment) adapter.getRegisteredFragment(viewPager.getCurrentItem());
        currentFragment.updateCardData(cardId);
    }
}
