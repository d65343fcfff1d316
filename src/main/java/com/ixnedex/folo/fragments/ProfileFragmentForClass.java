/*
 * Shows one weekday's cards for either the timetable or the classes category as a card stack, or
 * an empty card when there are none. onCreateView reads selectedPosition and pagePosition from the
 * arguments and calls initViews, which builds the DbHelper and picks the category's standard id.
 * It then loads the category, derives the page's date and queries that weekday's cards.
 * updateLayout repeats the query for the same date and category, so it depends on onCreateView
 * having set selectedDate, categoryId and the views first.
 */
package com.ixnedex.folo.fragments;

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
import com.ixnedex.folo.activities.NewProfileActivity;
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

public class ProfileFragmentForClass extends Fragment {
    private static String TAG = ProfileFragmentForClass.class.getSimpleName();
    CardStackView cardListStack;
    TextView emptyCardTitleTV;
    LinearLayout emptyLayout;
    /**
     * Read as a switch in initViews: 1 selects the timetable category and any other value selects
     * classes.
     */
    private int selectedPosition = 1;
    private FragmentCardListStackAdapter dashboardCardChildListAdapter;
    private List<GetCardsResultData> cardsResultDataList;
    private String standardCategoryId = "";
    private String selectedDateStr = "";
    private String categoryCode = "";
    private String categoryId = "";
    CategoryResultData categoryResultData = null;
    Context context;
    DbHelper dbHelper;
    private int pagePosition = 0;
    /**
     * Set only when the category is found in onCreateView, and reused by updateLayout so a refresh
     * stays on the same weekday.
     */
    public Date selectedDate;
    boolean accessibility;


    /**
     * Values are set straight on the fields; selectedPosition and pagePosition are also kept in the
     * arguments, and the context is taken from the activity in onCreateView, so that a fragment
     * the system recreates gets them back. The context must be a NewProfileActivity because
     * setUpStackView casts it. The standardCategoryId passed here is replaced in initViews by the
     * id chosen from selectedPosition.
     */
    public static Fragment newInstance(Context context, String standardCategoryId, String categoryCode, int selectedPosition, String selectedDateStr, int pagePosition) {

        FoloLog.e(TAG, "newInstance is CALLING.........: ");
        ProfileFragmentForClass profileFragment = new ProfileFragmentForClass();
        profileFragment.standardCategoryId = standardCategoryId;
        profileFragment.categoryCode = categoryCode;
        profileFragment.context = context;
        profileFragment.selectedPosition = selectedPosition;
        profileFragment.selectedDateStr = selectedDateStr;

        profileFragment.pagePosition = pagePosition;
        Bundle args = new Bundle();
        args.putInt("selectedPosition", selectedPosition);
        args.putInt("pagePosition", pagePosition);
        profileFragment.setArguments(args);
        return profileFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.profile_fragment_for_class, container, false);
        context = getActivity();
        // Read back here because a recreated fragment only keeps its arguments, not the fields
        // that newInstance set.
        selectedPosition = getArguments().getInt("selectedPosition");
        pagePosition = getArguments().getInt("pagePosition");
        FoloLog.e(TAG, "onCreateView standardCategoryId is : " + standardCategoryId);
        // Must run before the lookup below because it creates dbHelper and sets standardCategoryId
        // from selectedPosition.
        initViews(fragView);
        FoloLog.e(TAG, "onCreateView standardCategoryId is : " + standardCategoryId);
        // When no category matches, nothing else is set up and the view is returned as inflated,
        // with the list, categoryId and selectedDate left unset.
        categoryResultData = dbHelper.getCategoriesDataByStandardId(standardCategoryId);
        FoloLog.e(TAG, "onCreateView categoryResultData.getCategoryCode() is : "
                + (categoryResultData != null ? categoryResultData.getCategoryCode() : null));
        if (categoryResultData != null) {
            cardsResultDataList = new ArrayList<>();
            categoryCode = categoryResultData.getCategoryCode();
            categoryId = categoryResultData.getCategoryId();
            selectedDate = DateHelper.getCurrentProfileDate();
            // page 301 is today; other pages are offset by days from it
            int diff = 301 - pagePosition;
            // For example, pagePosition 298 gives diff 3, and 301 gives 0, which is passed with
            // the current date to getDateWithDiffOfDays.
            selectedDate = DateHelper.getDateWithDiffOfDays(diff, new Date());
            selectedDateStr = DateHelper.getCurrentDateString(new Date());
            FoloLog.e(TAG, "0123 onCreateView() categoryCode  is : " + categoryCode);
            // The query uses only the weekday number, turned into a string, and the category id,
            // so pages that fall on the same weekday get the same cards.
            cardsResultDataList = dbHelper.getWeeklyData("" + DateHelper.getDayOfWeek(selectedDate), categoryId);
            FoloLog.e(TAG, "0123 onCreateView() cardsResultDataList size  is : " + cardsResultDataList.size());

            if (cardsResultDataList.size() > 0) {
                setUpStackView();
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                cardListStack.setVisibility(View.GONE);
            }
            // Called in both branches, but it only restyles the card when the list is empty.
            setEmptyCardBackground();
        }

