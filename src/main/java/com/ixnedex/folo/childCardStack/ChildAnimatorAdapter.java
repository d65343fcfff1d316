package com.ixnedex.folo.childCardStack;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Opens and closes the cards of a childCardStack CardStackView. A subclass only fills mSet with
 * the moves of the cards; this class runs it and tells the holder. A tap while an animation runs
 * is ignored.
 */
public abstract class ChildAnimatorAdapter {

    protected CardStackView mCardStackView;
    protected AnimatorSet mSet;

    public ChildAnimatorAdapter(CardStackView cardStackView, Context context) {
        this.mCardStackView = cardStackView;
    }

    /**
     * Runs after the selection is set to position, so getSelectPosition() is the card to open.
     */
    protected abstract void itemExpandAnimatorSet(CardStackView.ViewHolder viewHolder, int position);

    /**
     * Runs while the selection still holds the card to close.
     */
    protected abstract void itemCollapseAnimatorSet(CardStackView.ViewHolder viewHolder);

    /**
     * Closes the card at position if it is the open one, and opens it otherwise.
     */
    void itemClick(CardStackView.ViewHolder viewHolder, int position) {
        if (mSet != null && mSet.isRunning()) {
            return;
        }
        mSet = new AnimatorSet();
        mSet.setInterpolator(new AccelerateDecelerateInterpolator());
        if (mCardStackView.getSelectPosition() == position) {
            onItemCollapse(viewHolder, position);
        } else {
            onItemExpand(viewHolder, position);
        }
        mSet.start();
    }

    private void onItemExpand(final CardStackView.ViewHolder viewHolder, final int position) {
        CardStackView.ViewHolder previousHolder = mCardStackView.getViewHolder(mCardStackView.getSelectPosition());
        if (previousHolder != null) {
            previousHolder.onItemExpand(false);
        }
        mCardStackView.setSelectPosition(position);
        itemExpandAnimatorSet(viewHolder, position);
        mSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                viewHolder.onAnimationStateChangeNew(0, true, position);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                viewHolder.onItemExpand(true);
                viewHolder.onAnimationStateChangeNew(1, true, position);
            }
        });
    }

    private void onItemCollapse(final CardStackView.ViewHolder viewHolder, final int position) {
        itemCollapseAnimatorSet(viewHolder);
        mSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                viewHolder.onAnimationStateChangeNew(0, false, position);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mCardStackView.setSelectPosition(-1);
                viewHolder.onItemExpand(false);
                viewHolder.onAnimationStateChangeNew(1, false, position);
            }
        });
    }
}
