/*
 * Supplies three splash pages to the InfinitePagerAdapter base, each an inflated image view
 * showing a fixed drawable. When getView is given a view, it reuses it and finds its ViewHolder
 * through the view's tag. Otherwise it inflates a new page and tags it with a new holder. Either
 * way, setImageInPosition then picks the drawable for the position.
 */
package com.ixnedex.folo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnedex.folo.R;
import com.ixnedex.folo.utils.FoloLog;
import com.zanlabs.widget.infiniteviewpager.InfinitePagerAdapter;

public class SplashPagerAdapter extends InfinitePagerAdapter {
    final String TAG = "SplashPagerAdapter";

    private final LayoutInflater mInflater;

    private final Context mContext;

    public SplashPagerAdapter(Context c) {
        mContext = c;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder holder;
        // A recycled view already carries its holder in its tag, set below when it was first
        // inflated.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.item_splash_viewpager, container, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        setImageInPosition(position, holder);

        FoloLog.e(TAG, "scrollingDebug, getView position is : " + position);

        return convertView;
    }


    private void setImageInPosition(int position, ViewHolder holder) {
        FoloLog.d(TAG, "scrollingDebug, setImageInPosition, position : " + position);

        // Positions 1 and 2 show splash3 and splash2 in that order; any position outside 0 to 2
        // falls back to splash1. Every case stretches the image with FIT_XY.
        switch (position) {
            case 0:
                holder.image.setImageResource(R.drawable.splash1);
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            case 1:
                holder.image.setImageResource(R.drawable.splash3);
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            case 2:
                holder.image.setImageResource(R.drawable.splash2);
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            default:
                holder.image.setImageResource(R.drawable.splash1);
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
        }
    }


    @Override
    public int getItemCount() {
        return 3;
    }


    private class ViewHolder {


        ImageView image;
        public int position;

        /**
         * The rotation below runs only when a page is first inflated, since recycled views skip
         * this constructor, so it is never applied twice.
         */
        public ViewHolder(View view) {
            FoloLog.d(TAG, "scrollingDebug, viewHolder is called");

            image = view.findViewById(R.id.splash_viewPager_iv);
            // rotate the page by 180 degrees around the Y axis
            view.setRotationY(180);
        }
    }


}
