package com.ixnedex.folo.fragments;

import android.support.v4.app.Fragment;

/**
 * A day page of DummyViewPagerAdapter's 29-page pager. It keeps only its position.
 */
public class DummyFragment extends Fragment {

    private int position;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public DummyFragment() {
    }

    public static DummyFragment newInstance(int position) {
        DummyFragment fragment = new DummyFragment();
        fragment.position = position;
        return fragment;
    }
}
