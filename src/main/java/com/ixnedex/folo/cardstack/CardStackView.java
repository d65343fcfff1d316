package com.ixnedex.folo.cardstack;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Category stack of the dashboard, the add-category screen and the profile screen. The adapter
 * builds one card per item. A tap on a card opens it, or closes it when it is the open one, through
 * the AnimatorAdapter, and the card's holder is told: onAnimationStateChange(0, willBeSelect) when
 * the animation starts, then at the end onItemExpand and onAnimationStateChange(1, willBeSelect).
 * On closing, the selection is already -1 when the end callbacks run.
 */
public class CardStackView extends CardStackLayout {

    /**
     * When false, a tap on a card neither opens nor closes it; expandCard and collapseSelectedCard
     * still work. Kept per view, so the add-category screen turning it off does not reach the
     * dashboard stacks.
     */
    public boolean ALLOW_CLICK = true;

    private Adapter<ViewHolder> mAdapter;
    private AnimatorAdapter mAnimatorAdapter;
    private OnItemLongClickListener mItemLongClickListener;
    private final List<ViewHolder> mViewHolders = new ArrayList<>();
    private int mSelectPosition = -1;
    private int mNumBottomShow;
    private boolean mRefreshingView;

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

    public void setAnimatorAdapter(AnimatorAdapter animatorAdapter) {
        mAnimatorAdapter = animatorAdapter;
    }

    public void setItemLongClickListenr(OnItemLongClickListener listener) {
        mItemLongClickListener = listener;
    }

    /**
     * Builds the cards again from the adapter. The new cards are laid out closed, so the selection
     * is cleared too; an adapter that wants a card open again calls expandCard.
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
                    if (ALLOW_CLICK && mAnimatorAdapter != null) {
                        mAnimatorAdapter.itemClick(mViewHolders.get(position), position);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mItemLongClickListener == null) {
                        return false;
                    }
                    mItemLongClickListener.onItemLongClick();
                    return true;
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
     * Opens the card at position as a tap would, after the pending layout, so it also works right
     * after the cards were built. Nothing happens if that card is already open.
     */
    public void expandCard(final int position) {
        post(new Runnable() {
            @Override
            public void run() {
                ViewHolder holder = getViewHolder(position);
                if (holder != null && position != mSelectPosition && mAnimatorAdapter != null) {
                    mAnimatorAdapter.itemClick(holder, position);
                }
            }
        });
    }

    public void collapseSelectedCard() {
        ViewHolder holder = getViewHolder(mSelectPosition);
        if (holder != null && mAnimatorAdapter != null) {
            mAnimatorAdapter.itemClick(holder, mSelectPosition);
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

    public int getNumBottomShow() {
        return mNumBottomShow;
    }

    /**
     * A flag for the adapter; the view only keeps it.
     */
    public boolean getRefeshingView() {
        return mRefreshingView;
    }

    public void setRefeshingView(boolean refreshingView) {
        mRefreshingView = refreshingView;
    }

    public interface OnItemLongClickListener {
        void onItemLongClick();
    }

    /**
     * Implemented by DashboardActivity; the stack has no setter for it and does not call it.
     */
    public interface ItemExpendListener {
        void onItemExpend(boolean expend);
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
         * when the card is opening.
         */
        protected void onAnimationStateChange(int state, boolean willBeSelect) {
        }
    }
}
