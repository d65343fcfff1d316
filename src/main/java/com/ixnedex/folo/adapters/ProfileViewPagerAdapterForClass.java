/*
 * Backs a 601-page pager of ProfileFragmentForClass pages that all share the category, selection
 * and date given to the constructor and differ only by page index. There is no update method, so
 * these values stay fixed for the adapter's life. getItemPosition still reports POSITION_NONE, so
 * any notifyDataSetChanged rebuilds every live page. registeredFragments tracks created pages by
 * position, and setPrimaryItem keeps mCurrentFragment on the page the pager shows.
 */
package com.ixnedex.folo.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.ixnedex.folo.fragments.ProfileFragmentForClass;
import com.ixnedex.folo.utils.FoloLog;

public class ProfileViewPagerAdapterForClass extends FragmentStatePagerAdapter {

    private static final String TAG = ProfileViewPagerAdapterForClass.class.getSimpleName();
    Context context;
    String standardCatId, categoryCode, selectedDateStr = "";
    private ProfileFragmentForClass mCurrentFragment;
    SparseArray<ProfileFragmentForClass> registeredFragments = new SparseArray<ProfileFragmentForClass>();

    /**
     * The default of 1 is always replaced by the constructor argument.
     */
    private int selectedPosition = 1;


    public ProfileViewPagerAdapterForClass(FragmentManager fm, Context context, String catCode, String standardCatId, int selectedPosition, String selectedDateStr) {
        super(fm);
        FoloLog.e(TAG, "ProfileViewPagerAdapterForClass IS CALLING......... categoryCode : " + catCode);
        this.context = context;
        this.standardCatId = standardCatId;
        this.categoryCode = catCode;
        this.selectedPosition = selectedPosition;
        this.selectedDateStr = selectedDateStr;
    }

    @Override
    public Fragment getItem(int position) {
        FoloLog.e(TAG, " getItem CALLING.........");
        return ProfileFragmentForClass.newInstance(context, standardCatId, categoryCode, selectedPosition, selectedDateStr, position);
    }

    @Override
    public int getCount() {
        return 601;
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (getCurrentFragment() != object) {
            // Null until the pager first calls setPrimaryItem; the cast fails for any object that
            // is not a ProfileFragmentForClass.
            mCurrentFragment = (ProfileFragmentForClass) object;
        }
        super.setPrimaryItem(container, position, object);
    }
    public ProfileFragmentForClass getCurrentFragment() {
        return mCurrentFragment;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ProfileFragmentForClass fragment = (ProfileFragmentForClass) super.instantiateItem(container, position);
        FoloLog.e(TAG, "instantiateItem fragment is ....... :" + fragment);
        // super may hand back a fragment restored from saved state without calling getItem, so the
        // map is filled here.
        registeredFragments.put(position, fragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        FoloLog.e(TAG, "destroyItem position is ....... :" + position);
        // Dropped first so lookups stop returning a fragment that is being torn down.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }


    public Fragment getRegisteredFragment(int position){
        FoloLog.e(TAG, "getRegisteredFragment position is : " + position);
        // Returns null for any position not currently created, as SparseArray.get does for missing
        // keys.
        return registeredFragments.get(position);
    }


    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }


}
