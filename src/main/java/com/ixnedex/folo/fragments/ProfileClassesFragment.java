/*
 * Shows a stack of cards for one category, either the timetable or the classes, on a day picked by
 * the pager position, or an empty-state card when that day has none. newInstance stores the
 * position values as arguments. onCreateView reads them back, and initViews turns selectedPosition
 * into the category's standard id and opens the DbHelper. onCreateView then loads the category and
 * the weekly rows for the chosen day. setUpStackView builds a FragmentCardListStackAdapter over
 * those rows. updateLayout later re-queries the same day and either switches to the empty card,
 * rebuilds the stack or pushes new data into the existing adapter.
 */
package com.ixnedex.folo.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnedex.folo.R;
import com.ixnedex.folo.adapters.FragmentCardListStackAdapter;
import com.ixnedex.folo.apiResponseClasses.CategoryResultData;
import com.ixnedex.folo.apiResponseClasses.GetCardsResultData;
import com.ixnedex.folo.childCardStack.AllSpreadAnimatorAdapter;
import com.ixnedex.folo.childCardStack.CardStackView;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.utils.DateHelper;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.Preference;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProfileClassesFragment extends Fragment {
    Context context;
    CardStackView cardListStack;
    TextView emptyCardTitleTV;
    LinearLayout emptyLayout;

    private String standardCategoryId = "";

    private String selectedDateStr = "";

    private static String TAG = ProfileClassesFragment.class.getSimpleName();
    private String categoryCode = "";
    private String categoryId = "";
    DbHelper dbHelper;
    CategoryResultData categoryResultData = null;
    private FragmentCardListStackAdapter dashboardCardChildListAdapter;
    private List<GetCardsResultData> cardsResultDataList;

    private int pagePosition = 0;
    /**
     * 1 selects the timetable category; any other value selects classes.
     */
    private int selectedPosition = 1;
    boolean accessibility;


    /**
     * Set only when the category is found in onCreateView; updateLayout relies on it.
     */
    public Date selectedDate;


    /**
     * standardCatRefId becomes selectedPosition, which initViews uses to pick timetable or
     * classes. The standardCatId given here is overwritten there. selectedPosition and pagePosition
     * are also kept in the arguments, and the context is taken from the activity in onCreateView,
     * so that a fragment the system recreates gets them back.
     */
    public static Fragment newInstance(Context context, String standardCatId, String categoryCode, int standardCatRefId, String selectedDateStr, int pagePosition) {


        FoloLog.e(TAG, "newInstance is CALLING.........: ");
        ProfileClassesFragment profileClassesFragment = new ProfileClassesFragment();
        profileClassesFragment.standardCategoryId = standardCatId;
        profileClassesFragment.categoryCode = categoryCode;
        profileClassesFragment.context = context;
        profileClassesFragment.selectedPosition = standardCatRefId;
        profileClassesFragment.selectedDateStr = selectedDateStr;
        profileClassesFragment.pagePosition = pagePosition;
        Bundle args = new Bundle();
        args.putInt("selectedPosition", standardCatRefId);
        args.putInt("pagePosition", pagePosition);
        profileClassesFragment.setArguments(args);
        return profileClassesFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.profile_classes_fragment, container, false);
        context = getActivity();
        // getInt returns 0 for a missing key, which initViews would treat as the classes page.
        selectedPosition = getArguments().getInt("selectedPosition");
        pagePosition = getArguments().getInt("pagePosition");
        // Must run before the database lookup, because it creates dbHelper and sets
        // standardCategoryId from selectedPosition.
        initViews(fragView);
        FoloLog.e(TAG, "onCreateView standardCategoryId is : " + standardCategoryId);
        categoryResultData = dbHelper.getCategoriesDataByStandardId(standardCategoryId);
        FoloLog.e(TAG, "onCreateView categoryResultData.getCategoryCode() is : " + (categoryResultData != null ? categoryResultData.getCategoryCode() : null));
        // When no category matches, both the stack and the empty layout keep their XML visibility,
        // and cardsResultDataList stays null.
        if (categoryResultData != null) {
            cardsResultDataList = new ArrayList<>();
            categoryCode = categoryResultData.getCategoryCode();
            categoryId = categoryResultData.getCategoryId();

            selectedDate = DateHelper.getCurrentProfileDate();

            // The day offset counts back from position 301: position 301 gives an offset of 0 days
            // from now and position 300 gives 1.
            int pagePositionReversed = 301 - pagePosition;
            selectedDate = DateHelper.getDateWithDiffOfDays(pagePositionReversed, new Date());
            selectedDateStr = DateHelper.getCurrentDateString(new Date());
            FoloLog.e(TAG, "0123 onCreateView() categoryCode  is : " + categoryCode);
            // The query uses only the day of the week and the category id, so pages seven days
            // apart show the same rows.
            cardsResultDataList = dbHelper.getWeeklyData(DateHelper.getDayOfWeek(selectedDate) + "", categoryId);
            FoloLog.e(TAG, "0123 onCreateView() cardsResultDataList size  is : " + cardsResultDataList.size());
            if (cardsResultDataList.size() > 0) {

                setUpStackView();
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                cardListStack.setVisibility(View.GONE);
                setEmptyCardBackground();
            }
        }

        return fragView;
    }

    private void setEmptyCardBackground() {

        // The cast requires the empty layout's background to be a GradientDrawable. Both branches
        // only restyle it when the list is empty.
        GradientDrawable emptyCardShape = (GradientDrawable) emptyLayout.getBackground();
        if (accessibility){
            if (cardsResultDataList.size() > 0) {
            } else {
                // Accessible theme: a 2px white border on a black fill.
                emptyCardShape.setStroke(2, ContextCompat.getColor(getContext(),R.color.color_white));
                emptyCardShape.setColor(ContextCompat.getColor(getContext(),R.color.color_black));
            }
        }else {
            if (cardsResultDataList.size() > 0) {
            } else {
                // Color.parseColor throws IllegalArgumentException if the category's stored color
                // string cannot be parsed. A zero stroke width with the fill color means no
                // visible border.
                emptyCardShape.setStroke(0, Color.parseColor(categoryResultData.getBackgroundColor()));
                emptyCardShape.setColor(Color.parseColor(categoryResultData.getBackgroundColor()));
            }
        }
    }

    private void initViews(View v) {
        emptyCardTitleTV = v.findViewById(R.id.profile_tv_empty_card);
        emptyLayout = v.findViewById(R.id.profile_empty_card_layout);
        cardListStack = v.findViewById(R.id.profile_card_stackview);
        dbHelper = new DbHelper(context);
        // The "theme" preference decides whether setEmptyCardBackground uses the fixed black and
        // white style.
        accessibility = Preference.getBoolean("theme", context);
        if (emptyCardTitleTV != null) {
            if (context != null) {
                emptyCardTitleTV.setTextColor(ContextCompat.getColor(context, R.color.profile_white_tint));
            } else if(getActivity()!=null){
                emptyCardTitleTV.setTextColor(ContextCompat.getColor(getActivity(),R.color.profile_white_tint));
            }
        }

        if (selectedPosition == 1) {
            standardCategoryId = getString(R.string.timetable_standard_id);
            emptyCardTitleTV.setText(getString(R.string.timeTable_empty_card));
        } else {
            standardCategoryId = getString(R.string.classes_standard_id);
            emptyCardTitleTV.setText(getString(R.string.classes_empty_card));
        }

    }


    /**
     * Requires onCreateView to have found the category, so that selectedDate, categoryId and
     * dbHelper are set. Example: with three rows showing, an update returning one row rebuilds the
     * stack, while one returning four rows only pushes data into the existing adapter.
     */
    public void updateLayout() {
        cardsResultDataList = dbHelper.getWeeklyData(DateHelper.getDayOfWeek(selectedDate) + "", categoryId);

        if (cardsResultDataList.size() == 0) {
            setEmptyCardBackground();
            emptyLayout.setVisibility(View.VISIBLE);
            cardListStack.setVisibility(View.GONE);
        } else if (cardsResultDataList.size() == 1 || dashboardCardChildListAdapter == null) {
            setUpStackView();
        } else {
            dashboardCardChildListAdapter.updateData(cardsResultDataList);
        }

    }

    private void setUpStackView() {
        emptyLayout.setVisibility(View.GONE);
        cardListStack.setVisibility(View.VISIBLE);
        // The shown stack rows are also handed to updateData after setAdapter, so the adapter ends
        // with the current list either way.
        cardListStack.ALLOW_CLICK = false;
        // context is the host activity, ProfileClassesCardActivity.
        dashboardCardChildListAdapter = new FragmentCardListStackAdapter(context, cardListStack, (Activity) context, categoryResultData, cardsResultDataList, selectedDateStr, -1);
        // Up to seven cards are shown in the collapsed stack.
        cardListStack.setNumBottomShow(7);
        cardListStack.setAdapter(dashboardCardChildListAdapter);
        cardListStack.setChildAnimatorAdapter(new AllSpreadAnimatorAdapter(cardListStack, context));
        dashboardCardChildListAdapter.updateData(cardsResultDataList);
    }

}
