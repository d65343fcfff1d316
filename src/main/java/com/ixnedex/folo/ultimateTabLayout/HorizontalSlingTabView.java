package com.ixnedex.folo.ultimateTabLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * The row of tabs inside UltimateTabLayout. The selected tab is bold with a bar under it, and the
 * tab marked by setDateColor (today's page) has its own text colour. Taps are handled here rather
 * than by the tabs, so a touch listener set on this view that consumes touches locks the tabs.
 */
public class HorizontalSlingTabView extends LinearLayout {

    private static final int TAB_TEXT_COLOR = Color.DKGRAY;
    private static final int DATE_TEXT_COLOR = Color.rgb(0x1E, 0x88, 0xE5);
    private static final int INDICATOR_COLOR = Color.BLACK;
    private static final int BADGE_COLOR = Color.RED;

    /**
     * The strip created last, which is the one on screen, for the static setDateColor.
     */
    private static WeakReference<HorizontalSlingTabView> sCurrentStrip;

    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight;
    private final int mTouchSlop;
    private OnClickTabListener mOnClickTabListener;
    private int mSelectedPosition = -1;
    private int mDatePosition = -1;
    private float mDownX;

    public HorizontalSlingTabView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // Lets onDraw draw the bar under the selected tab.
        setWillNotDraw(false);
        mIndicatorPaint.setColor(INDICATOR_COLOR);
        mIndicatorHeight = dp2px(3);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        sCurrentStrip = new WeakReference<>(this);
    }

    /**
     * Gives the tab at position (today's page) the date colour on the strip on screen.
     */
    public static void setDateColor(int position) {
        HorizontalSlingTabView strip = sCurrentStrip == null ? null : sCurrentStrip.get();
        if (strip != null) {
            strip.mDatePosition = position;
            strip.updateTabStyles();
        }
    }

    void setOnClickTabListener(OnClickTabListener listener) {
        mOnClickTabListener = listener;
    }

    void setTabs(int count, IFTabAdapter tabAdapter) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(tabAdapter.getTitle(i));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(dp2px(14), 0, dp2px(14), 0);
            if (tabAdapter.isEnableBadge(i)) {
                ShapeDrawable badge = new ShapeDrawable(new OvalShape());
                badge.setIntrinsicWidth(dp2px(6));
                badge.setIntrinsicHeight(dp2px(6));
                badge.getPaint().setColor(BADGE_COLOR);
                tab.setCompoundDrawablesWithIntrinsicBounds(null, null, badge, null);
                tab.setCompoundDrawablePadding(dp2px(4));
            }
            addView(tab, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        updateTabStyles();
    }

    void setSelectedTab(int position) {
        mSelectedPosition = position;
        updateTabStyles();
        invalidate();
    }

    private void updateTabStyles() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setTextColor(i == mDatePosition ? DATE_TEXT_COLOR : TAB_TEXT_COLOR);
            tab.setTypeface(null, i == mSelectedPosition ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View selectedTab = getChildAt(mSelectedPosition);
        if (selectedTab != null) {
            canvas.drawRect(selectedTab.getLeft(), getHeight() - mIndicatorHeight,
                    selectedTab.getRight(), getHeight(), mIndicatorPaint);
        }
    }

    /**
     * A touch that lifts near where it went down is a tap on the tab under it; a drag is taken by
     * the enclosing scroll view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.abs(event.getX() - mDownX) < mTouchSlop) {
            int position = getTabAt(event.getX());
            if (position != -1 && mOnClickTabListener != null) {
                mOnClickTabListener.onClickTab(position);
            }
            performClick();
        }
        return true;
    }

    private int getTabAt(float x) {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            if (x >= tab.getLeft() && x < tab.getRight()) {
                return i;
            }
        }
        return -1;
    }

    private int dp2px(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
