/*
 * When paging is off, both touch hooks return false without calling the ViewPager code, so drags
 * never move the pager.
 */
package com.ixnedex.folo.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off. setCurrentItem still moves it when swiping is off.
 */
public class OtpCustomViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public OtpCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With paging off, the short-circuit skips super, so the pager ignores drags and reports
        // the touch as not handled.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here also leaves touches to the child page views, so buttons inside
        // pages still work.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
