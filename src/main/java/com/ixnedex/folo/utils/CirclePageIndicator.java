/*
 * Draws one dot per page of the attached ViewPager and fills the current page's dot. setViewPager
 * registers this view as the pager's page listener. After that, onPageSelected updates the current
 * page and redraws, and all three page callbacks are forwarded to the optional outside listener.
 * The page count is read from the adapter on every measure and draw, so notifyDataSetChanged is
 * what makes a changed count show.
 */
package com.ixnedex.folo.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.ixnedex.folo.interfaces.PageIndicator;

/**
 * Row of dots, one per page of the ViewPager, with the current page's dot filled dark. It listens
 * to the pager itself and passes every page event on to the listener given to
 * setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private static final int PAGE_COLOR = Color.LTGRAY;
    private static final int CURRENT_PAGE_COLOR = Color.DKGRAY;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dot radius is 4 dp converted to pixels, and all sizes and gaps are derived from it.
        mRadius = 4 * getResources().getDisplayMetrics().density;
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Detaches from a previously set pager first, so that pager stops sending events here.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = view.getCurrentItem();
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // setViewPager must have been called first, because mViewPager is dereferenced without a
        // check.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Call after the pager's page count changed.
     */
    @Override
    public void notifyDataSetChanged() {
        // requestLayout is needed because the measured width depends on the page count, and
        // invalidate alone would keep the old width.
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Returns 0 when no pager or adapter is set yet, so measure and draw work before setViewPager.
     */
    private int getPageCount() {
        if (mViewPager == null) {
            return 0;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * Dots are a radius apart, so each takes three radii of the row.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // With 3 pages and a radius of 4 px, the row is 3*3*4-4 = 32 px plus padding. With 0 pages
        // the sum is negative, and the Math.max below makes it 0.
        int width = (int) Math.ceil(count * 3 * mRadius - mRadius) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, 0), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float rowWidth = count * 3 * mRadius - mRadius;
        // Centres the row horizontally inside the padded area when the view is wider than the
        // dots.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == mCurrentPage ? CURRENT_PAGE_COLOR : PAGE_COLOR);
            // The centre of dot i is one radius in from the row's left edge plus 3 radii per
            // earlier dot, which gives 2-radius dots with 1-radius gaps.
            canvas.drawCircle(left + mRadius + i * 3 * mRadius, centerY, mRadius, mPaint);
        }
    }
}
