/*
 * Shows one category's cards for a single date as a stack in a CardStackView. The host passes in
 * the category, the card list, the date and the tab position. onCreateView chooses a holder class
 * and layout from the category code, and from whether the item is the last one. bindView hands
 * each item to that holder's onBind, which colours the card by its stack position and the theme
 * preference, then fills in the category's fields. When a select animation ends, a holder tells
 * DashboardActivity to hide its category and tab strip, then adds a detail pager fragment to the
 * dashboard container. Profile hosts get a click-to-edit flow instead. All holders read the
 * category, date and profile flag that the constructor sets once.
 */
package com.ixnedex.folo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixnedex.folo.R;
import com.ixnedex.folo.activities.DashboardActivity;
import com.ixnedex.folo.activities.EditTimeTableCardsActivity;
import com.ixnedex.folo.activities.NewProfileActivity;
import com.ixnedex.folo.activities.ProfileClassesCardActivity;
import com.ixnedex.folo.apiResponseClasses.CategoryResultData;
import com.ixnedex.folo.apiResponseClasses.GetCardsResultData;
import com.ixnedex.folo.application.FoloApplication;
import com.ixnedex.folo.childCardStack.CardStackView;
import com.ixnedex.folo.childCardStack.StackAdapter;
import com.ixnedex.folo.fragments.CardDetailsPagerFragment;
import com.ixnedex.folo.fragments.WorthSeeingPagerFragment;
import com.ixnedex.folo.utils.CircleGlide;
import com.ixnedex.folo.utils.DateHelper;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.Preference;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * StackAdapter is typed on GetCardsResultData. The view type passed to onCreateView is 0 or 1, as
 * produced by getItemViewType below.
 */
public class FragmentCardListStackAdapter extends StackAdapter<GetCardsResultData> {
    /**
     * Log tag shared by the outer class and every inner holder.
     */
    private static String TAG = FragmentCardListStackAdapter.class.getSimpleName();
    String currentPageDateStr = "";
    /**
     * Read only by getItemViewType, to learn how many cards the stack holds.
     */
    CardStackView cardStackView;
    /**
     * Used for inflation, resources, Glide and preferences. TimeTableViewHolder also casts it to
     * DashboardActivity to get the fragment manager, so on the dashboard it must be that activity.
     */
    Context context;
    /**
     * Receives startActivityForResult for profile edits. It is cast to DashboardActivity in every
     * onAnimationStateChangeNew that has willBeSelect set.
     */
    Activity hostActivity;
    /**
     * The page date in the string form DateHelper.convertStringDateToDate accepts. It is forwarded
     * unchanged in every bundle and edit intent.
     */
    private String selectedDateStr = "";
    /**
     * Compared case-insensitively against string resources to pick the layout, the holder and the
     * onBind branch. It is set once, so every holder of one adapter handles the same category.
     */
    private String categoryCode = "";
    private String categoryId = "";
    private List<GetCardsResultData> cardsResultDataList;
    /**
     * True only when the host is NewProfileActivity or ProfileClassesCardActivity. It switches
     * TimeTableViewHolder between click-to-edit and animate-to-open, and changes how the shadow is
     * drawn.
     */
    private boolean fromProfile;
    /**
     * Reference date for countdown cards, so the remaining days are measured against the displayed
     * page and not against today.
     */
    Date currentPageDate;
    /**
     * This stack's tab index, passed to DashboardActivity.hideOpenCategory and hideTabStrip so the
     * activity knows which page is opening.
     */
    private int fragmentPosition;
    /**
     * Bundle keys for the detail fragments, which must read the same strings. The category id key
     * is written as a literal "categoryId" where it is used.
     */
    private String sendDate = "selectedDateStr",
            sendCategoryCode = "categoryCode",
            sendColor = "color",
            sendPosition = "position",
            isProfile = "isProfile";
    /**
     * Supplies the category code, the id and the background colour string. That string goes
     * through Color.parseColor, which throws IllegalArgumentException on a value it cannot parse.
     */
    private CategoryResultData categoryResultData;

    /**
     * categoryResultData must be non-null, because its code and id are read immediately. The list
     * is kept as given, and items reach the holders through bindView's data argument.
     */
    public FragmentCardListStackAdapter(Context context, CardStackView mStackView, Activity hostActivity, CategoryResultData categoryResultData, List<GetCardsResultData> cardsResultDataList, String selectedDateStr, int fragmentPosition) {
        super(context);
        this.context = context;
        cardStackView = mStackView;
        this.hostActivity = hostActivity;
        this.categoryResultData = categoryResultData;
        this.cardsResultDataList = cardsResultDataList;
        this.selectedDateStr = selectedDateStr;
        this.fragmentPosition = fragmentPosition;
        categoryCode = categoryResultData.getCategoryCode();
        categoryId = categoryResultData.getCategoryId();
        // Parsed once here, so countdown binding never re-parses the page date.
        currentPageDate = DateHelper.convertStringDateToDate(selectedDateStr);
        // The host type decides profile mode for the adapter's whole lifetime.
        fromProfile = hostActivity instanceof NewProfileActivity || hostActivity instanceof ProfileClassesCardActivity;
    }

    /**
     * Dispatches on the holder's runtime class to the matching onBind. A holder of any other class
     * is left unbound. The four classes are unrelated, so the order of the checks does not matter.
     */
    @Override
    public void bindView(GetCardsResultData data, int position, CardStackView.ViewHolder holder) {
        if (holder instanceof TimeTableViewHolder) {
            TimeTableViewHolder h = (TimeTableViewHolder) holder;
            h.onBind(data, position);
        } else if (holder instanceof WorthSeeingViewHolder) {
            WorthSeeingViewHolder h = (WorthSeeingViewHolder) holder;
            h.onBind(data, position);
        } else if (holder instanceof BirthdayViewHolder) {
            BirthdayViewHolder h = (BirthdayViewHolder) holder;
            h.onBind(data, position);
        } else if (holder instanceof AdvViewHolder) {
            AdvViewHolder h = (AdvViewHolder) holder;
            h.onBind(data, position);
        }
    }

