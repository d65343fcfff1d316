/*
 * Fills a grid with icons loaded from image files in the app's assets, one cell per file name in
 * the list given to the constructor. Tapping a cell passes its file name to
 * EditTimeTableCardsActivity.setSelectedIcon when that activity is the context. In any other
 * context, the tap is only logged.
 */
package com.ixnedex.folo.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixnedex.folo.R;
import com.ixnedex.folo.activities.EditTimeTableCardsActivity;
import com.ixnedex.folo.utils.FoloLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GridIconAdapter extends BaseAdapter {

    private final String TAG = GridIconAdapter.class.getSimpleName();
    private List<String> mIconList = new ArrayList<>();
    private Context context;

    public GridIconAdapter(Context context, List<String> mList) {
        this.context = context;
        // The adapter keeps its own copy of the names, so later changes to mList do not reach the
        // grid. mList must not be null, since addAll would throw.
        if(mIconList != null){
            mIconList.clear();
        }
        mIconList.addAll(mList);
    }

    @Override
    public int getCount() {
        return mIconList.size();
    }

    @Override
    public Object getItem(int position) {
        return mIconList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // Reuses a recycled cell when one is given. The icon is still reloaded from assets on
        // every call.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_grid_adapter, viewGroup, false);
        }
        ImageView ivIcon  = view.findViewById(R.id.iv_grid_icons);

        // Names are relative to assets_icon/. A missing or unreadable file is printed and the
        // cell is still returned. The stream is closed once the drawable is made.
        try (InputStream ims = context.getAssets().open("assets_icon/" + mIconList.get(position))) {

            FoloLog.d(TAG, "assetDebug, mIconList.get(" + position  +") : " + mIconList.get(position));
            Drawable d = Drawable.createFromStream(ims, null);
            ivIcon.setImageDrawable(d);
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        // A new listener is set on each call, so a recycled cell always reports the name for its
        // current position.
        ivIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(context instanceof EditTimeTableCardsActivity){
                    ((EditTimeTableCardsActivity) context).setSelectedIcon(mIconList.get(position));
                } else {
                    FoloLog.e(TAG, "iconDebug, context NOT instanceof EditTimeTableCardsActivity ");
                }
            }
        });

        return view;
    }

}
