package com.ixnedex.folo.categorystack;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Opens and closes the cards of a categorystack CardStackView. A subclass only fills mSet with the
 * moves of the cards; this class runs it and tells the holder. A tap while an animation runs is
 * ignored.
 */
public abstract class AnimatorAdapter {

    protected CardStackView mCardStackView;
    protected AnimatorSet mSet;

    public AnimatorAdapter(CardStackView cardStackView) {
        this.mCardStackView = cardStackView;
    }

    /**
     * Runs after the selection is set to position.
     */
    protected abstract void itemExpandAnimatorSet(CardStackView.ViewHolder viewHolder, int position);

    /**
     * Runs while the selection still holds the card to close.
     */
    protected abstract void itemCollapseAnimatorSet(CardStackView.ViewHolder viewHolder);

    /**
     * Closes the card at position if it is the open one, and opens it otherwise.
     */
    void itemClick(final CardStackView.ViewHolder viewHolder, int position) {
        if (mSet != null && mSet.isRunning()) {
            return;
        }
        mSet = new AnimatorSet();
        mSet.setInterpolator(new AccelerateDecelerateInterpolator());
        if (mCardStackView.getSelectPosition() == position) {
            itemCollapseAnimatorSet(viewHolder);
            mSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mCardStackView.setSelectPosition(-1);
                    viewHolder.onItemExpand(false);
                }
            });
        } else {
            CardStackView.ViewHolder previousHolder = mCardStackView.getViewHolder(mCardStackView.getSelectPosition());
            if (previousHolder != null) {
                previousHolder.onItemExpand(false);
            }
            mCardStackView.setSelectPosition(position);
            itemExpandAnimatorSet(viewHolder, position);
            mSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    viewHolder.onItemExpand(true);
                }
            });
        }
        mSet.start();
    }
}
