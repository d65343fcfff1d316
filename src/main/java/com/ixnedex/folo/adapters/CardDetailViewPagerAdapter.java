/*
 * Supplies one CardDetailFragment per card to a ViewPager and keeps the live fragments in a
 * SparseArray so callers can reach the one at a given page. updateCardDetailPagerAdapter swaps the
 * data fields and calls notifyDataSetChanged. Because getItemPosition returns POSITION_NONE, the
 * pager then discards and rebuilds every page with the new values. isProfile is fixed at
 * construction.
 */
package com.ixnedex.folo.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.ixnedex.folo.apiResponseClasses.GetCardsResultData;
import com.ixnedex.folo.fragments.CardDetailFragment;
import com.ixnedex.folo.utils.FoloLog;

import java.util.List;

public class CardDetailViewPagerAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = CardDetailViewPagerAdapter.class.getSimpleName();
    Context context;
    SparseArray<CardDetailFragment> registeredFragments = new SparseArray<>();
    String color, categoryCode;
    String selectedDateStr = "";
    List<GetCardsResultData> cardsResultDataList;
    boolean isProfile;
    public CardDetailViewPagerAdapter(FragmentManager fm, Context context, String color, List<GetCardsResultData> cardsResultDataList, String code, String selectedDateStr, boolean isProfile) {
        super(fm);
        this.context = context;
        this.color = color;
        this.cardsResultDataList = cardsResultDataList;
        this.categoryCode = code;
        this.selectedDateStr = selectedDateStr;
        this.isProfile = isProfile;
        FoloLog.d(TAG, "birthdayListDebug (CardDetailViewPagerAdapter), selectedDateStr : " + selectedDateStr);
    }

    /**
     * The fm argument is not stored; the manager given to the constructor stays in use.
     */
    public void updateCardDetailPagerAdapter(FragmentManager fm, Context context, String color, List<GetCardsResultData> cardsResultDataList, String code, String selectedDateStr) {
        this.context = context;
        this.color = color;
        this.cardsResultDataList = cardsResultDataList;
        this.categoryCode = code;
        this.selectedDateStr = selectedDateStr;
        FoloLog.d(TAG, "birthdayListDebug (updateCardDetailPagerAdapter), selectedDateStr : " + selectedDateStr);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // The last argument counts from the end of the list, e.g. with 4 cards position 0 gives 3
        // and position 3 gives 0.
        return CardDetailFragment.newInstance(context, color, cardsResultDataList.get(position), categoryCode, selectedDateStr, isProfile, (cardsResultDataList.size()) - (position + 1));
    }

    @Override
    public int getCount() {
        return cardsResultDataList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CardDetailFragment fragment = (CardDetailFragment) super.instantiateItem(container, position);
        // Registered on creation and removed in destroyItem, so the map holds only pages the pager
        // currently keeps.
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        FoloLog.e(TAG, "getRegisteredFragment position is : " + position);
        // SparseArray.get returns null for a page whose fragment is not currently registered.
        return registeredFragments.get(position);
    }

    /**
     * POSITION_NONE for every page makes notifyDataSetChanged recreate all fragments instead of
     * reusing them.
     */
    @Override
    public int getItemPosition(Object object){return PagerAdapter.POSITION_NONE;}

}
