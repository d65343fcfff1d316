/*
 * Supplies 29 day pages of DashboardFragment to a view pager and its tab strip. Each tab is titled
 * with the weekday of a date offset from the current date. The pager calls instantiateItem and
 * destroyItem as pages come and go, which keeps registeredFragments in step. setPrimaryItem tracks
 * the page on screen for getCurrentFragment.
 */
package com.ixnedex.folo.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.ixnedex.folo.fragments.DashboardFragment;
import com.ixnedex.folo.ultimateTabLayout.IFTabAdapter;
import com.ixnedex.folo.utils.DateHelper;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;

import java.util.Date;

public class DashboardViewPagerAdapter extends FragmentStatePagerAdapter implements IFTabAdapter {

    private static String TAG = DashboardViewPagerAdapter.class.getSimpleName();
    private DashboardFragment mCurrentFragment;
    SparseArray<DashboardFragment> registeredFragments = new SparseArray<DashboardFragment>();
    Context context;

    public DashboardViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        // Fixed page count; position 14, the middle, is the page getTitle gives a zero day offset.
        return 29;
    }

    @Override
    public Fragment getItem(int position) {
        return DashboardFragment.newInstance(position);
    }

    public DashboardFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // getItem only makes DashboardFragment pages, so the cast holds, and the reference is
        // replaced only when the primary page changes.
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((DashboardFragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    // Register the fragment when the item is instantiated
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DashboardFragment fragment = (DashboardFragment) super.instantiateItem(container, position);
        // Keyed by position. It holds only pages the pager currently has alive, so
        // getRegisteredFragment returns null for any other position.
        registeredFragments.put(position, fragment);
        return fragment;
    }

    // Unregister when the item is inactive
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    // Returns the fragment for the position (if instantiated)
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    public SparseArray<DashboardFragment> getAllRegisteredFragment() {
        // Returns the live array, not a copy, so it changes as pages are created and destroyed.
        return registeredFragments;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page instead of
        // keeping existing fragments.
        return POSITION_NONE;
    }

    @Override
    public String getTitle(int position) {
        // diff is 14 - position. Position 14 gives 0, position 0 gives 14 and position 28 gives
        // -14, which is the day offset applied to the current date.
        final int diff = 14 - position;
        final Date selectedDateObj = DateHelper.getDateWithDiffOfDays(diff, DateHelper.getCurrentDate());
        FoloLog.e(TAG, " getTitle position is : " + position);
        FoloLog.d(TAG, " getTitle diff is : " + diff);
        FoloLog.d(TAG, " getTitle selectedDateObj is : " + selectedDateObj);
        final int day = DateHelper.getDayOfWeek(selectedDateObj);
        return FoloConstant.convertDayName(context, day);
    }

    @Override
    public boolean isEnableBadge(int position) {
        return false;
    }

}
