/*
 * Shows a list of TV series as checkbox rows and keeps each series' favourite status in step
 * between the screen, the database and the list. getItemViewType picks one of three row kinds by
 * position. onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills
 * the title, background image and checkbox from the TvSeriesData at that position. When a checkbox
 * changes, the holder's listener writes "1" or "0" through DbHelper, into mMap and into the list
 * item, so each later bind reads the new status from the list.
 */
package com.ixnedex.folo.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnedex.folo.R;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.TvSeriesData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists favourite TV series, each with a checkbox. The first and last rows use their own layouts.
 * Checkbox changes are written to DbHelper and copied into mMap and the row's list item as "1" or
 * "0".
 */
public class TvFavouriteContentAdapter extends RecyclerView.Adapter<TvFavouriteContentAdapter.ViewHolder> {

    private static final String TAG = TvFavouriteContentAdapter.class.getCanonicalName();

    /**
     * Used to inflate rows, to give Glide its context, to resolve colours and to build the
     * DbHelper.
     */
    private Context context;

    /**
     * The values only need to differ from each other. getItemViewType returns them, and
     * onCreateViewHolder and onBindViewHolder switch on them.
     */
    private final int TYPE_LAST = 1;
    private final int TYPE_ITEM = 0;
    private final int TYPE_FIRST = 2;
    private DbHelper dbHelper;

    /**
     * Maps a series id to "1" or "0". It is set on every bind and on every checkbox change, and a
     * later put for the same id replaces the earlier value.
     */
    private HashMap<String, String> mMap;
    private ArrayList<TvSeriesData> mTvSeriesList;

    /**
     * Keeps the caller's list object itself, so the status the listeners set on items is seen by
     * anyone holding that list, and getItemCount follows its size.
     */
    public TvFavouriteContentAdapter(Context context,ArrayList<TvSeriesData>  tvSeriesData) {
        this.context = context;
        this.mTvSeriesList = tvSeriesData;
        dbHelper = new DbHelper(context);

        mMap = new HashMap<String, String>();
    }

    /**
     * Holder for the first and middle rows. It looks up the title, checkbox, image and tint views
     * by id in whichever layout was inflated, so each row layout needs all of these ids.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout parentLayout;
        TextView contentTitle;
        CheckBox checkBox;

        ImageView imgViewTvSeries;
        View viewTvSeriesTint;

        public ViewHolder(View itemView) {

            super(itemView);

            parentLayout = itemView.findViewById(R.id.rl_parent);
            contentTitle = itemView.findViewById(R.id.content_title);
            checkBox = itemView.findViewById(R.id.checkbox);

            imgViewTvSeries = itemView.findViewById(R.id.imgView_tvSeries);
            viewTvSeriesTint = itemView.findViewById(R.id.view_tvSeriesTint);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // The position is read when the box changes, not captured at bind time, so the
                    // handler acts on whichever series this recycled holder is showing now.
                    final int position = getAdapterPosition();
                    FoloLog.d(TAG, "tvFavouriteDebug, checked change, position : " + position);
                    String mId = mTvSeriesList.get(position).getTvSeriesId();
                    // The stored name is looked up by id and passed back unchanged together with
                    // the new status.
                    String cardName = dbHelper.getFavouriteContentName(mId);

                    FoloLog.d(TAG, "tvFavouriteDebug, checked change, mId : " + mId);
                    FoloLog.d(TAG, "tvFavouriteDebug, checked change, cardName : " + cardName);

                    // Checked writes status "1" and unchecked writes "0", first to the database
                    // and then to mMap.
                    if (isChecked) {
                        dbHelper.updateFavouriteContentCardStatus(mId, cardName, "1");
                        FoloLog.d(TAG, "tvFavouriteDebug, checked change : " + isChecked);

                        mMap.put(mId, "1");
                    } else {
                        dbHelper.updateFavouriteContentCardStatus(mId, cardName, "0");
                        FoloLog.e(TAG, "tvFavouriteDebug, checked change : " + isChecked);

                        mMap.put(mId, "0");
                    }
                    // A rebind of this row reads the status from the list, so it keeps this change.
                    mTvSeriesList.get(position).setTvSeriesStatus(isChecked ? "1" : "0");
                }

            });
        }
    }

    /**
     * Holder for the last row. Its fields have the same names as ViewHolder's and hide them.
     * onBindViewHolder reaches holders through the ViewHolder type, so it uses the superclass
     * fields, which the super constructor has already bound to the same views.
     */
    private class LastItemViewHolder extends ViewHolder {

