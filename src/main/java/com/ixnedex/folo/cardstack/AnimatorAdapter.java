package com.ixnedex.folo.cardstack;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Opens and closes the cards of a CardStackView. A subclass only fills mSet with the moves of the
 * cards; this class runs it and tells the holder. A tap while an animation runs is ignored.
 */
public abstract class AnimatorAdapter {

    protected CardStackView mCardStackView;
    protected AnimatorSet mSet;
    protected Context context;

    public AnimatorAdapter(CardStackView cardStackView, Context context) {
        this.mCardStackView = cardStackView;
        this.context = context;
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
            onItemCollapse(viewHolder);
        } else {
            onItemExpand(viewHolder, position);
        }
        mSet.start();
    }

    private void onItemExpand(final CardStackView.ViewHolder viewHolder, int position) {
        CardStackView.ViewHolder previousHolder = mCardStackView.getViewHolder(mCardStackView.getSelectPosition());
        if (previousHolder != null) {
            previousHolder.onItemExpand(false);
        }
        mCardStackView.setSelectPosition(position);
        itemExpandAnimatorSet(viewHolder, position);
        mSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                viewHolder.onAnimationStateChange(0, true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                viewHolder.onItemExpand(true);
                viewHolder.onAnimationStateChange(1, true);
            }
        });
    }

    private void onItemCollapse(final CardStackView.ViewHolder viewHolder) {
        itemCollapseAnimatorSet(viewHolder);
        mSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                viewHolder.onAnimationStateChange(0, false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared first: a holder may rebuild the stack from here, and the rebuilt cards
                // must not see this card as open.
                mCardStackView.setSelectPosition(-1);
                viewHolder.onItemExpand(false);
                viewHolder.onAnimationStateChange(1, false);
            }
        });
    }
}
