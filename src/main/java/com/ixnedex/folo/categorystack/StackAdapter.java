/*
 * Holds a list of CategoryResultData items for a CardStackView and hands each one, with its
 * position and view holder, to a subclass's bindView. updateData replaces the list contents and
 * then notifies the view, while setData only replaces them, so a caller using setData alone must
 * notify the view itself.
 */
package com.ixnedex.folo.categorystack;

import android.content.Context;
import android.view.LayoutInflater;

import com.ixnedex.folo.apiResponseClasses.CategoryResultData;

import java.util.ArrayList;

public abstract class StackAdapter extends CardStackView.Adapter<CardStackView.ViewHolder> {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private ArrayList<CategoryResultData> mData;

    public StackAdapter(Context context) {
        super();
        this.mContext = context;
        this.mInflater =  LayoutInflater.from(context);
        mData = new ArrayList<>();
    }

    public void updateData(ArrayList<CategoryResultData> data){
        setData(data);
        notifyDataSetChanged();
    }

    public void setData(ArrayList<CategoryResultData> data) {
        // The list is cleared and refilled in place rather than reassigned; a null argument leaves
        // it empty, so getItemCount then returns 0.
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
    }

    protected LayoutInflater getLayoutInflater() {
        return mInflater;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract void bindView(CategoryResultData data, int position, CardStackView.ViewHolder holder);

    @Override
    public void onBindViewHolder(CardStackView.ViewHolder holder, int position) {
        CategoryResultData data = getItem(position);
        bindView(data, position, holder);

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private CategoryResultData getItem(int position){
        return mData.get(position);
    }
}