        RelativeLayout parentLayout;
        TextView contentTitle;
        CheckBox checkBox;

        ImageView imgViewTvSeries;
        View viewTvSeriesTint;

        public LastItemViewHolder(View itemView) {

            super(itemView);

            parentLayout = itemView.findViewById(R.id.rl_parent);
            contentTitle = itemView.findViewById(R.id.content_title);
            checkBox = itemView.findViewById(R.id.checkbox);

            imgViewTvSeries = itemView.findViewById(R.id.imgView_tvSeries);
            viewTvSeriesTint = itemView.findViewById(R.id.view_tvSeriesTint);

            // This listener replaces the one the super constructor set on the same checkbox and
            // does the same writes.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    final int position = getAdapterPosition();
                    FoloLog.d(TAG, "tvFavouriteDebug, checked change, position : " + position);

                    String mId = mTvSeriesList.get(position).getTvSeriesId();
                    String cardName = dbHelper.getFavouriteContentName(mId);

                    FoloLog.d(TAG, "tvFavouriteDebug, checked change, mId : " + mId);
                    FoloLog.d(TAG, "tvFavouriteDebug, checked change, cardName : " + cardName);

                    if (isChecked) {
                        dbHelper.updateFavouriteContentCardStatus(mId, cardName, "1");
                        FoloLog.d(TAG, "tvFavouriteDebug, checked change : " + isChecked);

                        mMap.put(mId, "1");
                    } else {
                        dbHelper.updateFavouriteContentCardStatus(mId, cardName, "0");
                        FoloLog.e(TAG, "tvFavouriteDebug, checked change : " + isChecked);

                        mMap.put(mId, "0");
                    }
                    // A rebind of this row reads the status from the list, so it keeps this change.
                    mTvSeriesList.get(position).setTvSeriesStatus(isChecked ? "1" : "0");
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewHolder holder ;

        // Each type inflates its own layout, and only TYPE_LAST gets a LastItemViewHolder.
        switch (viewType) {
            case TYPE_FIRST: {
                View view = LayoutInflater.from(context).inflate(R.layout.row_tv_favourite_content_first, parent, false);
                holder = new TvFavouriteContentAdapter.ViewHolder(view);
            }
            break;

            case TYPE_ITEM: {
                View view = LayoutInflater.from(context).inflate(R.layout.row_tv_favourite_content, parent, false);
                holder = new TvFavouriteContentAdapter.ViewHolder(view);
            }
            break;

            case TYPE_LAST: {
                View view = LayoutInflater.from(context).inflate(R.layout.row_tv_favourite_content_last, parent, false);
                holder = new TvFavouriteContentAdapter.LastItemViewHolder(view);

            }
            break;
            // Any other view type falls back to the middle-row layout.
            default: {
                View view = LayoutInflater.from(context).inflate(R.layout.row_tv_favourite_content, parent, false);
                holder = new TvFavouriteContentAdapter.ViewHolder(view);
            }
            break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(TvFavouriteContentAdapter.ViewHolder holder, int position) {

        // TYPE_FIRST and TYPE_ITEM share one branch because they differ only in layout; the
        // TYPE_LAST branch repeats the same steps.
        switch (holder.getItemViewType()) {

            case TYPE_FIRST :
            case TYPE_ITEM: {

                String id = mTvSeriesList.get(position).getTvSeriesId();
                String name = mTvSeriesList.get(position).getTvSeriesName();
                String status = mTvSeriesList.get(position).getTvSeriesStatus();
                String backgroundImage = mTvSeriesList.get(position).getTvSeriesBackground();

                FoloLog.d(TAG, "tvSeriesDebug,(adapter,TYPE_ITEM) id : " + id);
                FoloLog.d(TAG, "tvSeriesDebug,(adapter,TYPE_ITEM) backgroundImage : " + backgroundImage);

                // With no image URL, the image and its tint are hidden so a recycled row does not
                // show the previous series' picture. With a URL, Glide loads it and shows the
                // text_color resource if loading fails.
                if(backgroundImage != null && !backgroundImage.isEmpty()) {
                    Glide.with(context)
                            .load(backgroundImage)
                            .error(R.color.text_color)
                            .into(holder.imgViewTvSeries);

                    holder.imgViewTvSeries.setVisibility(View.VISIBLE);
                    holder.viewTvSeriesTint.setVisibility(View.VISIBLE);
                } else {
                    holder.imgViewTvSeries.setVisibility(View.GONE);
                    holder.viewTvSeriesTint.setVisibility(View.GONE);
                }

                // A status of "1" or "active", in any letter case, counts as checked. Anything
                // else, such as "0" or "inactive", leaves the box unchecked.
                if (status.equalsIgnoreCase("1") || status.equalsIgnoreCase("active")) {
                    // setChecked fires the holder's listener when it changes the box's state, and
                    // that listener writes the same status back through DbHelper. When the state
                    // is unchanged, the listener is not called.
                    holder.checkBox.setChecked(true);
                    mMap.put(id, "1");
                } else {
                    holder.checkBox.setChecked(false);
                    mMap.put(id, "0");
                }

                holder.contentTitle.setText(name);
                holder.contentTitle.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            }
            break;

            case TYPE_LAST: {

                String id = mTvSeriesList.get(position).getTvSeriesId();
                String name = mTvSeriesList.get(position).getTvSeriesName();
                String status = mTvSeriesList.get(position).getTvSeriesStatus();
                String backgroundImage = mTvSeriesList.get(position).getTvSeriesBackground();

                FoloLog.w(TAG, "tvSeriesDebug,(adapter,TYPE_LAST) id1 : " + id);
                FoloLog.w(TAG, "tvSeriesDebug,(adapter,TYPE_LAST) backgroundImage1 : " + backgroundImage);

                if(backgroundImage != null && !backgroundImage.isEmpty()) {
                    Glide.with(context)
                            .load(backgroundImage)
                            .error(R.color.text_color)
                            .into(holder.imgViewTvSeries);

                    holder.imgViewTvSeries.setVisibility(View.VISIBLE);
                    holder.viewTvSeriesTint.setVisibility(View.VISIBLE);
                } else {
                    holder.imgViewTvSeries.setVisibility(View.GONE);
                    holder.viewTvSeriesTint.setVisibility(View.GONE);
                }

                // Same rule as the other branch: "1" or "active" in any case checks the box and
                // records "1".
                if (status.equalsIgnoreCase("1") || status.equalsIgnoreCase("active")) {
                    holder.checkBox.setChecked(true);
                    mMap.put(id, "1");
                } else {
                    holder.checkBox.setChecked(false);
                    mMap.put(id, "0");
                }

                holder.contentTitle.setText(name);
                holder.contentTitle.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            }
            break;
        }
    }

    @Override
    public int getItemCount() {
        return mTvSeriesList.size();
    }

    @Override
    public int getItemViewType(int position) {

        if (position == 0)
            return TYPE_FIRST;
        else if (position == mTvSeriesList.size() - 1)
            return TYPE_LAST;
        return TYPE_ITEM;

    }

}
