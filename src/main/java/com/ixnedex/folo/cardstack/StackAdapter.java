package com.ixnedex.folo.cardstack;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds its own copy of the items. Subclasses only draw an item, through bindView, for a position
 * below getItemCount().
 */
public abstract class StackAdapter<T> extends CardStackView.Adapter<CardStackView.ViewHolder> {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final List<T> mData;

    public StackAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        mData = new ArrayList<>();
    }

    /**
     * Copies the entries, so later changes to the passed list are not seen, and then rebuilds
     * every card. A null list leaves the adapter empty.
     */
    public void updateData(List<T> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    protected LayoutInflater getLayoutInflater() {
        return mInflater;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract void bindView(T data, int position, CardStackView.ViewHolder holder);

    @Override
    public void onBindViewHolder(CardStackView.ViewHolder holder, int position) {
        bindView(mData.get(position), position, holder);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
