package com.ixnedex.folo.ultimateTabLayout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * Scrollable strip of tabs over a ViewPager, one tab per page. Child 0 is the HorizontalSlingTabView
 * that holds the tabs. The strip follows the pager: the tab of the current page is highlighted and
 * scrolled into the middle. A tap on a tab only reports its position to the OnClickTabListener;
 * moving the pager is left to the listener.
 */
public class UltimateTabLayout extends HorizontalScrollView {

    private final HorizontalSlingTabView mTabStrip;
    private ViewPager mViewPager;

    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            mTabStrip.setSelectedTab(position);
            scrollToTab(position);
        }
    };

    public UltimateTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabStrip = new HorizontalSlingTabView(context);
        addView(mTabStrip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnClickTabListener(OnClickTabListener listener) {
        mTabStrip.setOnClickTabListener(listener);
    }

    /**
     * Builds one tab for each page of the pager's adapter, titled by tabAdapter. May be called
     * again, for example after the pager got a new adapter.
     */
    public void setViewPager(ViewPager viewPager, IFTabAdapter tabAdapter) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        mTabStrip.setTabs(viewPager.getAdapter().getCount(), tabAdapter);
        mTabStrip.setSelectedTab(viewPager.getCurrentItem());
        scrollToTab(viewPager.getCurrentItem());
    }

    /**
     * Posted, so the tabs have been laid out when their place is read.
     */
    private void scrollToTab(final int position) {
        post(new Runnable() {
            @Override
            public void run() {
                View tab = mTabStrip.getChildAt(position);
                if (tab != null) {
                    smoothScrollTo(tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2, 0);
                }
            }
        });
    }
}