    /**
     * Picks layout size from viewType and holder class from categoryCode. Timetable, classes,
     * notes, countdown and don't-forget all share TimeTableViewHolder. Timetable and classes use
     * the timetable layout; the other three use the notes layout.
     */
    @Override
    protected CardStackView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
        CardStackView.ViewHolder holder;
        View view;
        switch (viewType) {
            case 0:
                FoloLog.d(TAG, "onCreateViewHolder categoryCode is : " + categoryCode);
                // These five category codes share TimeTableViewHolder, which branches again on
                // categoryCode inside onBind.
                if (categoryCode.equalsIgnoreCase(context.getString(R.string.timetable_category_code)) ||
                        categoryCode.equalsIgnoreCase(context.getString(R.string.classes_category_code)) ||
                        categoryCode.equalsIgnoreCase(context.getString(R.string.notes_category_code)) ||
                        categoryCode.equalsIgnoreCase(context.getString(R.string.countdown_category_code)) ||
                        categoryCode.equalsIgnoreCase(context.getString(R.string.dont_forget_category_code))) {

                    // Only the layout differs inside this group. The holder class is the same for
                    // all five codes.
                    if (categoryCode.equalsIgnoreCase(context.getString(R.string.timetable_category_code)) ||
                            categoryCode.equalsIgnoreCase(context.getString(R.string.classes_category_code))) {
                        view = LayoutInflater.from(context)
                                .inflate(R.layout.timetable_item_dashboard_card, parent, false);
                    } else {
                        view = LayoutInflater.from(context)
                                .inflate(R.layout.notes_item_dashboard_card, parent, false);

                    }
                    holder = new TimeTableViewHolder(view);
                } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.worth_seeing_category_code))) {
                    view = LayoutInflater.from(context)
                            .inflate(R.layout.worth_seeing_item_dashboard_card, parent, false);
                    holder = new WorthSeeingViewHolder(view);
                } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.birthday_category_code))) {
                    view = LayoutInflater.from(context)
                            .inflate(R.layout.birthday_item_dashboard_card, parent, false);
                    holder = new BirthdayViewHolder(view);
                } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.adv_category_code))) {
                    view = LayoutInflater.from(context)
                            .inflate(R.layout.adv_item_dashboard_card, parent, false);
                    holder = new AdvViewHolder(view);
                } else {
                    //default list view type : timetable
                    view = LayoutInflater.from(context)
                            .inflate(R.layout.timetable_item_dashboard_card, parent, false);
                    holder = new TimeTableViewHolder(view);
                }
                break;
            // Mirrors case 0 with the large_ layouts used for the last card. A new category has to
            // be added to both cases, or its last card will fall back to the timetable layout.
            case 1:
                FoloLog.d(TAG, "onCreateViewHolder categoryCode is : " + categoryCode);
                if (categoryCode.equalsIgnoreCase(context.getString(R.string.timetable_category_code)) ||
                        categoryCode.equalsIgnoreCase(context.getString(R.string.classes_category_code)) ||
                        categoryCode.equalsIgnoreCase(context.getString(R.string.notes_category_code)) ||
                        categoryCode.equalsIgnoreCase(context.getString(R.string.countdown_category_code)) ||
                        categoryCode.equalsIgnoreCase(context.getString(R.string.dont_forget_category_code))) {
                    if (categoryCode.equalsIgnoreCase(context.getString(R.string.timetable_category_code)) ||
                            categoryCode.equalsIgnoreCase(context.getString(R.string.classes_category_code))) {
                        view = LayoutInflater.from(context)
                                .inflate(R.layout.large_timetable_item_dashboard_card, parent, false);

                    } else {
                        view = LayoutInflater.from(context)
                                .inflate(R.layout.large_notes_item_dashboard_card, parent, false);
                    }
                    holder = new TimeTableViewHolder(view);
                } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.worth_seeing_category_code))) {
                    view = LayoutInflater.from(context)
                            .inflate(R.layout.large_worth_seeing_item_dashboard_card, parent, false);
                    holder = new WorthSeeingViewHolder(view);
                } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.birthday_category_code))) {
                    view = LayoutInflater.from(context)
                            .inflate(R.layout.large_birthday_item_dashboard_card, parent, false);
                    holder = new BirthdayViewHolder(view);
                } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.adv_category_code))) {
                    view = LayoutInflater.from(context)
                            .inflate(R.layout.large_adv_item_dashboard_card, parent, false);
                    holder = new AdvViewHolder(view);
                } else {
                    //default list view type : timetable
                    view = LayoutInflater.from(context)
                            .inflate(R.layout.large_timetable_item_dashboard_card, parent, false);
                    holder = new TimeTableViewHolder(view);
                }
                break;

            // Any view type other than 0 or 1 gets the small timetable layout and holder, whatever
            // the category.
            default:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.timetable_item_dashboard_card, parent, false);
                holder = new TimeTableViewHolder(view);
                break;

        }
        return holder;
    }

    /**
     * Marks only the last position as large. With 5 cards, position 4 returns 1 and positions 0 to
     * 3 return 0. With a single card, position 0 is large. This relies on cardStackView reporting
     * this adapter's item count.
     */
    @Override
    public int getItemViewType(int position) {
        return cardStackView.getTotalItems() - 1 == position ? 1 : 0;
    }


    /**
     * One holder class for five categories. The constructor finds views shared by the timetable
     * and notes layouts, and onBind shows, hides and fills them per category.
     */
    public class TimeTableViewHolder extends CardStackView.ViewHolder {
        public TextView tvTimetableCardTime;
        public ImageView ivTimetableCardIcon;
        public TextView tvTimetableCardTitle, countdownTimeTV;
        Activity activity;
        ImageView homeworkIV;
        private CardView parentView;
        private RelativeLayout mainLayout;
        private LinearLayout llShadowLayout;

        public TimeTableViewHolder(View view) {
            super(view);
            // Every small and large timetable and notes layout is built through this constructor,
            // so each must define these ids. countdownTimeTV is dereferenced on the next lines.
            tvTimetableCardTime = view.findViewById(R.id.tv_timetable_card_time);
            ivTimetableCardIcon = view.findViewById(R.id.iv_timetable_card_icon);
            tvTimetableCardTitle = view.findViewById(R.id.tv_timetable_card_title);
            countdownTimeTV = view.findViewById(R.id.tv_countdown_card_remaining_time);
            parentView = view.findViewById(R.id.parent_timetable_card_item);
            mainLayout = view.findViewById(R.id.main_layout);
            llShadowLayout = view.findViewById(R.id.ll_shadow_layout);
            // Hidden at creation. Every category branch in onBind that touches it also sets it
            // GONE.
            countdownTimeTV.setVisibility(View.GONE);
            // On the dashboard path the view's context is cast to DashboardActivity, which throws
            // ClassCastException for any other host.
            if (fromProfile) {
                activity = (Activity) view.getContext();
            } else
                activity = (DashboardActivity) view.getContext();

            // The homework icon is looked up only for the timetable category. The timetable branch
            // of onBind is the only place that uses it.
            if (categoryCode.equalsIgnoreCase(context.getString(R.string.timetable_category_code)))
                homeworkIV = view.findViewById(R.id.iv_timetable_homework);


        }

        /**
         * Runs in a fixed order: background and card colour, then the profile click handler, then
         * the category-specific text, and finally the theme colours. The last step overrides any
         * text colour set by a branch.
         */
        public void onBind(GetCardsResultData getCardsResultData, int position) {
            // Reset on every bind, before any colour or shadow is applied.
            mainLayout.setBackground(context.getDrawable(R.drawable.bg_card_shadow_new));
            // The "theme" preference is re-read on every bind, so a change takes effect the next
            // time cards are bound.
            if (Preference.getBoolean("theme", context)) {
                // In profile mode every card gets the accessibility shadow shape. On the dashboard
                // only cards below the first get it, and position 0 keeps the layout's own
                // background.
                if (fromProfile)
                    llShadowLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.accessibility_cards_shape));
                else if (position > 0) {
                    llShadowLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.accessibility_cards_shape));
                }
                // The third argument grows by 7 per stack position: 0 for the top card, 21 for
                // position 3. The same black and white pair is used for every category in this
                // theme.
                int color = FoloConstant.getColorOfDegradate(Color.parseColor("#000000"), Color.parseColor("#ffffff"), position * 7);
                parentView.setCardBackgroundColor(color);
            } else {
                // Outside the theme, the start colour comes from the category, so an unparseable
                // colour string throws here before any text is bound.
                int color = FoloConstant.getColorOfDegradate(Color.parseColor(categoryResultData.getBackgroundColor()), Color.parseColor("#ffffff"), position * 7);
                FoloLog.e("TimeTableViewHolder position is : " + position, " , color is : " + color);
                parentView.setCardBackgroundColor(color);
            }

            // The click-to-edit handler is attached only in profile mode. Dashboard cards open
            // through onAnimationStateChangeNew instead.
            if (fromProfile) {
                parentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FoloLog.d(TAG, "clickDebug, TimeTableViewHolder clicked  categoryCode is : " + categoryCode);
                        if (fromProfile) {
                            Intent intent;
                            // The intent extras carry everything the editor needs to show and
                            // update this card. "pagePosition" is the card's stack position,
                            // captured when it was bound.
                            intent = new Intent(context, EditTimeTableCardsActivity.class);
                            intent.putExtra("title", getCardsResultData.getCardTitle());
                            intent.putExtra("drawable_string", getCardsResultData.getCardIcon());
                            intent.putExtra("time", getCardsResultData.getStartTime());
                            intent.putExtra("came_from", "CardDetailsViewPagerActivity");
                            intent.putExtra("categoryCode", categoryCode);
                            intent.putExtra("categoryId", getCardsResultData.getCategoryId());
                            intent.putExtra("color", categoryResultData.getBackgroundColor());
                            intent.putExtra("date", selectedDateStr);
                            intent.putExtra("card_id", getCardsResultData.getId());
                            intent.putExtra("text", getCardsResultData.getText());
                            intent.putExtra("pagePosition", position);
                            // The result comes back to hostActivity under request code 55500,
                            // so its result handling must match that code.
                            hostActivity.startActivityForResult(intent, 55500);
                        }
                    }
                });
            }

            // Timetable cards show the title, the trimmed start time, an optional asset icon and a
            // homework marker.
            if (categoryCode.equalsIgnoreCase(context.getString(R.string.timetable_category_code))) {
                countdownTimeTV.setVisibility(View.GONE);
                tvTimetableCardTitle.setText(getCardsResultData.getCardTitle());
                tvTimetableCardTime.setText(getCardsResultData.getStartTime().trim());
                String cardIcon = getCardsResultData.getCardIcon();
                // An icon value of null, empty or "0" means no icon. Otherwise the icon is a file
                // under assets_icon/. A missing or unreadable file only prints a stack trace, and
                // the image view keeps whatever it already showed.
                if (cardIcon != null && !cardIcon.isEmpty() && !cardIcon.equalsIgnoreCase("0")) {
                    try (InputStream ims = context.getAssets().open("assets_icon/" + cardIcon)) {
                        Drawable d = Drawable.createFromStream(ims, null);
                        ivTimetableCardIcon.setImageDrawable(d);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Vertical padding of 16dp above and 15dp below, converted to pixels. The classes
                // and notes branches repeat these values.
                int dp = FoloConstant.dp2px(context, 16);
                int dp1 = FoloConstant.dp2px(context, 15);
                tvTimetableCardTitle.setPadding(0, dp, 0, dp1);
                tvTimetableCardTime.setPadding(0, dp, 0, dp1);
                // TextView.setTextSize(float) takes scaled pixels, so 24 follows the user's font
                // scale.
                tvTimetableCardTitle.setTextSize(24);
                tvTimetableCardTime.setTextSize(24);
                // The homework icon appears when the card carries text. TextUtils.isEmpty treats
                // null as empty, so such a card hides the icon.
                if (!TextUtils.isEmpty(getCardsResultData.getText())) {
                    homeworkIV.setVisibility(View.VISIBLE);
                    if (Preference.getBoolean("theme", context)) {
                        // The tint follows the theme, matching the text colours applied at the end
                        // of onBind.
                        homeworkIV.setColorFilter(ContextCompat.getColor(hostActivity, R.color.color_white));
                    } else {
                        homeworkIV.setColorFilter(ContextCompat.getColor(hostActivity, R.color.text_color));
                    }
                } else
                    homeworkIV.setVisibility(View.GONE);
            } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.classes_category_code))) {
                countdownTimeTV.setVisibility(View.GONE);
                tvTimetableCardTitle.setText(getCardsResultData.getCardTitle());
                tvTimetableCardTime.setText(getCardsResultData.getStartTime().trim());
                ivTimetableCardIcon.setVisibility(View.GONE);
                int dp = FoloConstant.dp2px(context, 16);
                int dp1 = FoloConstant.dp2px(context, 15);
                tvTimetableCardTitle.setPadding(0, dp, 0, dp1);
                tvTimetableCardTime.setPadding(0, dp, 0, dp1);
                tvTimetableCardTitle.setTextSize(24);
                tvTimetableCardTime.setTextSize(24);
            } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.notes_category_code))) {
                countdownTimeTV.setVisibility(View.GONE);
                tvTimetableCardTime.setText(getCardsResultData.getCardTitle());
                ivTimetableCardIcon.setVisibility(View.GONE);
                tvTimetableCardTitle.setVisibility(View.GONE);
                tvTimetableCardTime.setVisibility(View.VISIBLE);
                int dp = FoloConstant.dp2px(context, 16);
                int dp1 = FoloConstant.dp2px(context, 15);
                tvTimetableCardTitle.setPadding(0, dp, 0, dp1);
                tvTimetableCardTime.setPadding(0, dp, 0, dp1);
                tvTimetableCardTitle.setTextSize(24);
                tvTimetableCardTime.setTextSize(24);
            } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.countdown_category_code))) {
                String expiryDate = getCardsResultData.getExpiryDate();
                FoloLog.w(TAG, "ctdUpdateTitleDebug, currentPageDate : " + currentPageDate);
                Date mExpiryDate;
                try {
                    mExpiryDate = DateHelper.convertStringDateToDate(expiryDate);
                    FoloLog.e(TAG, "ctdUpdateTitleDebug, mExpiryDate : " + mExpiryDate);
                    // Differences of 0, 1 and 2 to 7 each get their own wording. Anything else,
                    // including negative values and 8 or more, falls through to the date form in
                    // the else branch.
                    long daysDiff = DateHelper.getDiffOffDays(mExpiryDate, currentPageDate);
                    String remainingTime;
                    if (daysDiff == 0) {
                        //current day
                        remainingTime = "" + getCardsResultData.getScheduleTime();
                    } else if (daysDiff == 1) {
                        //tomorrow
                        remainingTime = "מחר";
                    } else if (daysDiff >= 2 && daysDiff <= 7) {
                        //after 2-7 days
                        remainingTime = " בעוד " + daysDiff + " ימים ";
                    } else {
                        // Keeps only the first five characters of the dot-separated date that
                        // DateHelper returns for the expiry string.
                        remainingTime = DateHelper.dotSeparatedDateFormat(expiryDate).substring(0, 5);
                    }
                    FoloLog.d(TAG, "ctdUpdateTitleDebug, after, remainingTime : " + remainingTime);

                    if (Preference.getBoolean("theme", context)) {
                        countdownTimeTV.setTextColor(ContextCompat.getColor(hostActivity, R.color.color_white));
                    } else {
                        countdownTimeTV.setTextColor(ContextCompat.getColor(hostActivity, R.color.text_color));
                    }
                    tvTimetableCardTitle.setTextSize(24);
                    tvTimetableCardTime.setTextSize(24);
                    // Title and phrase share one view, separated by a space. The title view is
                    // hidden below.
                    tvTimetableCardTime.setText(remainingTime + " " + getCardsResultData.getCardTitle());
                    ivTimetableCardIcon.setVisibility(View.GONE);
                    countdownTimeTV.setVisibility(View.GONE);
                    tvTimetableCardTime.setVisibility(View.VISIBLE);
                    tvTimetableCardTitle.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                    FoloLog.d(TAG, "ctdUpdateTitleDebug, Error : " + e.toString());
                }
            } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.dont_forget_category_code))) {
                tvTimetableCardTitle.setTextSize(24);
                tvTimetableCardTime.setTextSize(24);
                tvTimetableCardTime.setText(getCardsResultData.getCardTitle() + " " + getCardsResultData.getScheduleTime());
                tvTimetableCardTitle.setVisibility(View.GONE);
                ivTimetableCardIcon.setVisibility(View.GONE);
                countdownTimeTV.setVisibility(View.GONE);

            }

            // Runs after every category branch, so these colours always win over any text colour
            // set earlier in onBind.
            if (Preference.getBoolean("theme", context)) {
                ivTimetableCardIcon.setColorFilter(ContextCompat.getColor(hostActivity, R.color.color_white));
                tvTimetableCardTitle.setTextColor(ContextCompat.getColor(hostActivity, R.color.color_white));
                tvTimetableCardTime.setTextColor(ContextCompat.getColor(hostActivity, R.color.color_white));
                countdownTimeTV.setTextColor(ContextCompat.getColor(hostActivity, R.color.color_white));
            } else {
                ivTimetableCardIcon.setColorFilter(ContextCompat.getColor(hostActivity, R.color.text_color));
                tvTimetableCardTitle.setTextColor(ContextCompat.getColor(hostActivity, R.color.text_color));
                tvTimetableCardTime.setTextColor(ContextCompat.getColor(hostActivity, R.color.text_color));
                countdownTimeTV.setTextColor(ContextCompat.getColor(hostActivity, R.color.text_color));
            }

        }

        /**
         * Expansion needs no extra work in this holder.
         */
        @Override
        public void onItemExpand(boolean isExpend) {
        }

        /**
         * At animation start with willBeSelect set, asks the dashboard to hide the open category.
         * At animation end with willBeSelect set, hides the tab strip; outside profile mode it
         * then reports the opening and pushes CardDetailsPagerFragment. Both hide calls cast
         * hostActivity to DashboardActivity.
         */
        @Override
        protected void onAnimationStateChangeNew(int state, boolean willBeSelect, final int position) {
            super.onAnimationStateChangeNew(state, willBeSelect, position);
            // 0: animation start, 1: animation end
            if (state == 0) {
                if (willBeSelect)
                    ((DashboardActivity) hostActivity).hideOpenCategory(fragmentPosition);
            } else if (state == 1) {
                FoloLog.e(TAG, "CardStackView.ANIMATION_STATE_END willBeSelect is : " + willBeSelect);
                FoloLog.e(TAG, "CardStackView.ANIMATION_STATE_END position is : " + position);
                if (willBeSelect) {
                    ((DashboardActivity) hostActivity).hideTabStrip(fragmentPosition);
                    FoloLog.d(TAG, "fragmentCallingDebug, fromProfile : " + fromProfile);
                    if (!fromProfile) {
                        // Maps the five shared codes to fixed analytics labels. Any other code is
                        // reported as its raw string.
                        String label = "";
                        if (categoryCode.equalsIgnoreCase(getContext().getString(R.string.timetable_category_code)))
                            label = "Timetable";
                        else if (categoryCode.equalsIgnoreCase(getContext().getString(R.string.classes_category_code)))
                            label = "AfterSchoolClasses";
                        else if (categoryCode.equalsIgnoreCase(getContext().getString(R.string.notes_category_code)))
                            label = "Notes";
                        else if (categoryCode.equalsIgnoreCase(getContext().getString(R.string.countdown_category_code)))
                            label = "CountDown";
                        else if (categoryCode.equalsIgnoreCase(getContext().getString(R.string.dont_forget_category_code)))
                            label = "Don't Forget";
                        else label = categoryCode;
                        // Reports the card opening, labelled with this category.
                        FoloApplication.getInstance().trackEvent("CardOpening", "CardOpeningEvent", label);
                        FoloLog.w(TAG, "fragmentCallingDebug, inside condition");
                        // Arguments for the detail pager: the page date, the tapped stack
                        // position, the category and its colour. isProfile is always false here,
                        // because this block runs only when fromProfile is false.
                        Bundle bundle = new Bundle();
                        bundle.putString(sendDate, selectedDateStr);
                        bundle.putInt(sendPosition, position);
                        bundle.putBoolean(isProfile, fromProfile);
                        bundle.putString(sendCategoryCode, categoryCode);
                        bundle.putString("categoryId", categoryId);
                        bundle.putString(sendColor, categoryResultData.getBackgroundColor());
                        CardDetailsPagerFragment cardDetailsPagerFragment = new CardDetailsPagerFragment();
                        cardDetailsPagerFragment.setArguments(bundle);
                        // Takes the fragment manager from context cast to DashboardActivity, so
                        // this adapter must be built with that activity as its context.
                        FragmentManager fragmentManager = ((DashboardActivity) context).getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // Uses add rather than replace, so the stack's views stay underneath. The
                        // back-stack entry "cardChildFragment" lets Back pop the pager and return
                        // to the stack.
                        fragmentTransaction.add(R.id.test_container, cardDetailsPagerFragment);
                        fragmentTransaction.addToBackStack("cardChildFragment");
                        // TRANSIT_NONE applies no standard fragment transition.
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                        // commit is asynchronous. Committing after the activity has saved its
                        // state throws IllegalStateException.
                        fragmentTransaction.commit();
                    }
                }
            }
        }
    }

    /**
     * Holder for worth-seeing cards. It shows schedule time, title and a remote image on a
     * black-based colour, and opens WorthSeeingPagerFragment when selected.
     */
    public class WorthSeeingViewHolder extends CardStackView.ViewHolder {
        TextView tvWorthSeeingCardTime;
        TextView tvWorthSeeingCardTitle;
        ImageView cardIV;
        DashboardActivity activity;
        CardView parentView;
        RelativeLayout mainLayout;

        public WorthSeeingViewHolder(View view) {
            super(view);
            tvWorthSeeingCardTime = view.findViewById(R.id.tv_worth_seeing_card_time);
            tvWorthSeeingCardTitle = view.findViewById(R.id.tv_worth_seeing_card_title);
            parentView = view.findViewById(R.id.ll_worth_seeing_parent);
            cardIV = view.findViewById(R.id.tv_card_iv);
            mainLayout = view.findViewById(R.id.main_layout);
            // The view's context must be DashboardActivity. This holder uses it to get the
            // fragment manager.
            activity = (DashboardActivity) view.getContext();
        }

        /**
         * Both theme branches compute the same black-based colour, and only the non-theme branch
         * logs it. The text is always white, whatever the theme.
         */
        public void onBind(GetCardsResultData getCardsResultData, int position) {
            mainLayout.setBackground(context.getDrawable(R.drawable.bg_card_shadow_new));
            if (Preference.getBoolean("theme", context)) {
                int color = FoloConstant.getColorOfDegradate(Color.parseColor("#000000"), Color.parseColor("#ffffff"), position * 7);
                parentView.setCardBackgroundColor(color);
            } else {
                int color = FoloConstant.getColorOfDegradate(Color.parseColor("#000000"), Color.parseColor("#ffffff"), position * 7);
                FoloLog.e("WorthSeeingViewHolder position is : " + position, " , color is : " + color);
                parentView.setCardBackgroundColor(color);
            }

            tvWorthSeeingCardTime.setText(getCardsResultData.getScheduleTime());
            tvWorthSeeingCardTitle.setText(getCardsResultData.getCardTitle());
            tvWorthSeeingCardTime.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            tvWorthSeeingCardTitle.setTextColor(ContextCompat.getColor(context, R.color.color_white));

            // The image loads only for a non-empty URL containing "http". Otherwise cardIV is not
            // touched. Both listener callbacks return false, so Glide handles success and failure
            // in its default way.
            if (!getCardsResultData.getImageUrl().isEmpty() && getCardsResultData.getImageUrl().contains("http"))
                Glide.with(context).load(getCardsResultData.getImageUrl()).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                }).into(cardIV);

        }

        @Override
        public void onItemExpand(boolean isExpend) {
        }

        /**
         * Same start and end handling as the timetable holder, but it runs in profile mode too.
         * The label is "WorthWatching" only when the code matches, and an empty string otherwise.
         */
        @Override
        protected void onAnimationStateChangeNew(int state, boolean willBeSelect, int position) {
            super.onAnimationStateChangeNew(state, willBeSelect, position);
            // 0: animation start, 1: animation end
            if (state == 0) {
                if (willBeSelect)
                    ((DashboardActivity) hostActivity).hideOpenCategory(fragmentPosition);
            } else if (state == 1) {
                if (willBeSelect) {
                    ((DashboardActivity) hostActivity).hideTabStrip(fragmentPosition);
                    String label = "";
                    if (categoryCode.equalsIgnoreCase(getContext().getString(R.string.worth_seeing_category_code)))
                        label = "WorthWatching";
                    FoloApplication.getInstance().trackEvent("CardOpening", "CardOpeningEvent", label);

                    // Unlike the other holders, this bundle has no isProfile entry.
                    Bundle bundle = new Bundle();
                    bundle.putString(sendDate, selectedDateStr);
                    bundle.putInt(sendPosition, position);
                    bundle.putString(sendCategoryCode, categoryCode);
                    bundle.putString("categoryId", categoryId);
                    bundle.putString(sendColor, categoryResultData.getBackgroundColor());
                    WorthSeeingPagerFragment worthSeeingPagerFragment = new WorthSeeingPagerFragment();
                    worthSeeingPagerFragment.setArguments(bundle);
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.test_container, worthSeeingPagerFragment);
                    fragmentTransaction.addToBackStack("cardChildFragment");
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                    fragmentTransaction.commit();
                }
            }
        }
    }

    /**
     * Holder for birthday cards. It shows the name, a circular profile photo, the age computed
     * from the schedule date, and a background image with a tint for celebrity cards.
     */
    public class BirthdayViewHolder extends CardStackView.ViewHolder {

        ImageView ivBirthdayItemProfile;
        TextView tvBirthdayItemName;
        ProgressBar birthdayProfileProgress;
        private CardView parentView;
        TextView tvBirthdayAge;
        DashboardActivity activity;
        private RelativeLayout mainLayout;
        private ImageView ivBirthdayCard;
        private View tintView;
        FrameLayout birthdayProfileFl;
        private LinearLayout llShadowLayout;

        public BirthdayViewHolder(View view) {
            super(view);
            ivBirthdayItemProfile = view.findViewById(R.id.iv_birthday_item_profile);
            tvBirthdayItemName = view.findViewById(R.id.tv_birthday_item_name);
            birthdayProfileProgress = view.findViewById(R.id.dialog_iv_progress);
            parentView = view.findViewById(R.id.ll_birthday_card_parent);
            tvBirthdayAge = view.findViewById(R.id.tv_birthday_age);
            mainLayout = view.findViewById(R.id.birthday_main_layout);
            ivBirthdayCard = view.findViewById(R.id.iv_birthday_card);
            tintView = view.findViewById(R.id.view_tint);
            birthdayProfileFl = view.findViewById(R.id.birthday_profile_fl);
            llShadowLayout = view.findViewById(R.id.ll_shadow_layout);
            // The view's context must be DashboardActivity. The fragment transaction uses it.
            activity = (DashboardActivity) view.getContext();

        }

        /**
         * Colours the card the same way as TimeTableViewHolder but without a profile check. It
         * then binds the name, the photo with its progress spinner, the age and the optional
         * celebrity background.
         */
        public void onBind(GetCardsResultData getCardsResultData, int position) {
            mainLayout.setBackground(context.getDrawable(R.drawable.bg_card_shadow_new));
            if (Preference.getBoolean("theme", context)) {
                // Under the theme, only cards below the top one get the accessibility shadow
                // shape.
                if (position > 0) {
                    llShadowLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.accessibility_cards_shape));
                }
                int color = FoloConstant.getColorOfDegradate(Color.parseColor("#000000"), Color.parseColor("#ffffff"), position * 7);
                parentView.setCardBackgroundColor(color);
            } else {
                int color = FoloConstant.getColorOfDegradate(Color.parseColor(categoryResultData.getBackgroundColor()), Color.parseColor("#ffffff"), position * 7);
                FoloLog.e("WorthSeeingViewHolder position is : " + position, " , color is : " + color);
                parentView.setCardBackgroundColor(color);
            }
            tvBirthdayItemName.setText(getCardsResultData.getCardTitle());

            if (Preference.getBoolean("theme", context)) {
                tvBirthdayItemName.setTextColor(ContextCompat.getColor(hostActivity, R.color.color_white));
            } else {
                tvBirthdayItemName.setTextColor(ContextCompat.getColor(hostActivity, R.color.text_color));
            }

            String imageUrl = getCardsResultData.getImageUrl();
            // The spinner is hidden first, then shown again only while a photo request is pending.
            if (birthdayProfileProgress != null)
                birthdayProfileProgress.setVisibility(View.GONE);
            if (imageUrl != null && !imageUrl.isEmpty() && imageUrl.contains("http")) {
                birthdayProfileProgress.setVisibility(View.VISIBLE);
                // The photo is cropped through CircleGlide. On failure Glide shows
                // ic_black_circle. Both callbacks hide the spinner and return false, so Glide
                // still sets the result itself.
                Glide.with(context).load(imageUrl).transform(new CircleGlide(context)).error(R.drawable.ic_black_circle).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        birthdayProfileProgress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        birthdayProfileProgress.setVisibility(View.GONE);
                        return false;
                    }
                }).into(ivBirthdayItemProfile);
            } else {
                // With no usable photo URL the whole profile frame is hidden, not just the image.
                birthdayProfileFl.setVisibility(View.GONE);
                birthdayProfileProgress.setVisibility(View.GONE);
            }

            // The age comes from getUserAge. An empty string is shown when the date cannot be
            // parsed or lies in the future.
            String userBirthdayDate = getCardsResultData.getScheduleDate();
            FoloLog.d(TAG, "ageDebug, userBirthdayDate : " + userBirthdayDate);
            String userAge = getUserAge(userBirthdayDate);
            FoloLog.d(TAG, "ageDebug, userAge : " + userAge);
            tvBirthdayAge.setText(userAge);

            // The celebrity background is considered only when the profile URL is a non-empty http
            // URL. Without one, ivBirthdayCard and tintView are left as they were.
            if (getCardsResultData != null && getCardsResultData.getImageUrl() != null && !getCardsResultData.getImageUrl().isEmpty() && getCardsResultData.getImageUrl().contains("http")) {
                boolean isCelebrityCard = getCardsResultData.isCelebrityCard();
                FoloLog.d(TAG, "isCelebrityCardDebug, isCelebrityCard : " + isCelebrityCard);
                if (isCelebrityCard) {
                    // The background image comes from getBgImage, not from the profile URL. The
                    // tint view is then coloured card_white_tint over it.
                    Glide.with(context).load(getCardsResultData.getBgImage()).listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    }).into(ivBirthdayCard);
                    tintView.setBackgroundColor(ContextCompat.getColor(context, R.color.card_white_tint));
                } else {
                    // Non-celebrity cards hide both the background image and its tint overlay.
                    ivBirthdayCard.setVisibility(View.GONE);
                    tintView.setVisibility(View.GONE);
                }

            }
        }

        /**
         * Parses the date as yyyy-MM-dd in the default time zone and subtracts the birth year from
         * the current year. It then takes one off if this year's birthday has not been reached.
         * Example: a year difference of 14, the same month, birth day 20 and today 19 gives 13; on
         * day 20 it stays 14. Any parse failure, including a null input, returns an empty string.
         */
        private String getUserAge(String userBirthdayDate) {

            String yearSTR = "";
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
            Date date;
            try {
                date = s.parse(userBirthdayDate);
                FoloLog.d(TAG, "ageDebug, date : " + date);
                Calendar now = Calendar.getInstance();
                Calendar dob = Calendar.getInstance();
                dob.setTime(date);
                // Compares full instants, so a birth date later today also counts as the future.
                if (dob.after(now)) {
                    // a birth date in the future has no age
                    return "";
                }
                int year1 = now.get(Calendar.YEAR);
                int year2 = dob.get(Calendar.YEAR);
                int age = year1 - year2;
                int month1 = now.get(Calendar.MONTH);
                int month2 = dob.get(Calendar.MONTH);
                // Calendar.MONTH is zero-based, but only the two months' order matters here, so
                // the offset cancels out.
                if (month2 > month1) {
                    age--;
                } else if (month1 == month2) {
                    int day1 = now.get(Calendar.DAY_OF_MONTH);
                    int day2 = dob.get(Calendar.DAY_OF_MONTH);
                    if (day2 > day1) {
                        age--;
                    }
                }
                yearSTR = "" + age;

            } catch (Exception e) {
                e.printStackTrace();
            }


            return yearSTR;
        }

        @Override
        public void onItemExpand(boolean isExpend) {
        }

        /**
         * At animation end with willBeSelect set, hides the tab strip, reports "BirthDay" when the
         * code matches (an empty label otherwise) and pushes CardDetailsPagerFragment. The bundle
         * includes the profile flag.
         */
        @Override
        protected void onAnimationStateChangeNew(int state, boolean willBeSelect, int position) {
            super.onAnimationStateChangeNew(state, willBeSelect, position);
            // 0: animation start, 1: animation end
            if (state == 0) {
                if (willBeSelect)
                    ((DashboardActivity) hostActivity).hideOpenCategory(fragmentPosition);
            } else if (state == 1) {
                FoloLog.e(TAG, "CardStackView.ANIMATION_STATE_END willBeSelect is : " + willBeSelect);
                FoloLog.e(TAG, "CardStackView.ANIMATION_STATE_END position is : " + position);
                if (willBeSelect) {
                    ((DashboardActivity) hostActivity).hideTabStrip(fragmentPosition);
                    String label = "";
                    if (categoryCode.equalsIgnoreCase(getContext().getString(R.string.birthday_category_code)))
                        label = "BirthDay";
                    FoloApplication.getInstance().trackEvent("CardOpening", "CardOpeningEvent", label);
                    Bundle bundle = new Bundle();
                    bundle.putString(sendDate, selectedDateStr);
                    bundle.putInt(sendPosition, position);
                    bundle.putBoolean(isProfile, fromProfile);
                    bundle.putString(sendCategoryCode, categoryCode);
                    bundle.putString("categoryId", categoryId);
                    bundle.putString(sendColor, categoryResultData.getBackgroundColor());
                    CardDetailsPagerFragment cardDetailsPagerFragment = new CardDetailsPagerFragment();
                    cardDetailsPagerFragment.setArguments(bundle);
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.test_container, cardDetailsPagerFragment);
                    fragmentTransaction.addToBackStack("cardChildFragment");
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                    fragmentTransaction.commit();
                }
            }
        }
    }

    /**
     * Holder for advertisement cards. It shows a white title and an optional remote image on a
     * black-based card colour.
     */
    public class AdvViewHolder extends CardStackView.ViewHolder {
        TextView advCardTitle;
        ImageView cardIV;
        CardView parentView;
        RelativeLayout mainLayout;
        DashboardActivity activity;

        public AdvViewHolder(View view) {
            super(view);
            advCardTitle = view.findViewById(R.id.tv_adv_card_title);
            parentView = view.findViewById(R.id.cv_adv);
            cardIV = view.findViewById(R.id.adv_card_iv);
            mainLayout = view.findViewById(R.id.main_layout);
            // The view's context must be DashboardActivity. It provides the fragment manager used
            // on selection.
            activity = (DashboardActivity) view.getContext();

        }

        /**
         * As in WorthSeeingViewHolder, both theme branches produce the same black-based colour for
         * the given position, so the theme flag only changes whether it is logged.
         */
        public void onBind(GetCardsResultData getCardsResultData, int position) {
            mainLayout.setBackground(context.getDrawable(R.drawable.bg_card_shadow_new));
            if (Preference.getBoolean("theme", context)) {
                int color = FoloConstant.getColorOfDegradate(Color.parseColor("#000000"), Color.parseColor("#ffffff"), position * 7);
                parentView.setCardBackgroundColor(color);
            } else {
                int color = FoloConstant.getColorOfDegradate(Color.parseColor("#000000"), Color.parseColor("#ffffff"), position * 7);
                FoloLog.e("WorthSeeingViewHolder position is : " + position, " , color is : " + color);
                parentView.setCardBackgroundColor(color);
            }
            advCardTitle.setText(getCardsResultData.getCardTitle());
            advCardTitle.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            // The image loads only for a non-empty URL containing "http". The listener returns
            // false in both callbacks and changes nothing in Glide's handling.
            if (!getCardsResultData.getImageUrl().isEmpty() && getCardsResultData.getImageUrl().contains("http")) {
                Glide.with(context).load(getCardsResultData.getImageUrl()).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                }).into(cardIV);
            }

        }

        @Override
        public void onItemExpand(boolean isExpend) {
        }

        /**
         * Same start and end handling as the other holders. It labels the opening "Advertisement"
         * when the code matches and opens CardDetailsPagerFragment with the same keys as the
         * birthday holder.
         */
        @Override
        protected void onAnimationStateChangeNew(int state, boolean willBeSelect, int position) {
            super.onAnimationStateChangeNew(state, willBeSelect, position);
            // 0: animation start, 1: animation end
            if (state == 0) {
                if (willBeSelect)
                    ((DashboardActivity) hostActivity).hideOpenCategory(fragmentPosition);
            } else if (state == 1) {
                if (willBeSelect) {
                    ((DashboardActivity) hostActivity).hideTabStrip(fragmentPosition);
                    String label = "";
                    if (categoryCode.equalsIgnoreCase(getContext().getString(R.string.adv_category_code)))
                        label = "Advertisement";

                    FoloApplication.getInstance().trackEvent("CardOpening", "CardOpeningEvent", label);
                    Bundle bundle = new Bundle();
                    bundle.putString(sendDate, selectedDateStr);
                    bundle.putInt(sendPosition, position);
                    bundle.putBoolean(isProfile, fromProfile);
                    bundle.putString(sendCategoryCode, categoryCode);
                    bundle.putString("categoryId", categoryId);
                    bundle.putString(sendColor, categoryResultData.getBackgroundColor());
                    CardDetailsPagerFragment cardDetailsPagerFragment = new CardDetailsPagerFragment();
                    cardDetailsPagerFragment.setArguments(bundle);
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.test_container, cardDetailsPagerFragment);
                    fragmentTransaction.addToBackStack("cardChildFragment");
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                    fragmentTransaction.commit();
                }
            }
        }
    }
}
