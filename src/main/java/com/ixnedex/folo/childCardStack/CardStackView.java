package com.ixnedex.folo.childCardStack;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ixnedex.folo.cardstack.CardStackLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of the cards of one opened category. The adapter builds one card per item. A tap on a
 * card opens it, or closes it when it is the open one, through the ChildAnimatorAdapter, and the
 * card's holder is told: onAnimationStateChangeNew(0, willBeSelect, position) when the animation
 * starts, then at the end onItemExpand and onAnimationStateChangeNew(1, willBeSelect, position).
 * On closing, the selection is already -1 when the end callbacks run.
 */
public class CardStackView extends CardStackLayout {

    /**
     * When false, a tap on a card neither opens nor closes it (the profile pages, whose cards open
     * the editor through their own listener). Kept per view.
     */
    public boolean ALLOW_CLICK = true;

    private Adapter<ViewHolder> mAdapter;
    private ChildAnimatorAdapter mChildAnimatorAdapter;
    private final List<ViewHolder> mViewHolders = new ArrayList<>();
    private int mSelectPosition = -1;
    private int mNumBottomShow;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshView();
        }
    };

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter<ViewHolder> adapter) {
        if (mAdapter != null) {
            mAdapter.mObservable.unregisterObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.mObservable.registerObserver(mObserver);
        refreshView();
    }

    public void setChildAnimatorAdapter(ChildAnimatorAdapter childAnimatorAdapter) {
        mChildAnimatorAdapter = childAnimatorAdapter;
    }

    /**
     * Builds the cards again from the adapter. The new cards are laid out closed, so the selection
     * is cleared too.
     */
    private void refreshView() {
        removeAllViews();
        mViewHolders.clear();
        mSelectPosition = -1;
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            final int position = i;
            ViewHolder holder = mAdapter.onCreateView(this, mAdapter.getItemViewType(i));
            mViewHolders.add(holder);
            addView(holder.itemView);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ALLOW_CLICK && mChildAnimatorAdapter != null) {
                        mChildAnimatorAdapter.itemClick(mViewHolders.get(position), position);
                    }
                }
            });
            mAdapter.onBindViewHolder(holder, i);
        }
    }

    ViewHolder getViewHolder(int position) {
        if (position < 0 || position >= mViewHolders.size()) {
            return null;
        }
        return mViewHolders.get(position);
    }

    /**
     * Closes the open card, if any.
     */
    public void clearSelectPosition() {
        ViewHolder holder = getViewHolder(mSelectPosition);
        if (holder != null && mChildAnimatorAdapter != null) {
            mChildAnimatorAdapter.itemClick(holder, mSelectPosition);
        }
    }

    @Override
    protected boolean isScrollAllowed() {
        return mSelectPosition == -1;
    }

    public boolean isExpending() {
        return mSelectPosition != -1;
    }

    public int getSelectPosition() {
        return mSelectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        mSelectPosition = selectPosition;
    }

    /**
     * Item count of the adapter. It is already right while the cards are being built, unlike
     * getChildCount.
     */
    public int getTotalItems() {
        return mAdapter == null ? 0 : mAdapter.getItemCount();
    }

    public void setNumBottomShow(int numBottomShow) {
        mNumBottomShow = numBottomShow;
    }

    public static abstract class Adapter<VH extends ViewHolder> {

        private final DataSetObservable mObservable = new DataSetObservable();

        protected abstract VH onCreateView(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Makes the stack build all its cards again.
         */
        public void notifyDataSetChanged() {
            mObservable.notifyChanged();
        }
    }

    public static abstract class ViewHolder {

        public View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * true when the card has finished opening, false when it has finished closing (or another
         * card opens instead).
         */
        public abstract void onItemExpand(boolean b);

        /**
         * state 0 when the open or close animation starts, 1 when it ends; willBeSelect is true
         * when the card is opening; position is the card's position in the stack.
         */
        protected void onAnimationStateChangeNew(int state, boolean willBeSelect, int position) {
        }
    }
}
