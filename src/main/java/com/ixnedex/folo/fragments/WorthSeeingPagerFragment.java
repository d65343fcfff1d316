/*
 * Shows one category's cards for one date as a horizontally swiping pager. The date, category and
 * start position come from the fragment arguments, and the cards are read from the database and
 * reversed before being paged. Changing page stops video on the two neighbouring pages. Tapping
 * the footer sends the date and category back to the hosting DashboardActivity. onAttach attaches
 * the fragment with a context wrapped in the app's language locale.
 */
package com.ixnedex.folo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnedex.folo.R;
import com.ixnedex.folo.activities.DashboardActivity;
import com.ixnedex.folo.adapters.WorthSeeingViewPagerAdapter;
import com.ixnedex.folo.apiResponseClasses.GetCardsResultData;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.utils.CirclePageIndicator;
import com.ixnedex.folo.utils.ContextWrapper;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.Preference;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class WorthSeeingPagerFragment extends Fragment {
    private static final String TAG = WorthSeeingPagerFragment.class.getSimpleName();
    private ViewPager viewPager;
    private WorthSeeingViewPagerAdapter adapter;
    private String selectedDateStr;
    private String categoryCode;
    private String categoryId;
    private ImageView footerWorthSeeingPagerFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The theme is chosen from the "theme" preference before the inflate call below, so the
        // inflated views can resolve attributes from it.
        if (Preference.getBoolean("theme", getActivity())) {
            getActivity().setTheme(R.style.AccessibilityTheme);
        } else
            getActivity().setTheme(R.style.AppTheme);
        View view = inflater.inflate(R.layout.activity_worth_seeing_view_pager, container, false);
        selectedDateStr = getArguments().getString("selectedDateStr");
        categoryCode = getArguments().getString("categoryCode");
        categoryId = getArguments().getString("categoryId");
        // An index into the list in its database order, before the reversal below.
        int position = getArguments().getInt("position");

        DbHelper dbHelper = new DbHelper(getContext());
        List<GetCardsResultData> cardsResultDataList = dbHelper.getCategoryData(selectedDateStr, categoryId);

        String color = getArguments().getString("color");

        FoloLog.d(TAG, "alarmSplashDebug, cardsResultDataList size is : " + cardsResultDataList.size());
        int horizontalPadding = FoloConstant.dp2px(getContext(), 16);
        viewPager = view.findViewById(R.id.vp_worth_seeing);
        footerWorthSeeingPagerFragment = view.findViewById(R.id.footer_worth_seeing_pager_fragment);
        // Without clipping, the 16dp side padding lets the neighbouring pages show at the edges,
        // with a 12dp gap between pages.
        viewPager.setClipToPadding(false);
        viewPager.setPageMargin(FoloConstant.dp2px(getContext(), 12));
        viewPager.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        Collections.reverse(cardsResultDataList);
        adapter = new WorthSeeingViewPagerAdapter(getChildFragmentManager(), getContext(), color, cardsResultDataList, categoryCode, viewPager);
        viewPager.setAdapter(adapter);
        // Maps the original index onto the reversed list. For example, with 5 cards, position 0
        // gives item 4, which after reversal is the first card read.
        viewPager.setCurrentItem(cardsResultDataList.size() - (position + 1));
        CirclePageIndicator mIndicator = view
                .findViewById(R.id.vp_worth_seeing_indicator);
        mIndicator.setViewPager(viewPager);
        mIndicator.notifyDataSetChanged();
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // stop videos playing on the neighbouring pages
                int currentPosition = viewPager.getCurrentItem();
                // The null checks skip a neighbour that getRegisteredFragment does not return,
                // such as index -1 from the first page. Every registered fragment must be a
                // WorthSeeingFragment for these casts to work.
                WorthSeeingFragment prev = ((WorthSeeingFragment) adapter.getRegisteredFragment(currentPosition - 1));
                if (prev != null) {
                    prev.stopVideo();
                }
                WorthSeeingFragment next = ((WorthSeeingFragment) adapter.getRegisteredFragment(currentPosition + 1));
                if (next != null) {

                    next.stopVideo();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        footerWorthSeeingPagerFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivityWithData(selectedDateStr, categoryCode, categoryId);
            }
        });


        return view;
    }

    /**
     * Hands the values to the hosting DashboardActivity, which must be the context. Note that the
     * date and code reach updateChildAdapterData in a different order from this method's
     * parameters.
     */
    public void finishActivityWithData(String convertedDate, String categoryCode, String categoryId) {

        FoloLog.d(TAG, "listUpdateDebug, finishActivityWithData, convertedDate : " + convertedDate);
        FoloLog.d(TAG, "listUpdateDebug, finishActivityWithData, categoryCode : " + categoryCode);
        ((DashboardActivity) getContext()).updateChildAdapterData(categoryCode, convertedDate, categoryId);
    }

    /**
     * Uses the values read from the arguments, so it only has data after onCreateView has run.
     */
    public void finishActivityWithData() {
        ((DashboardActivity) getContext()).updateChildAdapterData(categoryCode, selectedDateStr, categoryId);
    }

    @Override
    public void onAttach(Context context) {
        // When the default language differs from the app's language_code, the process-wide default
        // locale is switched before wrapping. Otherwise the current locale is kept. Both branches
        // pass the wrapped context to super.onAttach, which the fragment framework requires to be
        // called.
        if (!Locale.getDefault().getLanguage().equalsIgnoreCase(context.getString(R.string.language_code))) {

            Locale locale = new Locale(context.getString(R.string.language_code));
            Locale.setDefault(locale);
            Context ctx = ContextWrapper.wrap(context, locale);
            super.onAttach(ctx);
        } else {
            Locale current = Locale.getDefault();
            Context ctx = ContextWrapper.wrap(context, current);
            super.onAttach(ctx);
        }
    }

}
