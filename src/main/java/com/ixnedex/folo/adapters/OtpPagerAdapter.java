/*
 * Supplies a two-page pager whose pages are both OtpFragment instances built from the same context
 * and screen type. updateAdapter replaces those two values and calls notifyDataSetChanged. Because
 * getItemPosition reports every page as gone, the pager drops and rebuilds its pages, so they pick
 * up the new values. instantiateItem and destroyItem keep a position-to-fragment map in step with
 * the pages the pager holds.
 */
package com.ixnedex.folo.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.ixnedex.folo.fragments.OtpFragment;

public class OtpPagerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = OtpPagerAdapter.class.getSimpleName();
    private Context context;
    private String screenType = "";
    SparseArray<OtpFragment> registeredFragments = new SparseArray<OtpFragment>();


    public OtpPagerAdapter(FragmentManager fragmentManager, Context context, String screenType) {
        super(fragmentManager);
        this.context = context;
        this.screenType = screenType;
    }


    public void updateAdapter(Context context, String screenType){
        this.context = context;
        this.screenType = screenType;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(TAG, "OtpPagerAdapter, position : " + position);
        // The position is only logged, so both pages get the same arguments.
        return OtpFragment.newInstance(context, screenType);
    }

    @Override
    public int getCount() {
        return 2;
    }


    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        OtpFragment fragment = (OtpFragment) super.instantiateItem(container, position);
        // Recorded here rather than in getItem because super may return an existing or restored
        // fragment without calling getItem.
        registeredFragments.put(position, fragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }


    public Fragment getRegisteredFragment(int position){
        return registeredFragments.get(position);
    }




}
