package com.ixnedex.folo.cardstack;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * The part the three CardStackView types share: the cards overlap from top to bottom, each one
 * showing a strip of its top (LayoutParams.mHeaderHeight) above the next, and the stack scrolls
 * with a vertical drag while the subclass allows it. The adapter, the holders and opening a card
 * stay in each CardStackView, because their APIs differ.
 *
 * Card i sits at the padding top, plus the top margins of cards 0..i, plus i header strips,
 * minus i times twice the overlap gap. The collapse animation of AllMoveDownAnimatorAdapter uses
 * the same sum.
 */
public abstract class CardStackLayout extends ViewGroup {

    /**
     * Visible step per collapsed card, in dp. DashboardFragment.showView assumes 80 dp per card,
     * or 50 dp on screens under 1150 px (the same system-metrics test as there).
     */
    private static final int CARD_STEP_DP = 80;
    private static final int SMALL_SCREEN_CARD_STEP_DP = 50;
    private static final int SMALL_SCREEN_HEIGHT = 1150;

    private final int mTouchSlop;
    private int mOverlapGaps;
    private int mContentHeight;
    private float mLastTouchY;
    private boolean mDragging;

    public CardStackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Whether a vertical drag may scroll the stack now. The open-card animations place cards
     * relative to the scroll position, so the stacks allow it only while no card is open.
     */
    protected abstract boolean isScrollAllowed();

    public void setOverlapGaps(int overlapGaps) {
        mOverlapGaps = overlapGaps;
        requestLayout();
    }

    public int getOverlapGaps() {
        return mOverlapGaps;
    }

    public int dp2px(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Height the cards can be shown in: the inner height of the parent, because the stack itself
     * may be taller than the screen (for example inside a scroll view).
     */
    public int getShowHeight() {
        View parent = (View) getParent();
        return parent.getMeasuredHeight() - parent.getPaddingTop() - parent.getPaddingBottom();
    }

    private int getHeaderHeight() {
        int stepDp = Resources.getSystem().getDisplayMetrics().heightPixels < SMALL_SCREEN_HEIGHT
                ? SMALL_SCREEN_CARD_STEP_DP : CARD_STEP_DP;
        return dp2px(stepDp) + mOverlapGaps * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int headerHeight = getHeaderHeight();
        int childTop = getPaddingTop();
        int contentBottom = childTop;
        int maxWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.mHeaderHeight = headerHeight;
            childTop += lp.topMargin;
            if (i != 0) {
                childTop -= mOverlapGaps * 2;
            }
            contentBottom = Math.max(contentBottom, childTop + child.getMeasuredHeight() + lp.bottomMargin);
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            childTop += lp.mHeaderHeight;
        }
        mContentHeight = contentBottom + getPaddingBottom();
        setMeasuredDimension(resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(mContentHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childTop = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            childTop += lp.topMargin;
            if (i != 0) {
                childTop -= mOverlapGaps * 2;
            }
            int childLeft = getPaddingLeft() + lp.leftMargin;
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            childTop += lp.mHeaderHeight;
        }
        // Fewer or smaller cards than before may leave the old scroll position past the end.
        if (getScrollY() > getScrollRange()) {
            scrollTo(0, getScrollRange());
        }
    }

    private int getScrollRange() {
        return Math.max(0, mContentHeight - getHeight());
    }

    private boolean canDrag() {
        return isScrollAllowed() && getScrollRange() > 0;
    }

    private void startDragging(float y) {
        mDragging = true;
        mLastTouchY = y;
        // Keeps an enclosing pager from taking over a vertical drag.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Takes the touch from the card under the finger once it moves vertically past the touch slop,
     * so a tap still reaches the card.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchY = event.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && canDrag() && Math.abs(event.getY() - mLastTouchY) > mTouchSlop) {
                    startDragging(event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchY = event.getY();
                return canDrag();
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && canDrag() && Math.abs(event.getY() - mLastTouchY) > mTouchSlop) {
                    startDragging(event.getY());
                }
                if (mDragging) {
                    int scrollY = getScrollY() + (int) (mLastTouchY - event.getY());
                    scrollTo(0, Math.max(0, Math.min(scrollY, getScrollRange())));
                    mLastTouchY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
        }
        return true;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends MarginLayoutParams {

        /**
         * Height of the strip of this card that stays visible above the next card. The stack
         * sets it each time it measures.
         */
        public int mHeaderHeight;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
