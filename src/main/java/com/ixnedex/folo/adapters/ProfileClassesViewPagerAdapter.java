/*
 * Feeds a 601-page pager where every page is a ProfileClassesFragment built from the same
 * category, selection and date values plus its own page index. The update method swaps those
 * values and calls notifyDataSetChanged. Since getItemPosition always answers POSITION_NONE, each
 * live page is then destroyed and rebuilt through getItem with the new values. Two lookups sit
 * beside the pager: registeredFragments maps the positions of pages currently created, and
 * mCurrentFragment holds the page the pager last made primary.
 */
package com.ixnedex.folo.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.ixnedex.folo.fragments.ProfileClassesFragment;
import com.ixnedex.folo.utils.FoloLog;

public class ProfileClassesViewPagerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = ProfileClassesViewPagerAdapter.class.getSimpleName();
    Context context;
    /**
     * Only selectedDateStr has an empty-string default; the other two start null, though the
     * constructor sets all three.
     */
    String standardCatId, categoryCode, selectedDateStr = "";
    private ProfileClassesFragment mCurrentFragment;
    SparseArray<ProfileClassesFragment> registeredFragments = new SparseArray<ProfileClassesFragment>();

    private int selectedPosition = 1;


    public ProfileClassesViewPagerAdapter(FragmentManager fm, Context context, String catCode, String standardCatId, int selectedPosition, String selectedDateStr) {
        super(fm);
        FoloLog.e(TAG, "ProfileClassesViewPagerAdapter IS CALLING......... categoryCode : " + catCode);
        this.context = context;
        this.standardCatId = standardCatId;
        this.categoryCode = catCode;
        this.selectedPosition = selectedPosition;
        this.selectedDateStr = selectedDateStr;
    }

    public void updateProfileClassesPagerAdapter(FragmentManager fm, Context context, String catCode, String standardCatId, int selectedPosition, String selectedDateStr) {
        this.context = context;
        this.standardCatId = standardCatId;
        this.categoryCode = catCode;
        this.selectedPosition = selectedPosition;
        this.selectedDateStr = selectedDateStr;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        FoloLog.e(TAG, "ProfileClassesViewPagerAdapter getItem CALLING.........");
        // Passing the page index lets fragments differ by page while sharing every other argument.
        return ProfileClassesFragment.newInstance(context, standardCatId, categoryCode, selectedPosition, selectedDateStr, position);
    }

    @Override
    public int getCount() {
        return 601;
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {

        if (getCurrentFragment() != object) {
            // The cast requires every object the pager hands in to be a ProfileClassesFragment;
            // the field stays null until the first call.
            mCurrentFragment = (ProfileClassesFragment) object;
        }
        super.setPrimaryItem(container, position, object);
    }
    public ProfileClassesFragment getCurrentFragment() {
        return mCurrentFragment;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ProfileClassesFragment fragment = (ProfileClassesFragment) super.instantiateItem(container, position);
        FoloLog.e(TAG, "instantiateItem fragment is ....... :" + fragment);
        // Overwrites any entry at this position, so after a rebuild the map points at the new
        // fragment.
        registeredFragments.put(position, fragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        FoloLog.e(TAG, "destroyItem position is ....... :" + position);
        // Removed before super detaches the fragment, so getRegisteredFragment returns null for
        // pages no longer held.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }


    public Fragment getRegisteredFragment(int position){
        FoloLog.e(TAG, "getRegisteredFragment position is : " + position);
        return registeredFragments.get(position);
    }


    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }


}
