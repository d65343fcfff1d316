/*
 * Renders category cards in a card stack, each marked active or inactive, and forwards taps on
 * their add and close icons to an EditCategoryInterface. onCreateView picks a small or regular
 * card layout by screen height and wraps it in ColorItemViewHolder. bindView passes the data and
 * position to the holder's onBind, which sets the title, colours, the visible icon and the
 * animations. The holder keeps the last bound position so its click listeners report the current
 * index to the callback.
 */
package com.ixnedex.folo.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnedex.folo.R;
import com.ixnedex.folo.activities.DashboardActivity;
import com.ixnedex.folo.apiResponseClasses.CategoryResultData;
import com.ixnedex.folo.categorystack.CardStackView;
import com.ixnedex.folo.categorystack.StackAdapter;
import com.ixnedex.folo.interfaces.EditCategoryInterface;
import com.ixnedex.folo.utils.Preference;

public class ActiveCategoryStackAdapter extends StackAdapter {
    /**
     * Receives add and remove requests, identified by the position of the tapped card.
     */
    private EditCategoryInterface mAdapterCallback;

    private DashboardActivity activity;

    public ActiveCategoryStackAdapter(Context context, EditCategoryInterface mAdapterCallback) {
        super(context);
        // The context must be a DashboardActivity; any other context makes this cast throw
        // ClassCastException.
        activity = (DashboardActivity) context;
        this.mAdapterCallback = mAdapterCallback;
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void bindView(CategoryResultData data, int position, CardStackView.ViewHolder holder) {
        ColorItemViewHolder h = (ColorItemViewHolder) holder;
        h.onBind(data, position);
    }

    @Override
    protected CardStackView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
        // Uses the system display metrics, so the whole screen height decides: under 1100 pixels
        // gets the small card layout.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        View view;
        // Smaller card layout for low-height screens
        if (dm.heightPixels < 1100) {
            view = getLayoutInflater().inflate(R.layout.second_list_card_item_small, parent, false);
        } else {
            view = getLayoutInflater().inflate(R.layout.second_list_card_item, parent, false);
        }
        return new ColorItemViewHolder(view, activity);
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.second_list_card_item;
    }

    class ColorItemViewHolder extends CardStackView.ViewHolder {
        LinearLayout mLayout, llBgEditCategory;
        TextView mTextTitle;
        /**
         * Overwritten on every onBind; the listeners read it at click time, so a recycled holder
         * reports its latest position.
         */
        int position;
        ImageView mCloseCategory;
        ImageView mAddCategory;
        /**
         * Read once when the holder is built, so a theme change is only seen by holders created
         * afterwards.
         */
        boolean accessibility;

        public ColorItemViewHolder(View view, DashboardActivity activity) {
            super(view);
            mLayout = view.findViewById(R.id.frame_list_card_item);
            llBgEditCategory = view.findViewById(R.id.ll_edit_category);
            mTextTitle = view.findViewById(R.id.text_list_card_title);
            mCloseCategory = view.findViewById(R.id.category_close);
            accessibility = Preference.getBoolean("theme", activity);
            mCloseCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAdapterCallback.removeActiveCategory(position);
                }
            });
            mAddCategory = view.findViewById(R.id.category_add);
            mAddCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAdapterCallback.addToActiveCategory(position);
                }
            });
        }

        /**
         * TargetApi is needed because Context.getDrawable(int) exists only from Lollipop.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void onBind(CategoryResultData data, int position) {
            this.position = position;
            String categoryStatus = data.getCategoryStatus();
            String backgroundColor = data.getBackgroundColor();
            // Only the status "inactive" (ignoring case) gets the add icon; any other value is
            // shown as active. The status must be non-null.
            if (categoryStatus.equalsIgnoreCase("inactive")) {

                mTextTitle.setText(data.getCategoryName());
                mAddCategory.setVisibility(View.VISIBLE);
                mCloseCategory.setVisibility(View.GONE);
                mLayout.setBackground(getContext().getDrawable(R.drawable.shape_rectangle_category_white));
                if (accessibility) {
                    mTextTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.color_black));
                    PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.color_black), PorterDuff.Mode.MULTIPLY);
                    mAddCategory.setColorFilter(colorFilter);
                } else {
                    // backgroundColor must be a string Color.parseColor accepts, such as
                    // "#FF5722"; otherwise it throws IllegalArgumentException.
                    mTextTitle.setTextColor(Color.parseColor(backgroundColor));
                    // MULTIPLY tints the add icon by blending its pixels with the category colour.
                    PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(Color.parseColor(backgroundColor), PorterDuff.Mode.MULTIPLY);
                    mAddCategory.setColorFilter(colorFilter);
                }
                mTextTitle.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.animate_view));
                mAddCategory.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.animate_view));
            } else {
                if (accessibility) {
                    mLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.accessbility_bg));
                } else {
                    // SRC_IN keeps the background's shape and alpha but paints it entirely in the
                    // category colour.
                    mLayout.getBackground().setColorFilter(Color.parseColor(backgroundColor), PorterDuff.Mode.SRC_IN);
                }
                mTextTitle.setText(data.getCategoryName());
                mAddCategory.setVisibility(View.GONE);
                mCloseCategory.setVisibility(View.VISIBLE);
                mTextTitle.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.animate_view));
                mCloseCategory.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.animate_view));
            }
        }

        /**
         * Expansion needs no extra work here; the body is empty.
         */
        @Override
        public void onItemExpand(boolean b) {

        }
    }
}
