/*
 * Shows the category cards of the add-category screen as a card stack and records which categories
 * the user turns on or off. Each ordinary card is bound by DashboardItemViewHolder. That holder
 * appends its CategoryResultData to the adapter's shared list. When the card's checkbox changes,
 * it writes the new status, color and position back into that object. getEnableCategoryList hands
 * that same list to the caller. The last stack position uses DashboardLastItemViewHolder, a fixed
 * checked card whose icon calls the activity's navigateToAddCategory.
 */
package com.ixnedex.folo.adapters;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.widget.CompoundButtonCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnedex.folo.R;
import com.ixnedex.folo.activities.AddCategoryActivity;
import com.ixnedex.folo.activities.EditBirthdayCardActivity;
import com.ixnedex.folo.activities.EditCountdownCardsActivity;
import com.ixnedex.folo.activities.EditNotesCardsActivity;
import com.ixnedex.folo.activities.EditTimeTableCardsActivity;
import com.ixnedex.folo.apiResponseClasses.CategoryResultData;
import com.ixnedex.folo.cardstack.CardStackView;
import com.ixnedex.folo.cardstack.StackAdapter;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.Preference;

import java.util.ArrayList;
import java.util.List;

public class CategoryStackAdapter extends StackAdapter<CategoryResultData> {

    private static String TAG = "CategoryStackAdapter";
    /**
     * Filled by item binds in bind order with no duplicates by equals. It is the list returned to
     * the caller, and the check listener indexes into it by card position.
     */
    private List<CategoryResultData> categoryResultDataList = new ArrayList<>();

    AddCategoryActivity context;
    /**
     * Read when an icon is tapped, not at bind time, so a change made through setSelectedDate
     * applies to later taps on cards already on screen.
     */
    private String selectedDate;
    private CardStackView cardStackView;
    /**
     * The most recently created item holder, kept only as a way to reach the shared list.
     */
    DashboardItemViewHolder dashboardItemViewHolder;

    /**
     * The activity is both the inflation context and the receiver of navigateToAddCategory and
     * startActivityForResult calls, so editor results come back to it.
     */
    public CategoryStackAdapter(AddCategoryActivity context, CardStackView mStackView, String selectedDateString) {
        super(context);
        this.context = context;
        this.cardStackView = mStackView;
        this.selectedDate = selectedDateString;
    }

    /**
     * New data objects replace the shared list, which the binds that follow fill again; otherwise
     * the check listener would edit the old objects and the confirm would send both.
     */
    @Override
    public void updateData(List<CategoryResultData> data) {
        categoryResultDataList.clear();
        super.updateData(data);
    }

    /** The date a card added from this screen is for, after the user picks another one. */
    public void setSelectedDate(String selectedDate) {
        this.selectedDate = selectedDate;
    }

    @Override
    public void bindView(CategoryResultData data, int position, CardStackView.ViewHolder holder) {
        // Dispatches by holder class. onCreateView picked that class from getItemViewType, so
        // position and holder type agree, and the two classes are unrelated, so at most one branch
        // runs.
        if (holder instanceof DashboardLastItemViewHolder) {
            final DashboardLastItemViewHolder h = (DashboardLastItemViewHolder) holder;
            h.onBind(data, position);
        }

        if (holder instanceof DashboardItemViewHolder) {
            final DashboardItemViewHolder h = (DashboardItemViewHolder) holder;
            h.onBind(data, position);
        }
    }

    @Override
    protected CardStackView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
        CardStackView.ViewHolder holder = null;
        // The view type is the layout resource id itself, so the switch inflates the layout it
        // names. Any other type falls to the small item layout.
        switch (viewType) {
            case R.layout.add_category_stack_last_item:
                final View view = getLayoutInflater().inflate(R.layout.add_category_stack_last_item, parent, false);
                holder = new DashboardLastItemViewHolder(view);
                break;
            default:
                final View view_second = getLayoutInflater().inflate(R.layout.add_category_stack_item_small, parent, false);
                dashboardItemViewHolder = new DashboardItemViewHolder(view_second);
                holder = dashboardItemViewHolder;
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position gets the last-item layout. With 5 items, getTotalItems() - 1 is
        // 4, so position 4 is the add card and positions 0 to 3 are category cards.
        return (cardStackView.getTotalItems() - 1 == position) ? R.layout.add_category_stack_last_item :
                R.layout.add_category_stack_item_small;
    }

