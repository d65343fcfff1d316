/*
 * Animates a stack of cards when one is expanded or collapsed. It adds ObjectAnimators on each
 * child's Y position to the shared mSet set held by the base adapter and adjusts each child's
 * elevation. On expand, the selected card moves up or into a fixed slot and the others sink into a
 * pile near the bottom, with offsets chosen by which profile or dashboard view holder was tapped.
 * On collapse, it hides any open profile panel in the hosting activity and lays every card back
 * out as an overlapping stack from the top padding.
 */
package com.ixnedex.folo.cardstack;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import com.ixnedex.folo.activities.NewProfileActivity;
import com.ixnedex.folo.adapters.DashboardStackAdapter;
import com.ixnedex.folo.adapters.ProfileStackAdapter;
import com.ixnedex.folo.utils.FoloLog;

public class AllMoveDownAnimatorAdapter extends AnimatorAdapter {

    private String TAG = AllMoveDownAnimatorAdapter.class.getSimpleName();
    /**
     * Physical screen height in pixels, read once from the system display metrics rather than from
     * the activity's context.
     */
    private final int mScreenHeight;

    public AllMoveDownAnimatorAdapter(CardStackView cardStackView, Context context) {
        super(cardStackView, context);

        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        mScreenHeight = dm.heightPixels;
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void itemExpandAnimatorSet(CardStackView.ViewHolder viewHolder, int position) {
        View itemView = viewHolder.itemView;
        itemView.clearAnimation();

        // Selected classes, TV favourite and notification profile panels are not moved here; every
        // other holder is sent to the top of the visible area, at scroll offset plus top padding.
        if (viewHolder instanceof ProfileStackAdapter.ProfileClassesAndTimetable ||
                viewHolder instanceof ProfileStackAdapter.ProfileTvFavouriteViewHolderNew ||
                viewHolder instanceof ProfileStackAdapter.ProfileNotificationItemViewHolder) {

        } else {
            ObjectAnimator oa = ObjectAnimator.ofFloat(itemView, View.Y, itemView.getY(),
                    (float) (mCardStackView.getScrollY() + mCardStackView.getPaddingTop()));
            // A later setDuration call on mSet replaces an earlier one, so the value set last
            // before the set runs is the one used.
            mSet.setDuration(400);
            mSet.setDuration(0);
            mSet.play(oa);
        }

        // Counts the cards after the selection as they are placed, so each sits one small step
        // lower than the one before.
        int collpaseShowItemCount = 0;

        // Profile branch: the four profile holders use their own offsets.
        if (viewHolder instanceof ProfileStackAdapter.ProfileFirstItemViewHolder ||
                viewHolder instanceof ProfileStackAdapter.ProfileClassesAndTimetable ||
                viewHolder instanceof ProfileStackAdapter.ProfileTvFavouriteViewHolderNew ||
                viewHolder instanceof ProfileStackAdapter.ProfileNotificationItemViewHolder) {

            for (int i = 0; i < mCardStackView.getChildCount(); i++) {
                ObjectAnimator oAnim;
                View child = mCardStackView.getChildAt(i);
                child.clearAnimation();

                if (i == mCardStackView.getSelectPosition()) {

                    // The first profile card keeps its place at the top. Any other panel drops to
                    // dp2px(364) above the bottom of the shown area and gets negative elevation,
                    // so later cards draw over it.
                    if (!(viewHolder instanceof ProfileStackAdapter.ProfileFirstItemViewHolder)) {
                        int showHeight = mCardStackView.dp2px(364);
                        if (mScreenHeight < 1150) {
                            showHeight = mCardStackView.dp2px(364);
                        }

                        // Example: with getShowHeight() at 2000, scroll 0 and dp2px(364) returning
                        // 728, the card moves to Y 1272.
                        int YHeight = mCardStackView.getShowHeight() + mCardStackView.getScrollY() - showHeight;

                        oAnim = ObjectAnimator.ofFloat(child, View.Y, child.getY(),
                                (float) (YHeight));

                        child.setElevation(-5f);

                        mSet.setDuration(500);
                        mSet.play(oAnim);
                    }

                } else {
                    FoloLog.e(AllMoveDownAnimatorAdapter.class.getSimpleName(), "collapseShowItemCount  is : " + collpaseShowItemCount);
                    FoloLog.e(AllMoveDownAnimatorAdapter.class.getSimpleName(), "mCardStackView.getNumBottomShow()  is : " + mCardStackView.getNumBottomShow());
                    // Cards after the selection form a pile. The n-th one lands at showHeight +
                    // scrollY minus dp2px(270) for the first-item holder or dp2px(290) otherwise,
                    // plus n × dp2px(5). Its rising elevation lets each card overlap the one
                    // before.
                    if (i > mCardStackView.getSelectPosition()) {
                        mSet.setDuration(400);
                        collpaseShowItemCount++;
                        child.setElevation(i + 1);
                        if (viewHolder instanceof ProfileStackAdapter.ProfileFirstItemViewHolder) {
                            oAnim = ObjectAnimator.ofFloat(child, View.Y, child.getY(),
                                    (float) ((mCardStackView.getShowHeight() + mCardStackView.getScrollY()
                                            - mCardStackView.dp2px(270))
                                            + mCardStackView.dp2px(5) * collpaseShowItemCount));
                            mSet.play(oAnim);
                        } else {
                            oAnim = ObjectAnimator.ofFloat(child, View.Y, child.getY(),
                                    (float) ((mCardStackView.getShowHeight() + mCardStackView.getScrollY()
                                            - mCardStackView.dp2px(290))
                                            + mCardStackView.dp2px(5) * collpaseShowItemCount));
                            mSet.play(oAnim);
                        }
                    } else {
                        // Cards before the selection go behind with negative elevation and jump
                        // with no duration to showHeight plus ten times the scroll offset; at
                        // scroll 0 that is the bottom edge of the shown area.
                        child.setElevation(-5f);
                        oAnim = ObjectAnimator.ofFloat(child, View.Y, child.getY(),
                                (float) ((mCardStackView.getShowHeight() + mCardStackView.getScrollY() * 10)));
                        mSet.setDuration(0);
                        mSet.play(oAnim);
                    }
                }
            }
        } else {
            // Dashboard branch, used for every holder outside the profile set above.
            for (int i = 0; i < mCardStackView.getChildCount(); i++) {
                ObjectAnimator oAnim;
                View child = mCardStackView.getChildAt(i);
                child.clearAnimation();

                if (i == mCardStackView.getSelectPosition()) {

                    // Only dashboard item, last-item and birthday holders are moved. The selected
                    // card goes to dp2px(170) above the bottom of the shown area, behind the
                    // others.
                    if (viewHolder instanceof DashboardStackAdapter.DashboardItemViewHolder ||
                            viewHolder instanceof DashboardStackAdapter.DashboardLastItemViewHolder ||
                            viewHolder instanceof DashboardStackAdapter.DashboardBirthdayViewHolder) {

                        int showHeight = mCardStackView.dp2px(170);
                        if (mScreenHeight < 1150) {
                            showHeight = mCardStackView.dp2px(170);
                        }

                        int YHeight = mCardStackView.getShowHeight() + mCardStackView.getScrollY() - showHeight;

                        oAnim = ObjectAnimator.ofFloat(child, View.Y, child.getY(),
                                (float) (YHeight));

                        child.setElevation(-5f);

                        mSet.setDuration(500);
                        mSet.play(oAnim);
                    }
                } else {
                    FoloLog.e(AllMoveDownAnimatorAdapter.class.getSimpleName(), "collapseShowItemCount  is : " + collpaseShowItemCount);
                    FoloLog.e(AllMoveDownAnimatorAdapter.class.getSimpleName(), "mCardStackView.getNumBottomShow()  is : " + mCardStackView.getNumBottomShow());
                    if (i > mCardStackView.getSelectPosition()) {
                        mSet.setDuration(400);
                        collpaseShowItemCount++;
                        // For these holders, cards after the selection use i − 1 and cards before
                        // it use i, so the pile closes the gap left by the selected card. With
                        // selection 2, children 0, 1, 3 and 4 get 0, 1, 2 and 3 times dp2px(4).
                        if (viewHolder instanceof DashboardStackAdapter.DashboardItemViewHolder ||
                                viewHolder instanceof DashboardStackAdapter.DashboardLastItemViewHolder ||
                                viewHolder instanceof DashboardStackAdapter.DashboardBirthdayViewHolder) {
                            oAnim = ObjectAnimator.ofFloat(child, View.Y, child.getY(),
                                    (float) ((mCardStackView.getShowHeight() + mCardStackView.getScrollY()
                                            - mCardStackView.dp2px(74))
                                            + mCardStackView.dp2px(4) * (i - 1)));
                            mSet.play(oAnim);
                        } else {
                            // Other holders stack the later cards dp2px(200) above the bottom,
                            // stepping by dp2px(5) for each card counted.
                            oAnim = ObjectAnimator.ofFloat(child, View.Y, child.getY(),
                                    (float) ((mCardStackView.getShowHeight() + mCardStackView.getScrollY()
                                            - mCardStackView.dp2px(200))
                                            + mCardStackView.dp2px(5) * collpaseShowItemCount));
                            mSet.play(oAnim);
                        }

                        child.setElevation(i + 1);
                    } else {

                        int mSelectPosition = mCardStackView.getSelectPosition();

                        FoloLog.d(TAG, "stackHeightDebug, mSelectPosition, " + mSelectPosition);
                        FoloLog.w(TAG, "stackHeightDebug, i, " + i);

                        // Cards before the selection join the same bottom pile at step i, whatever
                        // the holder type.
                        oAnim = ObjectAnimator.ofFloat(child, View.Y, child.getY(),
                                (float) ((mCardStackView.getShowHeight() + mCardStackView.getScrollY()
                                        - mCardStackView.dp2px(74))
                                        + mCardStackView.dp2px(4) * i));
                        mSet.play(oAnim);
                        child.setElevation(i + 1);
                    }
                }
            }
        }
    }

    /**
     * Restores the stack: it first hides the matching profile panel, then animates every child
     * back to its resting Y over 400 ms.
     */
    @Override
    protected void itemCollapseAnimatorSet(CardStackView.ViewHolder viewHolder) {
        View itemView = viewHolder.itemView;
        itemView.clearAnimation();

        // The hide calls run only when the hosting context is NewProfileActivity; other hosts go
        // straight to the layout.
        if (context instanceof NewProfileActivity) {
            if (viewHolder instanceof ProfileStackAdapter.ProfileClassesAndTimetable) {
                ((NewProfileActivity) context).hideView();
            } else if (viewHolder instanceof ProfileStackAdapter.ProfileNotificationItemViewHolder) {
                ((NewProfileActivity) context).hideNotificationsView();
            } else if (viewHolder instanceof ProfileStackAdapter.ProfileTvFavouriteViewHolderNew) {
                ((NewProfileActivity) context).hideTvFavouriteView();
            }
        }

        mSet.setDuration(400);
        // Each card's top is the running sum of top margins and header heights, pulled up by twice
        // the overlap gap from the second card on. Example: padding 0, margins 0, header 100 and
        // gap 10 give Y values 0, 80 and 160.
        int childTop = mCardStackView.getPaddingTop();
        for (int i = 0; i < mCardStackView.getChildCount(); i++) {
            View child = mCardStackView.getChildAt(i);
            // Children hidden while the card was expanded are made visible again.
            child.setVisibility(View.VISIBLE);
            child.clearAnimation();
            // Elevation i lets each later card draw over the earlier ones.
            child.setElevation(i);
            ObjectAnimator oAnim;
            CardStackView.LayoutParams lp = (CardStackView.LayoutParams) child.getLayoutParams();
            childTop += lp.topMargin;
            if (i != 0) {
                childTop -= mCardStackView.getOverlapGaps() * 2;
                oAnim = ObjectAnimator.ofFloat(child, View.Y, child.getY()
                        , (float) childTop);
                mSet.play(oAnim);
            } else {
                oAnim = ObjectAnimator.ofFloat(child, View.Y, child.getY()
                        , (float) childTop);
                mSet.play(oAnim);
            }
            childTop += lp.mHeaderHeight;
        }
    }
}
