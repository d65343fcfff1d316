/*
 * Builds the animations that open and close one selected card in a CardStackView. On expand the
 * selected card glides to the top of the visible content while every other child tilts or
 * straightens and slides sideways and upward; on collapse each child returns to zero translation.
 * The selected card's Y before expanding is kept in itemY so the collapse can move it back there,
 * which means expand must run before collapse. Animators are only added to mSet, inherited from
 * ChildAnimatorAdapter; nothing here starts it.
 */
package com.ixnedex.folo.childCardStack;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import com.ixnedex.folo.utils.FoloLog;

public class AllSpreadAnimatorAdapter extends ChildAnimatorAdapter{

    private final String TAG = AllSpreadAnimatorAdapter.class.getSimpleName();
    /**
     * Screen width in pixels, read once at construction from the system display metrics, so no
     * Context is needed for it; it sizes how far the two neighbours of the selected card slide.
     */
    private int mScreenWidth;

    /**
     * Y of the selected card just before expansion; itemCollapseAnimatorSet uses it as the target
     * to return to.
     */
    private float itemY;
    private float expandedY;

    public AllSpreadAnimatorAdapter(CardStackView cardStackView, Context context) {
        super(cardStackView, context);
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void itemExpandAnimatorSet(CardStackView.ViewHolder viewHolder, int position) {
        final View itemView = viewHolder.itemView;
        itemView.clearAnimation();

        // Each child index is compared with getSelectPosition, so child order is treated as
        // adapter position. The branches are tested in order, so the two direct neighbours get
        // their own moves before the general above and below cases.
        for (int i=0;i<mCardStackView.getChildCount();i++){
            View child = mCardStackView.getChildAt(i);
            child.clearAnimation();

            if (i == mCardStackView.getSelectPosition()){
                itemY = itemView.getY();
                expandedY = mCardStackView.getScrollY() + mCardStackView.getPaddingTop();

                mCardStackView.dp2px(3);
                int distance = 0;

                // Moves the selected card from its current Y to scrollY plus top padding, the top
                // edge of the visible content; with distance 0 it sits flush at that edge.
                ObjectAnimator oa = ObjectAnimator.ofFloat(itemView, View.Y, itemView.getY(), mCardStackView.getScrollY() + mCardStackView.getPaddingTop() - distance);
                mSet.setDuration(500);
                mSet.play(oa);
            } else  if (i == mCardStackView.getSelectPosition() - 1){
                // With a single value the animator starts from the view's current rotation, so any
                // tilt straightens to 0 within 100 ms.
                ValueAnimator rotation = ObjectAnimator.ofPropertyValuesHolder(child, PropertyValuesHolder.ofFloat("rotation", 0));
                rotation.setDuration(100);

                ValueAnimator translateX = ObjectAnimator.ofPropertyValuesHolder(child, PropertyValuesHolder.ofFloat("translationX", 0, mScreenWidth - mCardStackView.dp2px(20)));
                ValueAnimator translateY = ObjectAnimator.ofPropertyValuesHolder(child, PropertyValuesHolder.ofFloat("translationY", 0, -(mCardStackView.dp2px(60)*i)));

                // The slides wait 100 ms, until the rotation has finished, then run over 2000 ms.
                translateX.setStartDelay(100);
                translateY.setStartDelay(100);

                translateX.setDuration(2000);
                translateY.setDuration(2000);

                mSet.playTogether(rotation, translateX, translateY);
            } else if (i == mCardStackView.getSelectPosition() + 1){
                ValueAnimator rotation = ObjectAnimator.ofPropertyValuesHolder(child, PropertyValuesHolder.ofFloat("rotation", 0));
                rotation.setDuration(100);

                ValueAnimator translateX = ObjectAnimator.ofPropertyValuesHolder(child, PropertyValuesHolder.ofFloat("translationX", 0, -(mScreenWidth - mCardStackView.dp2px(20))));
                ValueAnimator translateY = ObjectAnimator.ofPropertyValuesHolder(child, PropertyValuesHolder.ofFloat("translationY", 0, -(mCardStackView.dp2px(60)*i)));

                translateX.setStartDelay(100);
                translateY.setStartDelay(100);

                translateX.setDuration(2000);
                translateY.setDuration(2000);

                mSet.playTogether(rotation, translateX, translateY);
            } else if (i > mCardStackView.getSelectPosition() ){
                ValueAnimator rotation = ObjectAnimator.ofPropertyValuesHolder(child, PropertyValuesHolder.ofFloat("rotation", -3));
                rotation.setDuration(100);

                ValueAnimator translateX = ObjectAnimator.ofPropertyValuesHolder(child, PropertyValuesHolder.ofFloat("translationX", 0, -1200f*(i+1)));
                ValueAnimator translateY = ObjectAnimator.ofPropertyValuesHolder(child, PropertyValuesHolder.ofFloat("translationY", 0, -400f*i));

                translateX.setStartDelay(100);
                translateY.setStartDelay(100);

                translateX.setDuration(2000);
                translateY.setDuration(2000);

                mSet.playTogether(rotation, translateX, translateY);
            }else {
                ValueAnimator rotation = ObjectAnimator.ofPropertyValuesHolder(child, PropertyValuesHolder.ofFloat("rotation", -3));
                rotation.setDuration(100);

                ValueAnimator translateX = ObjectAnimator.ofPropertyValuesHolder(child, PropertyValuesHolder.ofFloat("translationX", 0, 1200f*(i+1)));
                ValueAnimator translateY = ObjectAnimator.ofPropertyValuesHolder(child, PropertyValuesHolder.ofFloat("translationY", 0, -400f*i));

                translateX.setStartDelay(100);
                translateY.setStartDelay(100);

                translateX.setDuration(2000);
                translateY.setDuration(2000);
                mSet.playTogether(rotation, translateX, translateY);
            }
        }
    }

    /**
     * Start values come from the same formulas as the expand rather than from each view's current
     * translation, so they line up only if child order, selection and screen width are unchanged
     * since expanding. Every translation ends at 0 over 500 ms after a 100 ms delay.
     */
    @Override
    protected void itemCollapseAnimatorSet(CardStackView.ViewHolder viewHolder) {
        final View itemView = viewHolder.itemView;
        itemView.clearAnimation();

        mSet.setDuration(500);


        mCardStackView.getPaddingTop();

        for (int i=0;i<mCardStackView.getChildCount();i++){

            View child = mCardStackView.getChildAt(i);
            // Every child is forced back to VISIBLE before it is animated, so children hidden
            // elsewhere reappear.
            child.setVisibility(View.VISIBLE);
            child.clearAnimation();

            if (i == mCardStackView.getSelectPosition()){
                FoloLog.e(TAG, "itemCollapseAnimatorSet itemY is : "+itemView.getY() );
                FoloLog.e(TAG, "itemCollapseAnimatorSet expandedY is : "+(mCardStackView.getScrollY() + mCardStackView.getPaddingTop()) );

                // Starts where expand left the card and moves it back to itemY.
                ObjectAnimator oa = ObjectAnimator.ofFloat(itemView, View.Y, itemView.getY(), itemY);
                mSet.setDuration(500);
                mSet.play(oa);
            } else  if (i == mCardStackView.getSelectPosition() - 1){
                ValueAnimator rotation = ObjectAnimator.ofPropertyValuesHolder(child, PropertyValuesHolder.ofFloat("rotation", 0));
                rotation.setDuration(100);

                ValueAnimator translateX = ObjectAnimator.ofPropertyValuesHolder(child, PropertyValuesHolder.ofFloat("translationX", mScreenWidth - mCardStackView.dp2px(20), 0));
                ValueAnimator translateY = ObjectAnimator.ofPropertyValuesHolder(child, PropertyValuesHolder.ofFloat("translationY", -(mCardStackView.dp2px(60)*i), 0));

                translateX.setStartDelay(100);
                translateY.setStartDelay(100);

                translateX.setDuration(500);
                translateY.setDuration(500);

                mSet.playTogether(rotation, translateX, translateY);
            } else if (i == mCardStackView.getSelectPosition() + 1){
                ValueAnimator rotation = ObjectAnimator.ofPropertyValuesHolder(child, PropertyValuesHolder.ofFloat("rotation", 0));
                rotation.setDuration(100);

                ValueAnimator translateX = ObjectAnimator.ofPropertyValuesHolder(child, PropertyValuesHolder.ofFloat("translationX", -(mScreenWidth - mCardStackView.dp2px(20)), 0));
                ValueAnimator translateY = ObjectAnimator.ofPropertyValuesHolder(child, PropertyValuesHolder.ofFloat("translationY", -(mCardStackView.dp2px(60)*i), 0));

                translateX.setStartDelay(100);
                translateY.setStartDelay(100);

                translateX.setDuration(500);
                translateY.setDuration(500);

                mSet.playTogether(rotation, translateX, translateY);
            } else if (i > mCardStackView.getSelectPosition() ){
                ValueAnimator rotation = ObjectAnimator.ofPropertyValuesHolder(child, PropertyValuesHolder.ofFloat("rotation", 0));
                rotation.setDuration(100);

                ValueAnimator translateX = ObjectAnimator.ofPropertyValuesHolder(child, PropertyValuesHolder.ofFloat("translationX", -1200f*(i+1), 0));
                ValueAnimator translateY = ObjectAnimator.ofPropertyValuesHolder(child, PropertyValuesHolder.ofFloat("translationY", -400f*i, 0));

                translateX.setStartDelay(100);
                translateY.setStartDelay(100);

                translateX.setDuration(500);
                translateY.setDuration(500);

                mSet.playTogether(rotation, translateX, translateY);
            }else {
                ValueAnimator rotation = ObjectAnimator.ofPropertyValuesHolder(child, PropertyValuesHolder.ofFloat("rotation", 0));
                rotation.setDuration(100);

                ValueAnimator translateX = ObjectAnimator.ofPropertyValuesHolder(child, PropertyValuesHolder.ofFloat("translationX", 1200f*(i+1), 0));
                ValueAnimator translateY = ObjectAnimator.ofPropertyValuesHolder(child, PropertyValuesHolder.ofFloat("translationY", -400f*i, 0));

                translateX.setStartDelay(100);
                translateY.setStartDelay(100);

                translateX.setDuration(500);
                translateY.setDuration(500);
                mSet.playTogether(rotation, translateX, translateY);
            }
        }
    }
}