    /**
     * Null until at least one ordinary card has been created; after that it is the same shared
     * list every time.
     */
    public List<CategoryResultData> getEnableCategoryList() {
        return dashboardItemViewHolder != null ? dashboardItemViewHolder.getCategoryList() : null;
    }

    /**
     * ViewHolder for the Last Item on the Screen
     */
    public class DashboardLastItemViewHolder extends CardStackView.ViewHolder {
        TextView cardTitleTop;
        RelativeLayout parentCardView;
        CheckBox cbAddCategory;
        ImageView ivAddCategory;

        DashboardLastItemViewHolder(View view) {
            super(view);
            cardTitleTop = view.findViewById(R.id.add_category_last_tv_card_title);
            parentCardView = view.findViewById(R.id.last_add_category_card_item_parent);
            cbAddCategory = view.findViewById(R.id.cb_add_category);
            ivAddCategory = view.findViewById(R.id.iv_add_category);
        }

        @Override
        public void onItemExpand(boolean b) {
        }

        /**
         * ViewHolder Bind Interface
         *
         * @param data
         * @param position
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void onBind(final CategoryResultData data, int position) {

            // The add card ignores data and always shows the same background and title.
            parentCardView.setBackground(context.getDrawable(R.drawable.iv_shadow_noi_new));
            cardTitleTop.setText(R.string.my_own_tab);

            // The theme preference picks black, and otherwise the user category color is used. The
            // tint list gives the checked and the default state the same color, so the box looks
            // alike either way.
            if (Preference.getBoolean("theme", context)) {
                cardTitleTop.setTextColor(context.getResources().getColor(R.color.color_black));
                ivAddCategory.setColorFilter(context.getResources().getColor(R.color.color_black));
                int[][] states = new int[][]{new int[]{android.R.attr.state_checked},new int[]{}};
                int[] colors = new int[]{
                        context.getResources().getColor(R.color.color_black),
                        context.getResources().getColor(R.color.color_black)
                };

                CompoundButtonCompat.setButtonTintList(cbAddCategory, new ColorStateList(states, colors));
            } else {
                cardTitleTop.setTextColor(context.getResources().getColor(R.color.userCategoryColor));
                ivAddCategory.setColorFilter(context.getResources().getColor(R.color.userCategoryColor));
                int[][] states = new int[][]{new int[]{android.R.attr.state_checked},new int[]{}};

                int[] colors = new int[]{
                        context.getResources().getColor(R.color.userCategoryColor),
                        context.getResources().getColor(R.color.userCategoryColor)
                };

                CompoundButtonCompat.setButtonTintList(cbAddCategory, new ColorStateList(states, colors));
            }
            // The box is always checked and cannot be toggled, so this card never changes any
            // category status.
            cbAddCategory.setChecked(true);
            cbAddCategory.setClickable(false);
            ivAddCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves the flow for adding a new category to the activity.
                    context.navigateToAddCategory();
                }
            });
        }
    }

    /**
     * ViewHolder for other that Cards without last
     */
    public class DashboardItemViewHolder extends CardStackView.ViewHolder {
        TextView cardTitleTop;
        RelativeLayout parentCardView;
        CheckBox cbAddCategory;
        ImageView ivAddCategory;
        int position;

        public DashboardItemViewHolder(View view) {
            super(view);
            cardTitleTop = view.findViewById(R.id.add_category_last_tv_card_title);
            parentCardView = view.findViewById(R.id.add_category_stack_card_item_parent);
            cbAddCategory = view.findViewById(R.id.cb_add_category);
            ivAddCategory = view.findViewById(R.id.iv_add_category);
        }

