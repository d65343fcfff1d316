// Stand-in for the infinite view pager widget of com.zanlabs.widget.infiniteviewpager (not served
// by any registry here), written for Folo: a pager adapter over a few real pages that repeats
// them, so the pager can go round and round. Page views are recycled through getView.
package com.zanlabs.widget.infiniteviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;

public abstract class InfinitePagerAdapter extends PagerAdapter {

    // How many times the real pages repeat; the pager starts in the middle.
    private static final int ROUNDS = 1000;

    private final ArrayDeque<View> recycledViews = new ArrayDeque<>();

    /** The view of real page position (0 to getItemCount() - 1), reusing convertView when given. */
    public abstract View getView(int position, View convertView, ViewGroup container);

    /** The number of real pages. */
    public abstract int getItemCount();

    @Override
    public int getCount() {
        return getItemCount() * ROUNDS;
    }

    /** A pager position in the middle that shows real page 0. */
    int getStartPosition() {
        return getItemCount() * (ROUNDS / 2);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(position % getItemCount(), recycledViews.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycledViews.push(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
