package com.ixnedex.folo.categorystack;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Opening moves the card to the top of the shown area and every other card down into a pile at
 * its bottom. Closing puts every card back where the stack lays it out.
 */
public class AllMoveDownAnimatorAdapter extends AnimatorAdapter {

    public AllMoveDownAnimatorAdapter(CardStackView cardStackView) {
        super(cardStackView);
    }

    @Override
    protected void itemExpandAnimatorSet(CardStackView.ViewHolder viewHolder, int position) {
        int pileTop = mCardStackView.getShowHeight() + mCardStackView.getScrollY() - mCardStackView.dp2px(74);
        int pileCount = 0;
        mSet.setDuration(400);
        for (int i = 0; i < mCardStackView.getChildCount(); i++) {
            View child = mCardStackView.getChildAt(i);
            float targetY;
            if (i == position) {
                targetY = mCardStackView.getScrollY() + mCardStackView.getPaddingTop();
            } else {
                targetY = pileTop + mCardStackView.dp2px(4) * pileCount;
                pileCount++;
            }
            mSet.play(ObjectAnimator.ofFloat(child, View.Y, child.getY(), targetY));
        }
    }

    @Override
    protected void itemCollapseAnimatorSet(CardStackView.ViewHolder viewHolder) {
        mSet.setDuration(400);
        for (int i = 0; i < mCardStackView.getChildCount(); i++) {
            View child = mCardStackView.getChildAt(i);
            mSet.play(ObjectAnimator.ofFloat(child, View.TRANSLATION_Y, child.getTranslationY(), 0f));
        }
    }
}