        return fragView;
    }

    private void setEmptyCardBackground() {
        // The empty layout's background must be a GradientDrawable shape, or this cast throws.
        GradientDrawable emptyCardShape = (GradientDrawable) emptyLayout.getBackground();
        // With the accessibility theme the empty card gets a 1px white stroke on black. Otherwise
        // stroke and fill use the category's background colour, which must be a string
        // Color.parseColor accepts.
        if (accessibility) {
            if (cardsResultDataList.size() <= 0) {
                emptyCardShape.setStroke(1, ContextCompat.getColor(context, R.color.color_white));
                emptyCardShape.setColor(ContextCompat.getColor(context, R.color.color_black));
            }
        } else {
            if (cardsResultDataList.size() <= 0) {
                emptyCardShape.setStroke(0, Color.parseColor(categoryResultData.getBackgroundColor()));
                emptyCardShape.setColor(Color.parseColor(categoryResultData.getBackgroundColor()));
            }
        }

    }

    private void initViews(View fragView) {
        emptyCardTitleTV = fragView.findViewById(R.id.profile_tv_empty_card);
        emptyLayout = fragView.findViewById(R.id.profile_empty_card_layout);
        cardListStack = fragView.findViewById(R.id.profile_card_stackview);
        emptyCardTitleTV.setTextColor(ContextCompat.getColor(context, R.color.card_white_tint));
        // Built here from the activity context set in onCreateView, so a fragment recreated by the
        // system has its own helper.
        dbHelper = new DbHelper(context);
        accessibility = Preference.getBoolean("theme", context);
        if (selectedPosition == 1) {
            standardCategoryId = getString(R.string.timetable_standard_id);
            emptyCardTitleTV.setText(getString(R.string.timeTable_empty_card));
        } else {
            standardCategoryId = getString(R.string.classes_standard_id);
            emptyCardTitleTV.setText(getString(R.string.classes_empty_card));
        }
    }

    public void updateLayout() {
        FoloLog.e(TAG, "0123 updateLayout() calling.......... : ");
        cardsResultDataList = dbHelper.getWeeklyData("" + DateHelper.getDayOfWeek(selectedDate), categoryId);

        // The background is set before the empty card is shown, so it never appears with its
        // previous styling.
        if (cardsResultDataList.size() == 0) {
            setEmptyCardBackground();
            emptyLayout.setVisibility(View.VISIBLE);
            cardListStack.setVisibility(View.GONE);
        } else {
            // A single card may follow an empty list, and any number may when no adapter was
            // built yet, so the stack is set up from scratch.
            if (cardsResultDataList.size() == 1 || dashboardCardChildListAdapter == null) {
                setUpStackView();
            } else {
                // With two or more cards and an existing adapter, the adapter is reused and only
                // its data is swapped.
                dashboardCardChildListAdapter.updateData(cardsResultDataList);
            }
        }
    }

    private void setUpStackView() {
        FoloLog.e(TAG, "0123 setUpStackView()() calling.......... : ");
        emptyLayout.setVisibility(View.GONE);
        cardListStack.setVisibility(View.VISIBLE);
        cardListStack.ALLOW_CLICK = false;
        // The context is cast to NewProfileActivity, so this fragment must be hosted by that
        // activity.
        dashboardCardChildListAdapter = new FragmentCardListStackAdapter(context, cardListStack, (NewProfileActivity) context, categoryResultData, cardsResultDataList, selectedDateStr, -1);
        cardListStack.setNumBottomShow(7);
        cardListStack.setAdapter(dashboardCardChildListAdapter);
        cardListStack.setChildAnimatorAdapter(new AllSpreadAnimatorAdapter(cardListStack, context));
        // Pushes the list again once the adapter is attached to the stack and its animator is set.
        dashboardCardChildListAdapter.updateData(cardsResultDataList);

    }
}
