package com.ixnedex.folo.categorystack;

import android.content.ClipData;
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
 * Stack of the edit-categories screen. The adapter builds one card per item. A long press on a
 * card reports its index and starts a drag whose local state is that card, which is hidden while
 * it is dragged; the screen's drag listener moves it and shows it again. A tap opens or closes a
 * card through the AnimatorAdapter only while ALLOW_CLICK is true.
 */
public class CardStackView extends CardStackLayout {

    /**
     * When false, a tap on a card neither opens nor closes it. Shared by every view of this type.
     */
    public static boolean ALLOW_CLICK = true;

    private Adapter<ViewHolder> mAdapter;
    private AnimatorAdapter mAnimatorAdapter;
    private OnItemLongClickListener mItemLongClickListener;
    private final List<ViewHolder> mViewHolders = new ArrayList<>();
    private int mSelectPosition = -1;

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

    public void setItemLongClickListener(OnItemLongClickListener listener) {
        mItemLongClickListener = listener;
    }

    /**
     * Builds the cards again from the adapter, closed, so the selection is cleared too.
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
                public boolean onLongClick(View card) {
                    startCardDrag(card);
                    return true;
                }
            });
            mAdapter.onBindViewHolder(holder, i);
        }
    }

    /**
     * The index is the card's place among the children now, which a drag in progress may have
     * changed from its adapter position.
     */
    @SuppressWarnings("deprecation")
    private void startCardDrag(View card) {
        if (mItemLongClickListener != null) {
            mItemLongClickListener.onItemLongClick(indexOfChild(card));
        }
        card.startDrag(ClipData.newPlainText("", ""), new DragShadowBuilder(card), card, 0);
        card.setVisibility(View.INVISIBLE);
    }

    ViewHolder getViewHolder(int position) {
        if (position < 0 || position >= mViewHolders.size()) {
            return null;
        }
        return mViewHolders.get(position);
    }

    /**
     * The stack sits in the screen's scroll view, so it never scrolls by itself.
     */
    @Override
    protected boolean isScrollAllowed() {
        return false;
    }

    int getSelectPosition() {
        return mSelectPosition;
    }

    void setSelectPosition(int selectPosition) {
        mSelectPosition = selectPosition;
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int index);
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
    }
}
