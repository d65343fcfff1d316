/*
 * Supplies 29 day pages of DummyFragment to a view pager and its tab strip, with the same weekday
 * titles as the dashboard pager. instantiateItem and destroyItem keep registeredFragments limited
 * to live pages and log each change. setPrimaryItem tracks the page on screen for
 * getCurrentFragment.
 */
package com.ixnedex.folo.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.ixnedex.folo.ultimateTabLayout.IFTabAdapter;
import com.ixnedex.folo.fragments.DummyFragment;
import com.ixnedex.folo.utils.DateHelper;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;

import java.util.Date;

public class DummyViewPagerAdapter extends FragmentStatePagerAdapter implements IFTabAdapter {

    private static String TAG = DummyViewPagerAdapter.class.getSimpleName();
    private DummyFragment mCurrentFragment;
    SparseArray<DummyFragment> registeredFragments = new SparseArray<DummyFragment>();
    Context context;
    private int pagePosition;

    public DummyViewPagerAdapter(FragmentManager fm, Context context, int pagePosition) {
        super(fm);
        this.context = context;
        this.pagePosition = pagePosition;
    }

    @Override
    public int getCount() {
        // Fixed page count, with position 14 as the page whose title uses a zero day offset.
        return 29;
    }

    @Override
    public Fragment getItem(int position) {
        return DummyFragment.newInstance(position);
    }

    public DummyFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (getCurrentFragment() != object) {
            // Every page comes from DummyFragment.newInstance, so the cast holds.
            mCurrentFragment = ((DummyFragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    // Register the fragment when the item is instantiated
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DummyFragment fragment = (DummyFragment) super.instantiateItem(container, position);
        FoloLog.e(TAG, "dfrs123 instantiateItem position is ....... :" + position);
        // Keyed by position, and removed again in destroyItem, so only pages the pager holds alive
        // are present.
        registeredFragments.put(position, fragment);
        return fragment;
    }

    // Unregister when the item is inactive
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        FoloLog.e(TAG, "dfrs123 destroyItem position is ....... :" + position);
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces every page to be recreated on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public String getTitle(int position) {
        // Position 14 gives diff 0, position 0 gives 14 and position 28 gives -14. That offset is
        // applied to the current date before taking its weekday.
        final int diff = 14 - position;
        final Date selectedDateObj = DateHelper.getDateWithDiffOfDays(diff, DateHelper.getCurrentDate());
        FoloLog.e(TAG, "robin getTitle position is : " + position);
        FoloLog.d(TAG, "robin getTitle diff is : " + diff);
        FoloLog.d(TAG, "robin getTitle selectedDateObj is : " + selectedDateObj);
        final int day = DateHelper.getDayOfWeek(selectedDateObj);
        return FoloConstant.convertDayName(context, day);
    }

    @Override
    public boolean isEnableBadge(int position) {
        return false;
    }
}