        @Override
        public void onItemExpand(boolean isExpend) {
        }

        /**
         * ViewHolder Bind Interface
         *
         * @param data
         * @param position
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void onBind(final CategoryResultData data, int position) {
            this.position = position;
            // Adds the object the first time it is bound. contains uses equals, so rebinding the
            // same object does not add it twice.
            if(!categoryResultDataList.contains(data)){
                categoryResultDataList.add(data);
            }
            parentCardView.setBackground(context.getDrawable(R.drawable.iv_shadow_noi_new));

            if(data != null && data.getCategoryName() != null){
                cardTitleTop.setText(data.getCategoryName());
            }

            // The worth_seeing and adv category codes never show the add icon. For other codes,
            // the icon shows only when the status equals the active status, ignoring case, so a
            // null status hides it.
            if(data.getCategoryCode().equalsIgnoreCase(context.getString(R.string.worth_seeing_category_code)) ||
                    data.getCategoryCode().equalsIgnoreCase(context.getString(R.string.adv_category_code))){
                ivAddCategory.setVisibility(View.GONE);
            } else {
                if(data.getCategoryStatus() != null && data.getCategoryStatus().equalsIgnoreCase(context.getString(R.string.active_category_status))){
                    ivAddCategory.setVisibility(View.VISIBLE);
                } else{
                    ivAddCategory.setVisibility(View.GONE);
                }
            }

            if (Preference.getBoolean("theme", context)) {
                cardTitleTop.setTextColor(context.getResources().getColor(R.color.color_black));
                ivAddCategory.setColorFilter(context.getResources().getColor(R.color.color_black));
                int[][] states = new int[][]{new int[]{android.R.attr.state_checked},new int[]{}};
                int[] colors = new int[]{
                        context.getResources().getColor(R.color.color_black),
                        context.getResources().getColor(R.color.color_black)
                };

                CompoundButtonCompat.setButtonTintList(cbAddCategory, new ColorStateList(states, colors));
            } else {
                // Without the theme, every color comes from the category's own background color
                // string. Color.parseColor throws IllegalArgumentException for a string it does
                // not recognize, such as one not in #RRGGBB form.
                cardTitleTop.setTextColor(Color.parseColor(data.getBackgroundColor()));
                ivAddCategory.setColorFilter(Color.parseColor(data.getBackgroundColor()));
                int[][] states = new int[][]{new int[]{android.R.attr.state_checked},new int[]{}};
                int[] colors = new int[]{
                        Color.parseColor(data.getBackgroundColor()),
                        Color.parseColor(data.getBackgroundColor())
                };

                CompoundButtonCompat.setButtonTintList(cbAddCategory, new ColorStateList(states, colors));
            }
            final String categoryStatus = data.getCategoryStatus();
            // The box mirrors the status at bind time, and any other status, null included, leaves
            // it unchecked. This runs before this bind's listener is attached, so that new
            // listener does not fire on it.
            if (categoryStatus != null && categoryStatus.equalsIgnoreCase(context.getString(R.string.active_category_status))) {
                cbAddCategory.setChecked(true);
            } else {
                cbAddCategory.setChecked(false);
            }

            // Timetable and classes both open EditTimeTableCardsActivity with request code 111.
            // Countdown and dont_forget both open EditCountdownCardsActivity with
            // COUNTDOWN_REQUEST_CODE. Notes and birthday open their own editors. Any other code
            // does nothing.
            ivAddCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    FoloLog.d(TAG, "addCategoryCardDebug, categoryName : " + data.getCategoryName());
                    String categoryCode = data.getCategoryCode();
                    String color = data.getBackgroundColor();
                    String categoryId = data.getCategoryId();

                    FoloLog.d(TAG, "addCategoryCardDebug, selectedDate : " + selectedDate);

                    Intent intent = new Intent();
                    intent.putExtra("categoryId", categoryId);
                    intent.putExtra("categoryCode", categoryCode);
                    intent.putExtra("color", color);
                    intent.putExtra("date", selectedDate);
                    intent.putExtra("came_from", "");
                    if (categoryCode.equalsIgnoreCase(context.getString(R.string.timetable_category_code))) {
                        intent.setClass(context, EditTimeTableCardsActivity.class);
                        context.startActivityForResult(intent, 111);
                    } else if(categoryCode.equalsIgnoreCase(context.getString(R.string.classes_category_code))){
                        intent.setClass(context, EditTimeTableCardsActivity.class);
                        context.startActivityForResult(intent, 111);
                    } else if(categoryCode.equalsIgnoreCase(context.getString(R.string.notes_category_code))){
                        intent.setClass(context, EditNotesCardsActivity.class);
                        context.startActivityForResult(intent, FoloConstant.EDIT_NOTES_REQUEST_CODE);
                    } else if(categoryCode.equalsIgnoreCase(context.getString(R.string.countdown_category_code))) {
                        intent.setClass(context, EditCountdownCardsActivity.class);
                        context.startActivityForResult(intent, FoloConstant.COUNTDOWN_REQUEST_CODE);
                    } else if(categoryCode.equalsIgnoreCase(context.getString(R.string.birthday_category_code))) {
                        intent.setClass(context, EditBirthdayCardActivity.class);
                        context.startActivityForResult(intent, FoloConstant.BIRTHDAY_REQUEST_CODE);
                    } else if(categoryCode.equalsIgnoreCase(context.getString(R.string.dont_forget_category_code))) {
                        intent.setClass(context, EditCountdownCardsActivity.class);
                        context.startActivityForResult(intent, FoloConstant.COUNTDOWN_REQUEST_CODE);
                    }
                }
            });

            // Writes the user's choice into the list entry at this card's position, which is the
            // object later returned by getEnableCategoryList.
            cbAddCategory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(context != null){

                        if(context instanceof  AddCategoryActivity){
                            String categoryCode = categoryResultDataList.get(position).getCategoryCode();
                            FoloLog.d(TAG, "CheckChangeDebug, onCheckedChanged called........categoryCode : " + categoryCode);
                            // Unchecking marks the category inactive and copies
                            // getRealBackgroundColor into the background color. It also records
                            // the position as text, so position 3 becomes "3", and hides the add
                            // icon.
                            if(!isChecked){
                                    categoryResultDataList.get(position).setCategoryStatus(context.getString(R.string.inactive_category_status));
                                    categoryResultDataList.get(position).setBackgroundColor
                                            (categoryResultDataList.get(position).getRealBackgroundColor());
                                    categoryResultDataList.get(position).setCategoryPosition(position + "");
                                    ivAddCategory.setVisibility(View.GONE);

                            } else{
                                // Checking marks the category active, with the same color and
                                // position writes. The add icon reappears except for the
                                // worth_seeing and adv codes, matching the rule in onBind.
                                categoryResultDataList.get(position).setCategoryStatus(context.getString(R.string.active_category_status));
                                categoryResultDataList.get(position).setBackgroundColor
                                        (categoryResultDataList.get(position).getRealBackgroundColor());
                                categoryResultDataList.get(position).setCategoryPosition(position + "");
                                if(categoryCode.equalsIgnoreCase(context.getString(R.string.worth_seeing_category_code)) ||
                                        categoryCode.equalsIgnoreCase(context.getString(R.string.adv_category_code))){
                                    ivAddCategory.setVisibility(View.GONE);
                                } else{
                                    ivAddCategory.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            });
        }
        /**
         * Returns the adapter's own list, not a copy, so every holder returns the same object and
         * later binds or check changes alter what the caller holds.
         */
        public List<CategoryResultData> getCategoryList() {
            return categoryResultDataList;
        }
    }
}
