/*
 * Pages through card results, building one WorthSeeingFragment per GetCardsResultData with the
 * shared colour, category code and ViewPager. Pages the pager creates are recorded by position in
 * registeredFragments and dropped when destroyed. setPrimaryItem keeps a reference to the page
 * currently shown, so callers can reach live fragments through getRegisteredFragment or
 * getCurrentFragment.
 */
package com.ixnedex.folo.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.ixnedex.folo.apiResponseClasses.GetCardsResultData;
import com.ixnedex.folo.fragments.WorthSeeingFragment;
import com.ixnedex.folo.utils.FoloLog;

import java.util.List;

public class WorthSeeingViewPagerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = WorthSeeingViewPagerAdapter.class.getSimpleName();
    Context context;
    String color;
    List<GetCardsResultData> cardsResultDataList;
    String categoryCode;
    ViewPager viewPager;
    /**
     * Holds only pages that are currently instantiated: instantiateItem adds them and destroyItem
     * removes them by position.
     */
    SparseArray<WorthSeeingFragment> registeredFragments = new SparseArray<WorthSeeingFragment>();

    private WorthSeeingFragment mCurrentFragment;


    public WorthSeeingViewPagerAdapter(FragmentManager fm, Context context, String color,
            List<GetCardsResultData> cardsResultDataList, String code, ViewPager viewPager) {
        super(fm);

        this.context = context;
        this.color = color;
        this.cardsResultDataList = cardsResultDataList;
        this.categoryCode = code;
        this.viewPager = viewPager;
    }

    @Override
    public Fragment getItem(int position) {

       // The base class calls this only when it holds no fragment for the position, so the
       // position must stay below getCount for the list lookup.
       return WorthSeeingFragment.newInstance(context, color, cardsResultDataList.get(position), categoryCode, position, viewPager);
    }

    @Override
    public int getCount() {
        return cardsResultDataList.size();
    }
    public WorthSeeingFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The base class calls this whenever the shown page settles, so mCurrentFragment follows
        // the page in view. It stays null until the first call.
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((WorthSeeingFragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may return a fragment it restored or already holds instead of calling
        // getItem, so registering here covers both cases.
        WorthSeeingFragment fragment = (WorthSeeingFragment) super.instantiateItem(container, position);
        FoloLog.e(TAG, "instantiateItem fragment is ....... :" + fragment);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        FoloLog.e(TAG, "destroyItem position is ....... :" + position);
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns null for a position whose page is not instantiated, such as one the pager destroyed
     * after scrolling away.
     */
    public Fragment getRegisteredFragment(int position) {
        FoloLog.e(TAG, "getRegisteredFragment position is : " + position);
        return registeredFragments.get(position);
    }

    public void setVideoPosition(int videoCurrentPosition){
        FoloLog.d(TAG, "crashDebug, (adapter) setVideoPosition calling...........");
        WorthSeeingFragment worthSeeingFragment = new WorthSeeingFragment();
        worthSeeingFragment.setMediaPlayerToPosition(videoCurrentPosition, context);
    }
}
