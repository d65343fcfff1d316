/*
 * Shows one dashboard page for a single date: a stack of categories (mStackView) and, when a
 * category is opened, a child layer holding either a stack of that category's cards
 * (cardListStackView) or an empty placeholder with an add button. The page date is worked out from
 * the pager position as an offset of 14 minus the position days from the current date. The
 * category list comes from DbHelper queries and goes to DashboardStackAdapter. Opening a category
 * runs setLayout, which fetches cards through getCardsDataList and slides the child layer in with
 * showView or showEmptyView; removeCardLayout slides it out and, 350 ms later, hides the views and
 * clears openCategoryData. Several fields carry state between calls: finalScrollHeight links the
 * show and hide animations, openCategoryData links setLayout to updateLayout and the add button,
 * and child, oldY and newY link hideOpenCategoryAnimation to showOpenCategory.
 */
package com.ixnedex.folo.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnedex.folo.R;
import com.ixnedex.folo.activities.DashboardActivity;
import com.ixnedex.folo.activities.EditBirthdayCardActivity;
import com.ixnedex.folo.activities.EditCountdownCardsActivity;
import com.ixnedex.folo.activities.EditNotesCardsActivity;
import com.ixnedex.folo.activities.EditTimeTableCardsActivity;
import com.ixnedex.folo.adapters.DashboardStackAdapter;
import com.ixnedex.folo.adapters.FragmentCardListStackAdapter;
import com.ixnedex.folo.apiResponseClasses.CategoryResultData;
import com.ixnedex.folo.apiResponseClasses.GetCardsResultData;
import com.ixnedex.folo.application.FoloApplication;
import com.ixnedex.folo.cardstack.AllMoveDownAnimatorAdapter;
import com.ixnedex.folo.childCardStack.AllSpreadAnimatorAdapter;
import com.ixnedex.folo.childCardStack.CardStackView;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.utils.ContextWrapper;
import com.ixnedex.folo.utils.DateHelper;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.Preference;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DashboardFragment extends Fragment  {
    private static String TAG = "DashboardFragment";
    /**
     * Pager page index; position 14 gives a day difference of zero, and every other page is
     * treated as not the current day.
     */
    int position = 0;
    Context context;
    DbHelper dbHelper;
    DashboardActivity dashboardActivity;
    public com.ixnedex.folo.cardstack.CardStackView mStackView;

    public TextView dayTV;
    public TextView dateTV;
    public TextView previousDayTV;
    DashboardStackAdapter mStackAdapter = null;
    public View dummy;
    public View emptyDummy;
    FrameLayout dashboard_item_fl;
    /**
     * oldY, newY and child are written by hideOpenCategoryAnimation and read later by
     * showOpenCategory to move the selected category back.
     */
    private float oldY;
    private float newY;
    private View child;
    public LinearLayout cardChildLayout;
    /**
     * Recomputed from position and the current date in onCreateView, updateData and updateLayout,
     * so a page that refreshes after the date changes moves to the new day.
     */
    private Date selectedDate;
    List<GetCardsResultData> cardsResultDataList;
    FragmentCardListStackAdapter dashboardCardChildListAdapter;
    List<GetCardsResultData> mDataList;
    private TextView invisibleDateTV;
    LinearLayout headerLayout;
    LinearLayout emptyChildlayout;
    public CardStackView cardListStackView;
    private TextView backToCurrentTV;
    String lightColor;
    private String categoryCode;
    private LinearLayout parentView;
    /**
     * Set by showView or showEmptyView and read afterwards by hideView, hideEmptyView, the posted
     * runnable in showView and the delayed reset in removeCardLayout, so a show call has to come
     * before the matching hide for the offsets to match.
     */
    private int finalScrollHeight;
    LinearLayout emptyChildParent;
    LinearLayout progressBarLayout;
    ImageView emptyCardIV;
    TextView emptyCardTV;
    GradientDrawable emptyCardShape;
    TextView addCardTV;
    ImageView addCardIV;
    /**
     * Raw pixel height of the whole display; a value below 1150 selects the small layout and 50 dp
     * per category step instead of 80 dp.
     */
    int mScreenHeight = 0;
    LinearLayout cardListLayout;
    /**
     * Category whose card layer is open; set in setLayout and set to null by the delayed task in
     * removeCardLayout.
     */
    CategoryResultData openCategoryData = null;
    View footerView;
    /**
     * Refilled in place on each refresh, in this order: surprise cards, celebrity birthdays,
     * standard categories, then user categories.
     */
    List<CategoryResultData> categoryDataList;
    String selectedDateStr;

    public DashboardFragment(){
    }

    /**
     * Position is set here before the fragment is attached, and kept in the arguments so that a
     * fragment the system recreates gets it back in onCreateView.
     */
    public static Fragment newInstance(int position) {
        FoloLog.w(TAG , "performanceDebug, Fragment newInstance called........... " + position);
        DashboardFragment f = new DashboardFragment();
        f.position = position;
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }

    /**
     * The context field keeps the host activity as passed in, because the reassignment below
     * changes only the parameter. Hosting this fragment in anything other than DashboardActivity
     * makes the cast throw ClassCastException. When the default language differs from
     * R.string.language_code, the process-wide default locale is changed to that language before
     * wrapping.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.dashboardActivity = (DashboardActivity) context;

        if (!Locale.getDefault().getLanguage().equalsIgnoreCase(context.getString(R.string.language_code))) {
            Locale locale = new Locale(context.getString(R.string.language_code));
            Locale.setDefault(locale);
            context = ContextWrapper.wrap(context, locale);
            super.onAttach(context);

        } else {
            Locale locale = Locale.getDefault();
            context = ContextWrapper.wrap(context, locale);
            super.onAttach(context);
        }
    }
    /**
     * Formats selectedDate with DateHelper; used by callers that need this page's date as a
     * string.
     */
    public String currentFragmentDate(){
        return DateHelper.getCurrentDateString(selectedDate);
    }
    /**
     * Views are bound and hidden, the page date is computed, and the category stack is set up and
     * filled. The child card layer stays hidden until setLayout or updateLayout opens it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = null;
        // Reads the position from the arguments rather than the field, because a fragment the
        // system recreates runs only the empty constructor; this needs the arguments that
        // newInstance sets.
        position = getArguments().getInt("position");

        // Resources.getSystem gives the full display metrics no matter which context is attached.
        // For example, a 1080-pixel-tall display gets fragment_dashboard_small and a 1920-pixel
        // display gets fragment_dashboard.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
         mScreenHeight = dm.heightPixels;
        FoloLog.d(TAG , "DashDateDebug, onCreateView calling mScreenHeight : " + mScreenHeight);
        if (mScreenHeight < 1150){
            root = inflater.inflate(R.layout.fragment_dashboard_small, container, false);
        }else {
            root = inflater.inflate(R.layout.fragment_dashboard, container, false);
        }

        FoloConstant.setDefaultLanguage(context);

        categoryDataList = new ArrayList<>();
        mStackView = root.findViewById(R.id.fragment_dashboard_stackview_main);
        dayTV = root.findViewById(R.id.fragment_dashboard_day_tv);
        previousDayTV = root.findViewById(R.id.fragment_dashboard_previous_day_tv);
        dateTV = root.findViewById(R.id.fragment_dashboard_date_tv);
        invisibleDateTV = root.findViewById(R.id.fragment_dashboard_date_invisible_tv);
        headerLayout = root.findViewById(R.id.header_fragment_dashboard);
        emptyDummy = root.findViewById(R.id.fragment_dashboard_empty_dummy);
        cardChildLayout = root.findViewById(R.id.fragment_dashboard_card_child_layout);
        emptyChildlayout = root.findViewById(R.id.fragment_dashboard_empty_card_layout);
        cardListStackView = root.findViewById(R.id.fragment_dashboard_card_stackview);
        emptyCardIV = root.findViewById(R.id.fragment_dashboard_iv_empty_card);
        emptyCardTV = root.findViewById(R.id.fragment_dashboard_tv_empty_card);
        addCardTV = root.findViewById(R.id.fragment_dashboard_tv_add_card);
        addCardIV = root.findViewById(R.id.fragment_dashboard_iv_add_card);

        dashboard_item_fl = root.findViewById(R.id.fragment_dashboard_item_fl);
        dummy = root.findViewById(R.id.fragment_dashboard_dummy);
        progressBarLayout = root.findViewById(R.id.fragment_dashboard_progress_bar_layout);
        cardListLayout = root.findViewById(R.id.card_list_layout);
        backToCurrentTV = root.findViewById(R.id.fragment_dashboard_back_to_current_tv);
        emptyChildParent = root.findViewById(R.id.fragment_dashboard_child_parent);
        parentView = root.findViewById(R.id.fragment_dashboard_parent_view) ;

        mDataList = new ArrayList<>();

        // All child-layer views start hidden; only setLayout, updateLayout and setEmptyLayout show
        // them again.
        progressBarLayout.setVisibility(View.GONE);
        dummy.setVisibility(View.GONE);
        emptyChildlayout.setVisibility(View.GONE);
        cardListStackView.setVisibility(View.GONE);
        cardListLayout.setVisibility(View.GONE);
        emptyChildParent.setVisibility(View.GONE);
        cardChildLayout.setBackgroundColor(ContextCompat.getColor(dashboardActivity, R.color.color_transparent));

        dbHelper =new DbHelper(dashboardActivity);
        String direction = Preference.getString("swipeDirection", dashboardActivity);
        FoloLog.e(TAG , "DashDateDebug, position is : " + position);

        // For example, position 14 gives diff 0 and position 10 gives diff 4, which is passed as
        // the day offset from the current date.
        int diff = 14 - position;
        selectedDate = DateHelper.getDateWithDiffOfDays(diff, DateHelper.getCurrentDate());
        FoloLog.d(TAG , "DashDateDebug, fragment, selectedDate : " + selectedDate);
        // With no stored swipe direction, the "dashboardFragment" flag is saved and every page
        // except 14 gets setDayColorToDefault, which shows the back-to-today link; both inner
        // branches run the same call.
        if (direction.isEmpty()) {
            new Preference(dashboardActivity).saveBoolean("dashboardFragment", true);
            int defaultPosition = 14;
                if (position != defaultPosition) {
                    if (position == defaultPosition - 1) {
                        setDayColorToDefault();
                    } else {
                        setDayColorToDefault();
                    }
                }
            }
        else if (direction.equalsIgnoreCase(getString(R.string.right))) {
            updateDates(DateHelper.getPreviousDate(selectedDate));
        }
        else if (direction.equalsIgnoreCase(getString(R.string.left))) {
            updateDates(DateHelper.getNextDate(selectedDate));
        }

        mStackView.ALLOW_CLICK = true;
        mStackView.setLongClickable(true);
        mStackView.setItemLongClickListenr(new com.ixnedex.folo.cardstack.CardStackView.OnItemLongClickListener() {
            @Override
            public void onItemLongClick() {
                FoloLog.e(TAG, "mStackView.setItemLongClickListenr...........calling............");
                // A long press on a category opens the edit-categories overlay with this page's header.
                dashboardActivity.callEditCategories(dayTV.getText().toString(), previousDayTV.getText().toString(), dateTV.getText().toString(), dayTV.getCurrentTextColor());
            }
        });
        // The adapter gets this fragment and its position along with the page date so it can call
        // back into methods such as setLayout and removeCardLayout.
        mStackAdapter = new DashboardStackAdapter(context, mStackView, dashboardActivity,selectedDate,this,position);
        mStackView.ALLOW_CLICK = true;
        mStackView.setOverlapGaps(40);
        mStackView.setNumBottomShow(7);
        mStackView.setAdapter(mStackAdapter);
        mStackView.setAnimatorAdapter(new AllMoveDownAnimatorAdapter(mStackView, context));

        // Passing 0 delays the adapter's data push by 100 ms (see updateCategoryData); the
        // category list is set on the adapter right away.
        updateCategoryData(0);
        previousDayTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the previous-day label moves the activity's pager to the next page.
                dashboardActivity.callNextPage();
            }
        });

        // The try covers only registering the listener; a failure is printed and the view is still
        // returned.
        try {
                if (backToCurrentTV != null) {
                    backToCurrentTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Moves the activity's pager to the page for the current moment,
                            // tagged as coming from the fragment.
                            if (context instanceof DashboardActivity) {
                                ((DashboardActivity) context).setPageToSelectedDate(new Date(), "fragment");
                            }
                        }
                    });
                }
           }catch (Exception e){
            e.printStackTrace();
        }
        return root;
    }

    /**
     * Rebuilds the category list for selectedDate from the database and gives it to the adapter.
     * The open-card groups are only added when at least one active standard category exists. For
     * example, with 0 standard and 2 user categories, the list holds just the 2 user categories. A
     * val above 0 pushes the data at once; 0 or less posts it 100 ms later.
     */
    public void updateCategoryData(final int val){
        List<CategoryResultData>  celebBirthdayList = new ArrayList<>();
        List<CategoryResultData> standardCategoryList = new ArrayList<>();
        List<CategoryResultData> openCardList = new ArrayList<>();

        FoloLog.w(TAG , "performanceDebug, updateCategoryData called........... val: " + val);
        if(categoryDataList != null ) {
            categoryDataList.clear();
        }
        celebBirthdayList.clear();
        standardCategoryList.clear();
        // The open-card queries run only when the date string is non-null; otherwise those two
        // groups stay as empty lists.
        String mSelectedDate = DateHelper.getCurrentDateString(selectedDate);
        standardCategoryList = dbHelper.getActiveStandardCategories(false);
        List<CategoryResultData> userCategoryList = dbHelper.getAllUserCategories(mSelectedDate);

        if (mSelectedDate != null) {
            celebBirthdayList = dbHelper.getOpenCardCategoryData(mSelectedDate, context.getString(R.string.celeb_birthday_category_code));
            openCardList = dbHelper.getOpenCardCategoryData(mSelectedDate, context.getString(R.string.surprise_cards_category_code));
        }

        if (standardCategoryList.size() > 0 ) {
            categoryDataList.addAll(openCardList);
            categoryDataList.addAll(celebBirthdayList);
            categoryDataList.addAll(standardCategoryList);

        }

        if (userCategoryList.size() > 0) {
            categoryDataList.addAll(userCategoryList);
        }


        FoloLog.d(TAG , "celebBdayDebug, (updateCategoryData...2222) categoryDataList.size : " + categoryDataList.size());
        if(categoryDataList != null){
            mStackAdapter.updateCategoryList(categoryDataList);
            if (val > 0) {
                FoloLog.e(TAG, "updateCategoryData  if condition...........");
                mStackAdapter.updateData(categoryDataList);
            }else {
                // A Handler built here posts to the calling thread's looper. The runnable reads
                // categoryDataList when it runs, so a refresh within the 100 ms decides what is
                // pushed.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mStackAdapter.updateData(categoryDataList);
                    }
                }, 100);
            }
        }
    }


    /**
     * The pager can call this before onCreateView, so selectedDate is filled from position only
     * when still null and is never overwritten here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser ) {
          FoloLog.e(TAG, "setUserVisibleHint selectedDate is : " + selectedDate);
            if (selectedDate == null) {
                int diff = 14 - position;
                selectedDate = DateHelper.getDateWithDiffOfDays(diff, DateHelper.getCurrentDate());
            }
          }
       }

    /**
     * Back first collapses an expanded category card; only when none is expanded is the close
     * event tracked and the activity finished.
     */
    public void onBackPress( ) {
        if (mStackView.isExpending()) {
            FoloLog.w(TAG , "stackIssue, closeFragment.... Dashboard Fragment ");
            mStackView.collapseSelectedCard();
        } else {
            FoloApplication.getInstance().trackEvent("Dashboard", "ApplicationClosedEvent",  "ApplicationClosed");
            dashboardActivity.finish();
        }
    }


    /**
     * Deselects any expanded card in the child stack, then moves the opened category back to its
     * place through showOpenCategory.
     */
    public void closeChildCards() {
        FoloLog.d(TAG , "1p1p1 closeChildCards() cardListStackView.isExpending() is : " + cardListStackView.isExpending());
         if (cardListStackView.isExpending()) {
          cardListStackView.clearSelectPosition();
       }
       showOpenCategory();
    }


    /**
     * Full refresh of the page: the date is recomputed, the category list is rebuilt in the same
     * order as updateCategoryData, the main stack's selection is cleared, the card layer is closed
     * and the adapter is updated at once with no delay. Header text colours then follow the
     * "theme" preference.
     */
    public void updateData() {
        FoloLog.d(TAG, "updateData(), position is :  " + position);
        int diff = 14 - position;
        selectedDate = DateHelper.getDateWithDiffOfDays(diff, DateHelper.getCurrentDate());
        // A local DbHelper is used for these queries instead of the field.
        DbHelper dbHelper = new DbHelper(dashboardActivity);

        List<CategoryResultData> celebBirthdayList = new ArrayList<>();
        List<CategoryResultData> openCardList = new ArrayList<>();
        if(categoryDataList != null ) {
            categoryDataList.clear();
        }

        String mSelectedDate = DateHelper.getCurrentDateString(selectedDate);
        List<CategoryResultData> standardCategoryList = dbHelper.getActiveStandardCategories(false);
        List<CategoryResultData> userCategoryList = dbHelper.getAllUserCategories(mSelectedDate);

        if (mSelectedDate != null) {
            celebBirthdayList = dbHelper.getOpenCardCategoryData(mSelectedDate, context.getString(R.string.celeb_birthday_category_code));
            openCardList = dbHelper.getOpenCardCategoryData(mSelectedDate, context.getString(R.string.surprise_cards_category_code));

        }

        if (standardCategoryList.size() > 0 ) {
            categoryDataList.addAll(openCardList);
            categoryDataList.addAll(celebBirthdayList);
            categoryDataList.addAll(standardCategoryList);

        }
        if (userCategoryList.size() > 0) {
            categoryDataList.addAll(userCategoryList);
        }
        FoloLog.d(TAG , "celebBdayDebug, (updateData...1111) categoryDataList.size : " + categoryDataList.size());

        if(categoryDataList != null){
            mStackAdapter.updateCategoryList(categoryDataList);
            // Selection -1 means no category is expanded; removeCardLayout(false) closes the child
            // layer without raising the category stack's elevation.
            mStackView.setSelectPosition(-1);
            removeCardLayout(false);
            mStackAdapter.updateData(categoryDataList);
            mStackAdapter.notifyDataSetChanged();
        }

        // With the "theme" preference on, all header labels turn black; otherwise they get the
        // light text colours, and dayTV is left as it is.
        if (Preference.getBoolean("theme", dashboardActivity)) {
            previousDayTV.setTextColor(ContextCompat.getColor(context, R.color.color_black));
            dateTV.setTextColor(ContextCompat.getColor(context, R.color.color_black));
             dayTV.setTextColor(ContextCompat.getColor(context, R.color.color_black));
            backToCurrentTV.setTextColor(ContextCompat.getColor(context, R.color.color_black));
        } else {
            previousDayTV.setTextColor(ContextCompat.getColor(context, R.color.light_text_color));
            dateTV.setTextColor(ContextCompat.getColor(context, R.color.text_color));
            backToCurrentTV.setTextColor(ContextCompat.getColor(context, R.color.text_color));
        }
        // Only page 14 keeps its day colour; every other page gets the default colour and the
        // back-to-today link.
        if (position != 14)
            setDayColorToDefault();
    }

    public void updateDates(Date date) {
    }

    /**
     * enable or disable card stackview(mStackView) elevation  based on set value(true/false)
     *
     * @param set enable or disable elevation of card stackview based on set value (true/false)
     */
    public void setElevation(boolean set) {
        // Raises the category stack only when asked and it is below elevation 1. Any other case,
        // including set true with elevation already 2, puts the stack at 0 and the child layer at
        // 2.
        if (set && mStackView.getElevation() < 1) {
            mStackView.setElevation(2);
            cardChildLayout.setElevation(0);
        } else {
            mStackView.setElevation(0);
            cardChildLayout.setElevation(2);
        }
    }
    /**
     * Method to set card child stackview (cardListStackView) layout visibility to VISIBLE and setting the category color to DummyView
     *
     * @param categoryResultData category resultData object
     */
    public void setLayout(CategoryResultData categoryResultData, int selectedCardPosition, String trace) {
        Activity activity = getActivity();
        // Returns early when the fragment is detached, because the steps below need resources and
        // the activity.
        if (!isAdded() || activity == null) return;
        openCategoryData = categoryResultData;
            // Color.parseColor throws IllegalArgumentException unless the colour is in #RRGGBB or
            // #AARRGGBB form.
            int dummyViewColor = Color.parseColor(categoryResultData.getBackgroundColor());

            if (Preference.getBoolean("theme", context)) {
                LayerDrawable shape = (LayerDrawable) ContextCompat.getDrawable(dashboardActivity, R.drawable.card_accessibility_shadow);
                // lightColor holds hex digits without '#', so prefixing "#E6" below adds an alpha
                // of 0xE6 (230 of 255).
                lightColor = "000000";
                GradientDrawable gradientDrawable = (GradientDrawable) shape.findDrawableByLayerId(R.id.your_shape);
                gradientDrawable.setColor(ContextCompat.getColor(context, R.color.color_black));

            } else {
                LayerDrawable shape = (LayerDrawable) ContextCompat.getDrawable(dashboardActivity, R.drawable.card_shadow);
                // Drops the leading '#'. For example, "#3366FF" becomes "3366FF" and later
                // "#E63366FF"; this needs a six-digit colour so the result stays at eight digits.
                lightColor = categoryResultData.getBackgroundColor().
                        substring(1, categoryResultData.getBackgroundColor().length());
                GradientDrawable gradientDrawable = (GradientDrawable) shape.findDrawableByLayerId(R.id.your_shape);
                gradientDrawable.setColor(dummyViewColor);
            }
            emptyCardShape = (GradientDrawable) emptyChildlayout.getBackground();
            // The empty-card and progress backgrounds are cast to GradientDrawable, so their
            // layouts need shape drawables as backgrounds.
            emptyCardShape.setColor(Color.parseColor("#E6" + lightColor));
            GradientDrawable progressLayoutShape = (GradientDrawable) progressBarLayout.getBackground();
            progressLayoutShape.setColor(Color.parseColor("#E6" + lightColor));

           // The attach state is checked again before the database work and view updates that
           // follow.
           String selectedDateStr = DateHelper.getCurrentDateString(selectedDate);
           Activity activity1 = getActivity();
           if (!isAdded() || activity1 == null) return;
           cardsResultDataList = new ArrayList<>();
           String categoryCode = categoryResultData.getCategoryCode();
           String categoryId = categoryResultData.getCategoryId();

           cardsResultDataList = getCardsDataList(categoryCode, categoryId, selectedDateStr);
           // With no cards, the child layer is 151 dp shorter than dashboard_item_fl; with cards
           // it takes the full height. That height is 0 until dashboard_item_fl has been laid out.
           int reducedHeight = mStackView.dp2px(151);
           if (cardsResultDataList.size() > 0) {
                reducedHeight = 0;
             }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dashboard_item_fl.getHeight() - reducedHeight);
            layoutParams.setMargins(0, 0, 0, 0);
            cardChildLayout.setLayoutParams(layoutParams);
            cardChildLayout.setPadding(0, 0, 0, 0);
            cardChildLayout.setBackgroundColor(ContextCompat.getColor(dashboardActivity, R.color.color_transparent));
            // Keeps the category stack above the child layer inside the shared frame.
            mStackView.bringToFront();
            if (Preference.getBoolean("theme", context)) {
                emptyDummy.setBackground(context.getDrawable(R.drawable.card_accessibility_shadow));
                dummy.setBackground(context.getDrawable(R.drawable.card_accessibility_shadow));
            } else {
                emptyDummy.setBackground(context.getDrawable(R.drawable.card_shadow));
                dummy.setBackground(context.getDrawable(R.drawable.card_shadow));
            }
            if (cardsResultDataList.size() > 0) {
                // The offset uses one more than the card's index. For example, index 2 calls
                // showView(3), a start of 240 dp on a normal screen.
                showView(selectedCardPosition + 1);
                cardListStackView.ALLOW_CLICK = true;
                dashboardCardChildListAdapter = new FragmentCardListStackAdapter(context, cardListStackView, dashboardActivity, categoryResultData, cardsResultDataList, selectedDateStr, position);
                // A new card stack starts with no card expanded.
                cardListStackView.setSelectPosition(-1);
                cardListStackView.setNumBottomShow(7);
                cardListStackView.setAdapter(dashboardCardChildListAdapter);
                cardListStackView.setChildAnimatorAdapter(new AllSpreadAnimatorAdapter(cardListStackView, context));
                dashboardCardChildListAdapter.updateData(cardsResultDataList);

                cardChildLayout.setVisibility(View.VISIBLE);
                cardListLayout.setVisibility(View.VISIBLE);
                emptyChildlayout.setVisibility(View.GONE);
                emptyChildParent.setVisibility(View.GONE);
                progressBarLayout.setVisibility(View.GONE);
                dummy.setVisibility(View.VISIBLE);
                dummy.setPadding(0, 0, 0, 0);
                cardListStackView.setVisibility(View.VISIBLE);

            } else {
                showEmptyView(selectedCardPosition + 1);
                cardChildLayout.setVisibility(View.VISIBLE);
                // When no cards are found, a progress layer is shown instead of the placeholder
                // only while the "categoryApiCalled" flag is set and the page date lies strictly
                // between the stored start and end dates; a date equal to either bound gets the
                // placeholder.
                boolean cardApiCalling = Preference.getBoolean("categoryApiCalled", dashboardActivity);
                String startDateFromApi = Preference.getString("cardApiStartDate", dashboardActivity);
                String endDateFromApi = Preference.getString("cardApiEndDate", dashboardActivity);
                Date startDate = DateHelper.convertStringIntoDates(startDateFromApi);
                Date endDate = DateHelper.convertStringIntoDates(endDateFromApi);
                if (cardApiCalling && (selectedDate.after(startDate) && selectedDate.before(endDate))) {
                    progressBarLayout.setVisibility(View.VISIBLE);
                    emptyChildlayout.setVisibility(View.GONE);
                    emptyChildParent.setVisibility(View.GONE);
                    cardListStackView.setVisibility(View.GONE);
                    cardListLayout.setVisibility(View.GONE);
                } else {
                    setEmptyLayout(selectedDateStr, categoryCode);
                }
            }

        // categoryCode here is the local taken from categoryResultData, not the field. An opened
        // birthday category turns off the profile view in the birthday holder.
        if (categoryCode.equalsIgnoreCase(getString(R.string.birthday_category_code))) {
            if (mStackAdapter != null && mStackAdapter.dashboardBirthdayViewHolder != null) {
                mStackAdapter.dashboardBirthdayViewHolder.shouldShowProfileView(false);
            }
        }
    }

      /**
       * Refreshes the open category's card layer in place, with no entry animation. It sets the
       * categoryCode field and recomputes the page date. With cards, the list jumps straight to
       * its resting offset of -134 dp; without cards, the placeholder is built from the date
       * argument rather than the recomputed date.
       */
      public void updateLayout(String categoryCode, String date, boolean currentFragment, String categoryId)  {
        FoloLog.e(TAG , "layoutCrashDebug, updateLayout, mStackView.getSelectPosition() : " +mStackView.getSelectPosition());
        this.categoryCode = categoryCode;
        int diff = 14 - position;
        selectedDate = DateHelper.getDateWithDiffOfDays(diff, DateHelper.getCurrentDate());
        selectedDateStr = DateHelper.getCurrentDateString(selectedDate);

          FoloLog.d(TAG , "0123 updateLayout() selectedDateStr is : " +selectedDateStr);
        List<GetCardsResultData> cardsResultDataList = getCardsDataList(categoryCode, categoryId, selectedDateStr);
        if (cardsResultDataList.size() > 0) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dashboard_item_fl.getHeight());
            layoutParams.setMargins(0, 0, 0, 0);
            cardChildLayout.setLayoutParams(layoutParams);
            cardChildLayout.setPadding(0, 0, 0, 0);
            cardChildLayout.setBackgroundColor(ContextCompat.getColor(dashboardActivity, R.color.color_transparent));
            mStackView.bringToFront();
            int animationHeight = 134;
            // Duration 0 places the list at once at the same -134 dp that showView animates to.
            cardListLayout.animate().translationYBy(0).translationY(-mStackView.dp2px(animationHeight)).setDuration(0);
            dummy.setVisibility(View.VISIBLE);
            // setPadding takes pixels, so these are 16 px side insets, while setLayout uses 0.
            dummy.setPadding(16, 0, 16, 0);
            cardListLayout.setVisibility(View.VISIBLE);
            emptyChildlayout.setVisibility(View.GONE);
            emptyChildParent.setVisibility(View.GONE);
            cardListStackView.setVisibility(View.VISIBLE);
            progressBarLayout.setVisibility(View.GONE);
            // openCategoryData is cleared 350 ms after removeCardLayout, so a refresh after
            // that updates only the visibility.
            if (openCategoryData != null){
                dashboardCardChildListAdapter = new FragmentCardListStackAdapter(context, cardListStackView, dashboardActivity, openCategoryData, cardsResultDataList, selectedDateStr,position);
                cardListStackView.setNumBottomShow(7);
                cardListStackView.setAdapter(dashboardCardChildListAdapter);
                cardListStackView.setChildAnimatorAdapter(new AllSpreadAnimatorAdapter(cardListStackView, context));
                dashboardCardChildListAdapter.updateData(cardsResultDataList);
                dashboardCardChildListAdapter.notifyDataSetChanged();
            }else {
                FoloLog.e(TAG , "crashNullDebug, updateLayout() categoryResultData is Null");
            }
        } else {
            // Same 151 dp reduction as setLayout uses for an empty category.
            int reducedHeight = mStackView.dp2px(151);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dashboard_item_fl.getHeight() - reducedHeight);
            layoutParams.setMargins(0, 0, 0, 0);
            cardChildLayout.setLayoutParams(layoutParams);
            cardChildLayout.setPadding(0, 0, 0, 0);
            cardChildLayout.setBackgroundColor(ContextCompat.getColor(dashboardActivity, R.color.color_transparent));
            setEmptyLayout(date, categoryCode);
        }
    }

    /**
     * Chooses the query by category code, compared case-insensitively. Countdown and adv queries
     * take a Date, worth-seeing and notes take the date string, birthdays take only day and month
     * so they repeat yearly, and any other code (for example timetable or classes) is looked up by
     * the day of the week of the selectedDate field, not the argument.
     */
    private List<GetCardsResultData> getCardsDataList(String categoryCode, String categoryId, String selectedDateStr) {
        FoloLog.e(TAG , "getCardsDataList categoryCode IS : " + categoryCode);
        FoloLog.e(TAG , "getCardsDataList categoryId IS : " + categoryId);
        List<GetCardsResultData> cardsResultDataList;
        if (categoryCode.equalsIgnoreCase(getString(R.string.countdown_category_code))) {
            cardsResultDataList = dbHelper.getCountdownCategoryData(DateHelper.convertStringIntoDates(selectedDateStr), categoryId);
        }

        else if (categoryCode.equalsIgnoreCase(getString(R.string.worth_seeing_category_code)) || categoryCode.equalsIgnoreCase(getString(R.string.notes_category_code))){
            cardsResultDataList = dbHelper.getCategoryData(selectedDateStr, categoryId);
        }
        else if (categoryCode.equalsIgnoreCase(getString(R.string.dont_forget_category_code))) {
            // Don't-forget cards combine the dated cards with the undated ones, which are appended
            // after them.
            cardsResultDataList = dbHelper.getCategoryData(selectedDateStr, categoryId);
            if (mDataList != null) {
                mDataList.clear();
            }
            // mDataList is replaced by the returned list; the clear above only empties the
            // previous list object.
            mDataList = dbHelper.getDnfNoDateCategoryData(categoryId);
            cardsResultDataList.addAll(mDataList);
        }
        else if (categoryCode.equalsIgnoreCase(getString(R.string.birthday_category_code))) {
            cardsResultDataList = dbHelper.getBirthdayCategoryData(DateHelper.getDateAndMonth(selectedDateStr), categoryId);
        }
        else if (categoryCode.equalsIgnoreCase(getString(R.string.adv_category_code))) {
            cardsResultDataList = dbHelper.getAdvCategoryData(DateHelper.convertStringIntoDates(selectedDateStr), categoryId);
        }
        else {
            cardsResultDataList = dbHelper.getWeeklyData("" + DateHelper.getDayOfWeek(selectedDate), categoryId);
        }
        return cardsResultDataList;
    }


    /**
     * Fills the empty placeholder for the category and wires its add button. Worth-seeing and adv
     * set only the message, so addCardTV keeps whatever text an earlier call gave it. An unlisted
     * category code leaves both texts unchanged.
     */
    private void setEmptyLayout(final String dateStr, final String categoryCode) {
        FoloLog.d(TAG , "setEmptyLayout calling.........");
        emptyCardTV.setTextColor(ContextCompat.getColor(context, R.color.profile_white_tint));
        if (categoryCode.equalsIgnoreCase(getString(R.string.notes_category_code))) {
            emptyCardTV.setText(getString(R.string.notes_empty_card));
            addCardTV.setText(getString(R.string.notes_add_btn));
           }
         else if (categoryCode.equalsIgnoreCase(getString(R.string.classes_category_code))) {
            emptyCardTV.setText(getString(R.string.classes_empty_card));
            addCardTV.setText(getString(R.string.classes_add_btn));
        }
        else if (categoryCode.equalsIgnoreCase(getString(R.string.timetable_category_code))) {
            emptyCardTV.setText(getString(R.string.timeTable_empty_card));
            addCardTV.setText(getString(R.string.timeTable_add_btn));
        }
        else if (categoryCode.equalsIgnoreCase(getString(R.string.birthday_category_code))) {
            emptyCardTV.setText(getString(R.string.birthday_empty_card));
            addCardTV.setText(getString(R.string.birthday_add_btn));

         }else if (categoryCode.equalsIgnoreCase(getString(R.string.countdown_category_code))) {
            emptyCardTV.setText(getString(R.string.countdown_empty_card));
            addCardTV.setText(getString(R.string.countdown_add_btn));
        }
        else if (categoryCode.equalsIgnoreCase(getString(R.string.dont_forget_category_code))) {
            emptyCardTV.setText(getString(R.string.dont_forget_empty_card));
            addCardTV.setText(getString(R.string.dont_forget_add_btn));
        }
        else if (categoryCode.equalsIgnoreCase(context.getString(R.string.worth_seeing_category_code))) {
            emptyCardTV.setText(context.getString(R.string.worthwatching_empty_card));
        }
        else if (categoryCode.equalsIgnoreCase(context.getString(R.string.adv_category_code))) {
            emptyCardTV.setText(context.getString(R.string.adv_empty_card));
        }

        // The placeholder and its parent are shown while the card list, card stack and progress
        // layer are hidden.
        emptyDummy.setVisibility(View.GONE);
        cardListLayout.setVisibility(View.GONE);
        emptyChildlayout.setVisibility(View.VISIBLE);
        emptyChildParent.setVisibility(View.VISIBLE);
        cardListStackView.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.GONE);

        // Each call replaces the button's listener, so the categoryCode and dateStr captured by
        // the latest call are the ones used.
        addCardIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                // openCategoryData is read when the button is tapped, not when this method
                // runs. removeCardLayout sets it to null 350 ms after closing.
                intent.putExtra("categoryId", openCategoryData.getCategoryId());
                intent.putExtra("categoryCode", openCategoryData.getCategoryCode());
                intent.putExtra("color", openCategoryData.getBackgroundColor());
                intent.putExtra("date", dateStr);
                intent.putExtra("pagePosition", 0);
                // Timetable and classes open the timetable editor with request code 111, notes and
                // the two countdown-style categories use their FoloConstant codes, and birthdays
                // open the birthday editor. Any other category builds the intent but starts
                // nothing.
                if (categoryCode.equalsIgnoreCase(context.getString(R.string.timetable_category_code)) ||
                        categoryCode.equalsIgnoreCase(context.getString(R.string.classes_category_code))) {
                    intent.putExtra("came_from", "");
                    intent.setClass(context, EditTimeTableCardsActivity.class);
                    dashboardActivity.startActivityForResult(intent, 111);
                } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.notes_category_code))) {
                    intent.setClass(context, EditNotesCardsActivity.class);
                    dashboardActivity.startActivityForResult(intent, FoloConstant.EDIT_NOTES_REQUEST_CODE);
                }
                else if (categoryCode.equalsIgnoreCase(context.getString(R.string.countdown_category_code)) ||
                        categoryCode.equalsIgnoreCase(context.getString(R.string.dont_forget_category_code))) {
                    intent.putExtra("came_from", "");
                    intent.setClass(context, EditCountdownCardsActivity.class);
                    dashboardActivity.startActivityForResult(intent, FoloConstant.COUNTDOWN_REQUEST_CODE);
                } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.birthday_category_code))) {
                    intent.setClass(context, EditBirthdayCardActivity.class);
                    dashboardActivity.startActivityForResult(intent, FoloConstant.BIRTHDAY_REQUEST_CODE);
                }
            }
        });
    }

    /**
     * Reopens the open category's layer with the card list offset for the given position;
     * setLayout rebuilds colours, adapter and visibility.
     */
    public void updateLayoutForCard(int position) {
        if (openCategoryData != null) {
            setLayout(openCategoryData, position, "dashboardFragment-->updateLayoutForCard()");
           } else {
          FoloLog.e(TAG , "0123 updateLayoutForCard CATEGORY DATA IS NULL.........");
         }
    }

    /**
     * Called for pages other than the current day; it shows the back-to-today link and gives the
     * day label the normal text colour.
     */
    public void setDayColorToDefault() {
        backToCurrentTV.setVisibility(View.VISIBLE);
        dayTV.setTextColor(getResources().getColor(R.color.text_color));
    }

    /**
     * Linear search by category id, compared case-insensitively; the first match wins. For
     * example, ids ["a", "B"] queried with "b" return 1, and a null id or list returns -1.
     */
    public int getCategoryPosition(String categoryId, String trace) {

        if (categoryId != null && categoryDataList != null) {
             FoloLog.d(TAG , "cardOpeningDebug91, getCategoryPosition categoryDataList.size : " + categoryDataList.size());
            for (int i = 0; i < categoryDataList.size(); i++) {
                if (categoryDataList.get(i).getCategoryId().equalsIgnoreCase(categoryId)) {
                    return i;
                }
            }
        }else {
            FoloLog.e(TAG , "cardOpeningDebug91, getCategoryPosition categoryId or categoryDataList is null.......");
        }
        return -1;
    }

    /**
     * Animates the card list back to a translation of 0 over 350 ms, the same delay
     * removeCardLayout waits before hiding it.
     */
    public void hideView(){
        int height =finalScrollHeight;
        cardListLayout.animate().translationYBy(-height).translationY(0).setDuration(350);
    }
    /**
     * Slides the empty placeholder down by the last finalScrollHeight over 350 ms.
     */
    public void hideEmptyView(){
        int height = finalScrollHeight;
        emptyChildParent.animate().translationYBy(0).translationY(height).setDuration(350);
    }

    /**
     * Worked example on a normal screen: position 3 gives dp2px(240); since that is above 140 dp,
     * about 100 dp is kept. The list jumps there, then animates to -134 dp over 300 ms. On a small
     * screen, 3 × 50 = 150 dp leaves about 10 dp, and position 1 (80 dp) is below 140 dp and stays
     * unchanged.
     */
    public void showView(int selectedCardPosition){
         finalScrollHeight = mStackView.dp2px(selectedCardPosition * 80);
        int animationHeight  = 134;
        if (mScreenHeight < 1150){
            finalScrollHeight = mStackView.dp2px(selectedCardPosition * 50);
            animationHeight = 134;
         }
          int scrollHeight = finalScrollHeight;
        if (scrollHeight > mStackView.dp2px(140)) {
            scrollHeight = scrollHeight - mStackView.dp2px(140);
        }

        cardListLayout.animate().translationYBy(0).translationY(scrollHeight).setDuration(0);

        final int finalAnimationHeight = animationHeight;
        // Stores the reduced offset so hideView later uses the same value the list started from.
        finalScrollHeight = scrollHeight;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted with zero delay so the jump above is set up before the slide animation
                // starts.
                cardListLayout.animate().translationYBy(finalScrollHeight).translationY(-mStackView.dp2px(finalAnimationHeight)).setDuration(300);
            }
        }, 0);

    }

    /**
     * Unlike showView, there is no 140 dp reduction and the end point is 0. For example, position
     * 2 on a normal screen starts 160 dp down and rises to 0 over 300 ms.
     */
    public void showEmptyView(int selectedCardPosition){
        finalScrollHeight = mStackView.dp2px(selectedCardPosition * 80);
        if (mScreenHeight < 1150){
            finalScrollHeight = mStackView.dp2px(selectedCardPosition * 50);
         }
        FoloLog.e(TAG, "showEmptyView() height IS : " + finalScrollHeight);
        emptyChildParent.animate().translationYBy(0).translationY(finalScrollHeight).setDuration(0);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                emptyChildParent.animate().translationYBy(finalScrollHeight).translationY(0).setDuration(300);
            }
        }, 0);

    }

    /**
     * Closes the child layer. The slide-out animations start now, and after the same 350 ms every
     * child view is hidden, openCategoryData is cleared and the placeholder's translation is reset
     * to 0. With show true, the category stack is also raised to elevation 4 above the child
     * layer.
     */
    public void removeCardLayout(boolean show) {
        if (show) {
            mStackView.setElevation(4);
            cardChildLayout.setElevation(0);
            mStackView.bringToFront();
        }
        hideView();
        hideEmptyView();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cardListLayout.setVisibility(View.GONE);
                // Anything that reads openCategoryData within the 350 ms window still sees the
                // closing category.
                openCategoryData = null;
                progressBarLayout.setVisibility(View.GONE);
                dummy.setVisibility(View.GONE);
                emptyDummy.setVisibility(View.GONE);
                emptyChildlayout.setVisibility(View.GONE);
                emptyChildParent.setVisibility(View.GONE);
                cardListStackView.setVisibility(View.GONE);
                cardChildLayout.setVisibility(View.GONE);
                cardChildLayout.setBackgroundColor(ContextCompat.getColor(dashboardActivity, R.color.color_transparent));
                emptyChildParent.animate().translationYBy(finalScrollHeight).translationY(0).setDuration(0);
            }
        }, 350);

    }




    /**
     * Needs a prior setLayout, which creates cardsResultDataList. With more than one card, the
     * dummy is hidden after 300 ms and then the category moves down; with one or none, the
     * category moves at once and the dummy stays as it was.
     */
    public void hideOpenCategory() {
        if (cardsResultDataList.size() > 1) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // INVISIBLE keeps the dummy's space in the layout, unlike GONE.
                    dummy.setVisibility(View.INVISIBLE);
                    hideOpenCategoryAnimation();
                }
            }, 300);
        } else {
            hideOpenCategoryAnimation();
        }
    }
    /**
     * Needs a selected category: getChildAt(-1) returns null and the next call would throw. The
     * child and its y position are saved, and its translation is animated to that y plus 120 dp
     * using the system's short animation time.
     */
    public void hideOpenCategoryAnimation() {
        child = mStackView.getChildAt(mStackView.getSelectPosition());
        int dp120 = FoloConstant.dp2px(context, 120);
        oldY = child.getY();
        newY = oldY + dp120;
        child.animate().translationYBy(oldY).translationY(newY).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
    }

    /**
     * Reuses the child saved by hideOpenCategoryAnimation, and looks up the selected child only
     * when none is saved. child is never reset here, so later calls move the same view.
     */
    public void showOpenCategory() {
        if (child == null) {
            child = mStackView.getChildAt(mStackView.getSelectPosition());
        }

        if (child != null) {
            // Target is oldY minus the distance the child has moved since newY was recorded. For
            // example, oldY 300 and newY 420 with the child now at 420 gives 300.
            child.animate().translationYBy(child.getY()).translationY(oldY - (child.getY() - newY)).setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 360 ms waits slightly past the 350 ms hide animations before the dummy
                    // reappears.
                    dummy.setVisibility(View.VISIBLE);
                }
            }, 360);
        }
    }
}
