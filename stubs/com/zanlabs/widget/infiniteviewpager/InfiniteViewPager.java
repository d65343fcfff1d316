// Stand-in for the infinite view pager widget of com.zanlabs.widget.infiniteviewpager (not served
// by any registry here), written for Folo: a ViewPager over an InfinitePagerAdapter that starts in
// the middle of the repeated pages and, once started, moves one page on after each interval. A
// touch holds the movement until the finger is lifted.
package com.zanlabs.widget.infiniteviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InfiniteViewPager extends ViewPager {

    private int autoScrollTime = 3000;
    private boolean autoScroll;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (!(adapter instanceof InfinitePagerAdapter) || adapter.getCount() == 0) {
                return;
            }
            InfinitePagerAdapter infiniteAdapter = (InfinitePagerAdapter) adapter;
            if (getCurrentItem() + 1 >= infiniteAdapter.getCount()) {
                // back to the same real page in the middle, unseen
                setCurrentItem(infiniteAdapter.getStartPosition() + getCurrentItem() % infiniteAdapter.getItemCount(), false);
            }
            setCurrentItem(getCurrentItem() + 1, true);
            postDelayed(this, autoScrollTime);
        }
    };

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof InfinitePagerAdapter && adapter.getCount() > 0) {
            setCurrentItem(((InfinitePagerAdapter) adapter).getStartPosition(), false);
        }
    }

    public void setAutoScrollTime(int milliseconds) {
        autoScrollTime = milliseconds;
    }

    public void startAutoScroll() {
        autoScroll = true;
        removeCallbacks(scrollStep);
        postDelayed(scrollStep, autoScrollTime);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(scrollStep);
        } else if (autoScroll && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            removeCallbacks(scrollStep);
            postDelayed(scrollStep, autoScrollTime);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            removeCallbacks(scrollStep);
            postDelayed(scrollStep, autoScrollTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollStep);
        super.onDetachedFromWindow();
    }
}
