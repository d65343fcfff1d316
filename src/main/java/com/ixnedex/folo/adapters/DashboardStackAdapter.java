/*
 * Feeds a CardStackView dashboard with one card per category for a single selected date.
 * getItemViewType picks a layout id for each position: the last card, user categories, celebrity
 * birthday, surprise, birthday, or the plain card. onCreateView inflates that layout, with compact
 * variants on short screens, and wraps it in a matching holder; bindView then hands the data to
 * that holder's onBind. Most holders fill their title and count through setCategoryTitle, which
 * queries DbHelper for the selected date. On expand and collapse, the holders save
 * "selectedCardPosition" and "selectedCategoryId" in Preference and call DashboardActivity to lay
 * out or remove the open card. The last-card holder reads these saved values back to reopen a card
 * after a rebind.
 */
package com.ixnedex.folo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixnedex.folo.R;
import com.ixnedex.folo.activities.DashboardActivity;
import com.ixnedex.folo.activities.EditBirthdayCardActivity;
import com.ixnedex.folo.activities.EditCountdownCardsActivity;
import com.ixnedex.folo.activities.EditNotesCardsActivity;
import com.ixnedex.folo.activities.EditTimeTableCardsActivity;
import com.ixnedex.folo.activities.VideoPortraitActivity;
import com.ixnedex.folo.apiResponseClasses.CategoryResultData;
import com.ixnedex.folo.cardstack.CardStackView;
import com.ixnedex.folo.cardstack.StackAdapter;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.fragments.DashboardFragment;
import com.ixnedex.folo.utils.CircleGlide;
import com.ixnedex.folo.utils.DateHelper;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.Preference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DashboardStackAdapter extends StackAdapter<CategoryResultData> {
    private static String TAG = "DashboardStackAdapter";

    /**
     * Index of the open card in the stack, or -1 when none is open. onItemExpand and the animation
     * callbacks of several holders overwrite it. DashboardLastItemViewHolder.onBind reopens the
     * card at this index whenever it is 0 or more and the stack is not refreshing.
     */
    private int selectedCardPosition = -1;

    /**
     * Rows behind the stack positions. Until the first updateCategoryList call it is empty, so
     * getItemViewType returns 0 for every position and onCreateView falls through to the default
     * plain card.
     */
    private List<CategoryResultData> categoryResultDataList = new ArrayList<>();
    /**
     * bindView overwrites these holder fields on every bind, so each one points at the holder of
     * that kind bound most recently. The last-card holder and the birthday Glide listeners in
     * setCategoryTitle reach other cards through them.
     */
    private DashboardLastItemViewHolder dashboardLastItemViewHolder;
    private DashboardItemViewHolder dashboardItemViewHolder;
    DashboardCelebrityViewHolder dashboardCelebrityViewHolder;
    DashboardSurpriseViewHolder dashboardSurpriseViewHolder;
    /**
     * The Glide listeners in setCategoryTitle hide the progress bar and toggle the profile view
     * through this field. That is whichever birthday holder was bound last when the image finished
     * loading.
     */
    public DashboardBirthdayViewHolder dashboardBirthdayViewHolder;
    DashboardStackAdapter.UsercategoryViewHolder usercategoryViewHolder;

    Context context;
    /**
     * Holds the view inflated most recently by onCreateView. Each case reassigns it before
     * building its holder.
     */
    private View view;
    private CardStackView cardStackView;
    private DashboardActivity dashboardActivity;
    private final DashboardFragment dashboardFragment;
    /**
     * The date that every count, title and image query is made for. It is fixed for the life of
     * the adapter and turned into a string with DateHelper.getCurrentDateString before each
     * database call.
     */
    private Date selectedDate;
    /**
     * These are assigned in the DashboardLastItemViewHolder constructor. Other holders hide them
     * when their own card opens, so a newer last-card holder replaces the views that the rest of
     * the adapter touches.
     */
    private TextView largeCardTitle, largeTvCardCount;
    /**
     * The title map from the latest setCategoryTitle call that took the classes, worth-seeing,
     * countdown or don't-forget branch. The animation-end handlers later read its "bgImage" entry,
     * whichever card filled it.
     */
    private HashMap<String, String> map;
    private ImageView largeEmptyIv;

    /**
     * Static, so each new adapter replaces it and every adapter instance then uses the helper
     * created by the newest constructor.
     */
    private static DbHelper dbHelper;
    /**
     * Passed back to every DashboardActivity layout call, so the activity can tell which fragment
     * page an opened or closed card belongs to.
     */
    private int fragmentPosition;

    /**
     * Stores the collaborators that the holders call back into. selectedDate and fragmentPosition
     * stay fixed for the adapter's lifetime.
     */
    public DashboardStackAdapter(Context context, CardStackView mStackView,
                                 DashboardActivity dashboardActivity, Date selectedDate, DashboardFragment dashboardFragment, int fragmentPosition) {
        super(context);
        this.context = context;
        this.cardStackView = mStackView;
        this.dashboardActivity = dashboardActivity;
        this.selectedDate = selectedDate;
        this.dashboardFragment = dashboardFragment;
        dbHelper = new DbHelper(this.context);
        this.fragmentPosition = fragmentPosition;
    }

    /**
     * Keeps the caller's list reference rather than a copy, then asks the stack to rebind.
     * Positions, type choices and selection lookups all read this list from now on.
     */
    public void updateCategoryList(List<CategoryResultData> categoryResultDataList){
        this.categoryResultDataList = categoryResultDataList;
        notifyDataSetChanged();
    }

    /**
     * Dispatches to the holder's own onBind and remembers the holder in the matching field. A
     * holder of any other type is left unbound.
     */
    @Override
    public void bindView(CategoryResultData data, int position, CardStackView.ViewHolder holder) {

        if (holder instanceof DashboardLastItemViewHolder) {

            dashboardLastItemViewHolder = (DashboardLastItemViewHolder) holder;
            dashboardLastItemViewHolder.onBind(data, position);

        } else if (holder instanceof DashboardItemViewHolder) {
            dashboardItemViewHolder = (DashboardItemViewHolder) holder;
            dashboardItemViewHolder.onBind(data, position);


        } else if (holder instanceof DashboardCelebrityViewHolder) {
            dashboardCelebrityViewHolder = (DashboardCelebrityViewHolder) holder;
            dashboardCelebrityViewHolder.onBind(data, position);


        } else if (holder instanceof DashboardSurpriseViewHolder) {
            dashboardSurpriseViewHolder = (DashboardSurpriseViewHolder) holder;
            dashboardSurpriseViewHolder.onBind(data, position);

        }else if (holder instanceof UsercategoryViewHolder) {
            usercategoryViewHolder = (UsercategoryViewHolder) holder;
            usercategoryViewHolder.onBind(data, position);

        }else if (holder instanceof DashboardBirthdayViewHolder) {
            dashboardBirthdayViewHolder = (DashboardBirthdayViewHolder) holder;
            dashboardBirthdayViewHolder.onBind(data, position);
        }
    }

    /**
     * Builds the holder for a view type chosen by getItemViewType. Screen height is read from the
     * system display metrics, which describe the whole display rather than this window.
     */
    @Override
    protected CardStackView.ViewHolder onCreateView(ViewGroup parent, int viewType) {


        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int height = dm.heightPixels;

        // Screens shorter than 1100px get the compact layouts
        CardStackView.ViewHolder holder;
        // The default label shares the plain-card case. A type of 0, which getItemViewType returns
        // for a position past the list, therefore gets a plain DashboardItemViewHolder. For
        // example, a 1080-pixel-tall screen falls under 1100 and gets dashboard_card_item_small.
        switch (viewType) {
            default:
            case R.layout.dashboard_card_item:
                if(height < 1100)
                    view = getLayoutInflater().inflate(R.layout.dashboard_card_item_small, parent, false);
                else
                    view = getLayoutInflater().inflate(R.layout.dashboard_card_item, parent, false);
                holder = new DashboardItemViewHolder(view);
                break;

            // The last card has a single layout with no compact variant, whatever the screen
            // height.
            case R.layout.last_dashboard_card_item:
                view = getLayoutInflater().inflate(R.layout.last_dashboard_card_item, parent, false);
                holder = new DashboardLastItemViewHolder(view);
                break;
            case R.layout.dashboard_card_item_celeb_birthday:
                if(height < 1100)
                    view = getLayoutInflater().inflate(R.layout.dashboard_card_item_celeb_birthday_small, parent, false);
                else
                    view = getLayoutInflater().inflate(R.layout.dashboard_card_item_celeb_birthday, parent, false);
                holder = new DashboardCelebrityViewHolder(view);
                break;
            case R.layout.dashboard_card_item_surprise:
                if(height < 1100)
                    view = getLayoutInflater().inflate(R.layout.dashboard_card_item_surprise_small, parent, false);
                else
                    view = getLayoutInflater().inflate(R.layout.dashboard_card_item_surprise, parent, false);
                holder = new DashboardSurpriseViewHolder(view);
                break;
            case R.layout.dashboard_birthday_card_item:
                if(height < 1100)
                    view = getLayoutInflater().inflate(R.layout.dashboard_birthday_card_item_small, parent, false);
                else
                    view = getLayoutInflater().inflate(R.layout.dashboard_birthday_card_item, parent, false);
                holder = new DashboardBirthdayViewHolder(view);
                break;

            // user-created categories
            case -1:
                if(height < 1100)
                    view = getLayoutInflater().inflate(R.layout.dashboard_card_item_small, parent, false);
                else
                    view = getLayoutInflater().inflate(R.layout.dashboard_card_item, parent, false);
                holder = new UsercategoryViewHolder(view);
                break;

        }
        return holder;
    }

    /**
     * The checks run in order, and the last-position test comes first. A birthday category sitting
     * at the last position therefore gets the last-card layout, not the birthday one. Each
     * category-code match ignores case.
     */
    @Override
    public int getItemViewType(int position) {

        int itemView = 0;

        // Positions at or past the list size return 0, which onCreateView treats as the default
        // plain card.
        if(position < categoryResultDataList.size()) {

            FoloLog.d(TAG, "editCategoryCrashDebug, position : " + position);
            FoloLog.d(TAG, "editCategoryCrashDebug, categoryResultDataList.size() : " + categoryResultDataList.size());

            CategoryResultData data = categoryResultDataList.get(position);

            // The last position comes from the stack's total item count, not from the list size.
            // With 5 items in total, position 4 takes last_dashboard_card_item.
            if (cardStackView.getTotalItems() - 1 == position)          itemView = R.layout.last_dashboard_card_item;
            else if (data.getCategoryCode().equalsIgnoreCase(context.getString(R.string.user_category_code)))       itemView = -1;
            else if (data.getCategoryCode().equalsIgnoreCase(context.getString(R.string.celeb_birthday_category_code)))         itemView = R.layout.dashboard_card_item_celeb_birthday;
            else if (data.getCategoryCode().equalsIgnoreCase(context.getString(R.string.open_card_category_code)))       itemView = R.layout.dashboard_card_item_surprise;
            else if (data.getCategoryCode().equalsIgnoreCase(context.getString(R.string.birthday_category_code)))        itemView = R.layout.dashboard_birthday_card_item;
            else itemView = R.layout.dashboard_card_item;

        }

        return itemView;
    }

    /**
     * Scans the list in order and returns the first index whose category id matches, ignoring
     * case. It returns -1 when the id or the list is null, or when nothing matches.
     */
    private int getSelectedPositionByID(String categoryID) {

        if(categoryID != null && categoryResultDataList != null){
            FoloLog.d(TAG, "getSelectedPositionByID categoryDataList.size : " + categoryResultDataList.size());

            for(int i = 0; i < categoryResultDataList.size(); i++){
                if(categoryResultDataList.get(i).getCategoryId().equalsIgnoreCase(categoryID)){
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Switches a card to its expanded look by hiding the collapsed title, count and empty sign and
     * showing the expanded title. Worth-seeing and advertisement cards get no add button. All
     * other codes show a white add icon whose click runs callAddCard with the captured code. The
     * birthday holder passes null for emptyCardSymbolIV, which is why that view is null-checked.
     */
    private void invokeCardExpendFunctionality(final String categoryCode, ImageView emptyCardSymbolIV,
                                               final ImageView emptyCardSymbolExpendIV,
                                               TextView cardTitleTopExpend, TextView cardTitleTop,
                                               final List<CategoryResultData> categoryResultDataList,
                                               TextView tvCardCount, String categoryId) {

        if(categoryCode.equalsIgnoreCase(context.getString(R.string.worth_seeing_category_code))
                || categoryCode.equalsIgnoreCase(context.getString(R.string.adv_category_code)))
        {
            FoloLog.w(TAG, "!iconDebug, invokeCardExpendFunctionality, worth watching card opened");
            tvCardCount.setVisibility(View.GONE);

            if (emptyCardSymbolIV != null) {
                emptyCardSymbolIV.setVisibility(View.GONE);
            }

            cardTitleTop.setVisibility(View.GONE);
            emptyCardSymbolExpendIV.setVisibility(View.GONE);
            cardTitleTopExpend.setVisibility(View.VISIBLE);
            // The round icon gets a white MULTIPLY colour filter while the view stays GONE.
            emptyCardSymbolExpendIV.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_empty_round));

            PorterDuffColorFilter filter = new PorterDuffColorFilter(context.getResources().getColor(R.color.color_white), PorterDuff.Mode.MULTIPLY);
            emptyCardSymbolExpendIV.setColorFilter(filter);
        }
        else
        {
            tvCardCount.setVisibility(View.GONE);

            if (emptyCardSymbolIV != null) {
                emptyCardSymbolIV.setVisibility(View.GONE);
            }

            cardTitleTop.setVisibility(View.GONE);
            emptyCardSymbolExpendIV.setVisibility(View.VISIBLE);
            cardTitleTopExpend.setVisibility(View.VISIBLE);

            emptyCardSymbolExpendIV.setImageDrawable(context.getResources().getDrawable(R.drawable.add_card_icon_white));

            // Each expand installs a fresh listener that replaces the previous one. A click then
            // uses the category code captured at the most recent expand.
            emptyCardSymbolExpendIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callAddCard(categoryCode, categoryResultDataList);
                }
            });
        }
    }

    /**
     * Opens the edit screen for the currently selected card. The category id and colour come from
     * a fresh DbHelper row for the stack's selected position, not from the list argument. The code
     * picks the activity: timetable and classes share EditTimeTableCardsActivity, and countdown
     * and don't-forget share EditCountdownCardsActivity. For any other code nothing is started,
     * but the transition override still runs. Any exception is printed and swallowed.
     */
    public void callAddCard(String categoryCode, List<CategoryResultData> categoryResultDataList) {
        try {
            // The date string comes from the fragment, not from selectedDate.
            String mDate = dashboardFragment.currentFragmentDate();

            // Indexes the adapter's own list field, not the categoryResultDataList parameter. The
            // position is whatever the stack reports as selected at click time.
            String catId  = this.categoryResultDataList.get(cardStackView.getSelectPosition()).getCategoryId();
            CategoryResultData data = dbHelper.getCategoriesDataById(catId);
            String categoryId = data.getCategoryId();
            String color = data.getBackgroundColor();

            FoloLog.d(TAG, "!iconDebug, callAddCard, mDate : " + mDate);
            FoloLog.d(TAG, "!iconDebug, callAddCard, categoryId : " + categoryId);
            FoloLog.d(TAG, "!iconDebug, callAddCard, categoryCode : " + categoryCode);
            FoloLog.d(TAG, "!iconDebug, callAddCard, color : " + color);

            // Every launch carries the same extras: category id, code, colour, date, and an empty
            // "came_from".
            Intent intent = new Intent();
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("categoryCode", categoryCode);
            intent.putExtra("color", color);
            intent.putExtra("date", mDate);
            intent.putExtra("came_from", "");

            if (categoryCode.equalsIgnoreCase(context.getString(R.string.timetable_category_code))) {
                intent.setClass(context, EditTimeTableCardsActivity.class);
                dashboardActivity.startActivityForResult(intent, 111);
            } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.classes_category_code))) {
                intent.setClass(context, EditTimeTableCardsActivity.class);
                dashboardActivity.startActivityForResult(intent, 111);
            }
            else if (categoryCode.equalsIgnoreCase(context.getString(R.string.notes_category_code))) {
                intent.setClass(context, EditNotesCardsActivity.class);
                dashboardActivity.startActivityForResult(intent, FoloConstant.EDIT_NOTES_REQUEST_CODE);
            }
            else if (categoryCode.equalsIgnoreCase(context.getString(R.string.countdown_category_code))) {
                intent.setClass(context, EditCountdownCardsActivity.class);
                dashboardActivity.startActivityForResult(intent, FoloConstant.COUNTDOWN_REQUEST_CODE);
            }
            else if (categoryCode.equalsIgnoreCase(context.getString(R.string.birthday_category_code))) {
                intent.setClass(context, EditBirthdayCardActivity.class);
                dashboardActivity.startActivityForResult(intent, FoloConstant.BIRTHDAY_REQUEST_CODE);
            }
            else if (categoryCode.equalsIgnoreCase(context.getString(R.string.dont_forget_category_code))) {
                intent.setClass(context, EditCountdownCardsActivity.class);
                dashboardActivity.startActivityForResult(intent, FoloConstant.COUNTDOWN_REQUEST_CODE);
            }

            // Runs right after startActivityForResult, so the launched screen slides up while the
            // dashboard stays still.
            dashboardActivity.overridePendingTransition(R.anim.slide_up_duration_500, R.anim.slide_no_change);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills a card's collapsed title, count, empty sign and background for selectedDate. Classes,
     * worth-seeing, countdown and don't-forget first try the title map from getCategoryTitles and
     * fall back to per-category queries when it is empty. A final don't-forget pass then overrides
     * the title and count. Every other code starts from the category name and then adjusts it for
     * timetable, birthday, advertisement or notes. emptyCardSymbolIV and cardTintView may be null,
     * and every use of them is guarded.
     */
    private void setCategoryTitle(CategoryResultData data, TextView cardTitleTop, TextView tvCardCount,
                                  ImageView emptyCardSymbolIV, View cardTintView, ImageView tvCardBgImage) {

        String selectedDateStr = DateHelper.getCurrentDateString(selectedDate);
        String categoryCode = data.getCategoryCode();
        String categoryId = data.getCategoryId();

        if(categoryCode.equalsIgnoreCase(context.getString(R.string.classes_category_code)) ||
                categoryCode.equalsIgnoreCase(context.getString(R.string.worth_seeing_category_code)) ||
                categoryCode.equalsIgnoreCase(context.getString(R.string.countdown_category_code)) ||
                categoryCode.equalsIgnoreCase(context.getString(R.string.dont_forget_category_code))) {

            // The result goes into the shared map field rather than a local, so the animation-end
            // handlers can later reload "bgImage" from it.
            map = dbHelper.getCategoryTitles(selectedDateStr, categoryId, categoryCode);

            if(map != null && !map.isEmpty()) {

                // A non-empty map supplies the title and the "time" text. The branches below then
                // adjust these for countdown and worth-seeing.
                cardTitleTop.setText(map.get("title"));
                tvCardCount.setText(map.get("time"));

                // Countdown keeps the map title but blanks the count text. The count view still
                // becomes visible further down.
                if(categoryCode.equalsIgnoreCase(context.getString(R.string.countdown_category_code))) {
                    FoloLog.d(TAG, "ctdOrderTimeDebug, title : " + map.get("title"));
                    FoloLog.d(TAG, "ctdOrderTimeDebug, time : " + map.get("time"));
                    FoloLog.d(TAG, "ctdOrderTimeDebug, ================================");
                    tvCardCount.setText("");
                }

                // Worth-seeing cards also load the map's background image. The load and the tint
                // only happen while the activity is not finishing, but the count is shown either
                // way.
                if(categoryCode.equalsIgnoreCase(context.getString(R.string.worth_seeing_category_code))) {

                    String cardBgImage = map.get("bgImage");
                    tvCardCount.setText(map.get("time"));

                    if(cardBgImage != null && !cardBgImage.isEmpty()) {

                        FoloLog.d(TAG, "dashboardBgImageDebug, settingImage cardBgImage : " + cardBgImage);

                        if(!dashboardActivity.isFinishing()) {

                            Glide.with(context)
                                    .load(cardBgImage)
                                    .into(tvCardBgImage);

                            if (cardTintView != null) {
                                cardTintView.setVisibility(View.VISIBLE);
                            }
                        }

                        tvCardCount.setVisibility(View.VISIBLE);
                    }
                    else {
                        FoloLog.e(TAG, "dashboardBgImageDebug, cardBgImage is null....");
                        if (cardTintView != null) {
                            cardTintView.setVisibility(View.GONE);
                        }
                    }
                }

                // Every non-empty map leaves the count visible, even when its text is blank as for
                // countdown.
                tvCardCount.setVisibility(View.VISIBLE);

            }
            else {

                // Empty map: the category name is the starting title, and the branches below may
                // overwrite it.
                cardTitleTop.setText(data.getCategoryName());

                // Classes count the weekly entries for selectedDate's day of week. With 3 entries
                // the count shows "3" and the empty sign hides; with 0 the sign shows and the
                // count is cleared and removed.
                if(categoryCode.equalsIgnoreCase(context.getString(R.string.classes_category_code))){
                    String dayOfWeek = ""+ DateHelper.getDayOfWeek(selectedDate);
                    int itemCount = dbHelper.getCardWeeklyDataCount(dayOfWeek, categoryId);

                    if(itemCount > 0) {
                        if (emptyCardSymbolIV != null) {
                            emptyCardSymbolIV.setVisibility(View.GONE);
                        }
                        tvCardCount.setText("" + itemCount);
                        tvCardCount.setVisibility(View.VISIBLE);
                    }
                    else{
                        if (emptyCardSymbolIV != null) {
                            emptyCardSymbolIV.setVisibility(View.VISIBLE);
                        }
                        tvCardCount.setText("");
                        tvCardCount.setVisibility(View.GONE);
                    }

                }else {
                    tvCardCount.setText("");
                }

                // For worth-seeing, a non-null map from getCategoryDataOfDate replaces both the
                // title and the count and makes them visible.
                if (categoryCode.equalsIgnoreCase(context.getString(R.string.worth_seeing_category_code))) {

                    HashMap<String, String> map = dbHelper.getCategoryDataOfDate(selectedDateStr, categoryId, categoryCode);

                    if (map != null) {
                        cardTitleTop.setText(map.get("title"));
                        tvCardCount.setText(map.get("time"));
                        cardTitleTop.setVisibility(View.VISIBLE);
                        tvCardCount.setVisibility(View.VISIBLE);
                    }

                } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.countdown_category_code))) {

                    Date deviceDate = new Date();
                    String deviceDateString = DateHelper.getCurrentDateString(deviceDate);
                    Date currDateSelected = DateHelper.convertStringIntoDates(selectedDateStr);
                    HashMap<String, String> mCountDownMap = null;
                    long currentDateMillis = deviceDate.getTime();
                    long selectedDateMillis = currDateSelected.getTime();

                    // today uses the day's data, future dates the upcoming countdown
                    if (deviceDateString.equalsIgnoreCase(selectedDateStr))
                        mCountDownMap = dbHelper.getCategoryDataOfDate(selectedDateStr, categoryId, categoryCode);
                    else if (currentDateMillis < selectedDateMillis)
                        mCountDownMap = dbHelper.getCategoryDataOfDateForCountdown(DateHelper.convertStringIntoDates(selectedDateStr), categoryId, selectedDateStr);

                    // A countdown with data shows only its title; the count is removed from the
                    // layout.
                    if (mCountDownMap != null) {
                        cardTitleTop.setText(mCountDownMap.get("title"));
                        cardTitleTop.setVisibility(View.VISIBLE);
                        tvCardCount.setVisibility(View.GONE);
                    }
                }
            }

            // Runs after both map branches, so for don't-forget this count logic overrides the
            // title and count set above. With 3 items it shows "3" beside the category name. With
            // 1 item it shows that item's title and no count. With 0 it shows just the category
            // name.
            if(categoryCode.equalsIgnoreCase(context.getString(R.string.dont_forget_category_code))) {
                if (emptyCardSymbolIV != null) {
                    emptyCardSymbolIV.setVisibility(View.GONE);
                }

                int dnfCount = dbHelper.getCategoryDataCount(selectedDateStr, categoryId);
                FoloLog.d(TAG, "dnfCountDebug, dnfCount : " + dnfCount + "   on date : " + selectedDateStr);

                if (dnfCount > 1) {
                    tvCardCount.setText("" + dnfCount);
                    cardTitleTop.setText(data.getCategoryName());
                    tvCardCount.setVisibility(View.VISIBLE);
                }
                else {
                    tvCardCount.setText("");
                    tvCardCount.setVisibility(View.GONE);
                    if(dnfCount==1){
                        String notesCardName = dbHelper.getCategoryTitle(selectedDateStr,categoryId);
                        cardTitleTop.setText(notesCardName);
                    }else {
                        cardTitleTop.setText(data.getCategoryName());
                    }
                }
            }
        }
        else {

        // Every code outside the four above starts here with the plain category name as its title.
        cardTitleTop.setText(data.getCategoryName());

        // Timetable cards with entries for selectedDate's day of week show the unfinished-homework
        // count, or a blank but visible count when that is 0. For example, 4 entries with 2
        // unfinished show "2". With no entries the empty sign shows and the count is removed.
        if(categoryCode.equalsIgnoreCase(context.getString(R.string.timetable_category_code))){

            String dayOfWeek = ""+ DateHelper.getDayOfWeek(selectedDate);
            int itemCount = dbHelper.getCardWeeklyDataCount(dayOfWeek, categoryId);
            FoloLog.d(TAG, "ttItemCountDebug, itemCount : " + itemCount);

            if(itemCount > 0) {
                FoloLog.w(TAG, "ttItemCountDebug, if(itemCount > 0)");
                if (emptyCardSymbolIV != null) {
                    emptyCardSymbolIV.setVisibility(View.GONE);
                }
                tvCardCount.setVisibility(View.VISIBLE);

                int countVal = dbHelper.getUnfinishedHomeworkCount(dayOfWeek,categoryId);

                if(countVal == 0){
                    tvCardCount.setText("");
                }else{
                    tvCardCount.setText("" + countVal);
                }

            }
            else{
               FoloLog.e(TAG, "ttItemCountDebug, else(itemCount > 0)");
                if (emptyCardSymbolIV != null) {
                    emptyCardSymbolIV.setVisibility(View.VISIBLE);
                }
                tvCardCount.setText("");
                tvCardCount.setVisibility(View.GONE);
            }

        }
        else if(categoryCode.equalsIgnoreCase(context.getString(R.string.birthday_category_code))) {

            int itemCount = dbHelper.getBirthdayCardDataCount(DateHelper.getDateAndMonth(selectedDateStr), categoryId);
            FoloLog.d(TAG, "bdayBgImageDebug, itemCount : " + itemCount);

            if(itemCount == 1) {
                String cardBgImage = dbHelper.getBdayCardBgProfileImage(DateHelper.getDateAndMonth(selectedDateStr), categoryId);
                FoloLog.d(TAG, "bdayCardDebug, cardBgImage : " + cardBgImage);

                if(!dashboardActivity.isFinishing()) {
                    // The "theme" preference picks the error placeholder: a white circle when it
                    // is set, a black circle otherwise. Both loads go through CircleGlide and the
                    // same listener logic.
                    boolean accessibility= Preference.getBoolean("theme",context);

                    if (accessibility){
                        Glide.with(context)
                                .load(cardBgImage)
                                .transform(new CircleGlide(context))
                                .error(context.getResources().getDrawable(R.drawable.ic_white_circle))
                                .listener(new RequestListener<String, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                        if (dashboardBirthdayViewHolder != null)
                                            dashboardBirthdayViewHolder.hideProgressBar();
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        if (dashboardBirthdayViewHolder != null) {
                                            dashboardBirthdayViewHolder.hideProgressBar();
                                            FoloLog.e(TAG, "onAnimationStateChange ANIMATION_STATE_END shouldShowProfileView  22222222222");
                                            if (Preference.getInt("selectedCardPosition", context) >= 0) {

                                                dashboardBirthdayViewHolder.shouldShowProfileView(false);

                                            } else {
                                                dashboardBirthdayViewHolder.shouldShowProfileView(true);

                                            }
                                        }
                                        return false;
                                    }
                                })
                                .into(tvCardBgImage);
                    }else{
                        // Same load as the branch above, but with the black-circle placeholder for
                        // the default theme.
                        Glide.with(context)
                                .load(cardBgImage)
                                .transform(new CircleGlide(context))
                                .error(context.getResources().getDrawable(R.drawable.ic_black_circle))
                                .listener(new RequestListener<String, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                        if (dashboardBirthdayViewHolder != null)
                                            dashboardBirthdayViewHolder.hideProgressBar();
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        if (dashboardBirthdayViewHolder != null) {
                                            dashboardBirthdayViewHolder.hideProgressBar();
                                            FoloLog.e(TAG, "onAnimationStateChange ANIMATION_STATE_END shouldShowProfileView  3333333333333");
                                            if (Preference.getInt("selectedCardPosition", context) >= 0) {

                                                dashboardBirthdayViewHolder.shouldShowProfileView(false);

                                            } else {
                                                dashboardBirthdayViewHolder.shouldShowProfileView(true);

                                            }
                                        }
                                        return false;
                                    }
                                })
                                .into(tvCardBgImage);
                    }

                    // The tint and image are revealed only inside the not-finishing guard,
                    // together with the load.
                    if (cardTintView != null) {
                        cardTintView.setVisibility(View.VISIBLE);
                    }
                    tvCardBgImage.setVisibility(View.VISIBLE);
                }

                FoloLog.d(TAG, "bdayCardDebug, selectedDateStr : " + selectedDateStr);
                FoloLog.d(TAG, "bdayCardDebug, categoryId : " + categoryId);
                FoloLog.d(TAG, "bdayCardDebug, categoryCode : " + categoryCode);

                // The title and the schedule date both come from the day-and-month lookup.
                // getUserAge turns the schedule date into the age text, which is blank when it
                // cannot be parsed or lies in the future.
                String bDayTitle = dbHelper.getBdayCardTitle(DateHelper.getDateAndMonth(selectedDateStr), categoryId);
                FoloLog.d(TAG, "bdayCardDebug, bDayTitle : " + bDayTitle);
                cardTitleTop.setText(bDayTitle);

                String scheduleDate = dbHelper.getBdayCardScheduleDateForAge(DateHelper.getDateAndMonth(selectedDateStr), categoryId);
                String headerText = getUserAge(scheduleDate);
                tvCardCount.setText(headerText);
                tvCardCount.setVisibility(View.VISIBLE);

            }
            else if(itemCount > 1) {

                cardTitleTop.setText(data.getCategoryName());
                tvCardCount.setText("" + itemCount);

                if (cardTintView != null) {
                    cardTintView.setVisibility(View.GONE);
                }

                tvCardBgImage.setVisibility(View.GONE);
                tvCardCount.setVisibility(View.VISIBLE);
                // With several birthdays the image and tint are removed, and the last bound
                // birthday holder's profile view is hidden.
                if (dashboardBirthdayViewHolder != null)
                    dashboardBirthdayViewHolder.shouldShowProfileView(false);
            }
            else {

                cardTitleTop.setText(data.getCategoryName());
                tvCardCount.setVisibility(View.GONE);
                if (cardTintView != null) {
                    cardTintView.setVisibility(View.GONE);
                }

                tvCardBgImage.setVisibility(View.GONE);
                if (dashboardBirthdayViewHolder != null)
                    dashboardBirthdayViewHolder.shouldShowProfileView(false);
            }
        }

        else if(categoryCode.equalsIgnoreCase(context.getString(R.string.adv_category_code))) {

            int cardCount = dbHelper.getAdvCardDataCount(DateHelper.convertStringIntoDates(selectedDateStr), categoryId);

            if(cardCount != 0) {
                tvCardCount.setText("" + cardCount);
                tvCardCount.setVisibility(View.VISIBLE);
            }
            else {
                tvCardCount.setText("");
                tvCardCount.setVisibility(View.INVISIBLE);
            }
        }

        else if (categoryCode.equalsIgnoreCase(context.getString(R.string.notes_category_code))) {
            int notesItemCount = dbHelper.getCategoryDataCount(selectedDateStr, categoryId);
            FoloLog.d(TAG, "notesCountDebug, selectedDateStr : " + selectedDateStr +", notesItemCount : " + notesItemCount);

            if(notesItemCount == 1){
                String notesCardName = dbHelper.getCategoryTitle(selectedDateStr,categoryId);
                cardTitleTop.setText(notesCardName);
                tvCardCount.setText("");
                tvCardCount.setVisibility(View.INVISIBLE);
            }else {
                cardTitleTop.setText(data.getCategoryName());
                if(notesItemCount != 0) {
                    tvCardCount.setText("" + notesItemCount);
                    tvCardCount.setVisibility(View.VISIBLE);
                }else{
                    tvCardCount.setVisibility(View.INVISIBLE);
                }
            }
        }
        }
    }


    /**
     * Holder for ordinary category cards. onBind resets the collapsed look and fills it, either as
     * a plain user-category card with its own click handler or through setCategoryTitle.
     * onItemExpand and onAnimationStateChange move the card between its collapsed and expanded
     * looks and tell DashboardActivity which category to open or close.
     */
    public class DashboardItemViewHolder extends CardStackView.ViewHolder {
        /**
         * The instance is used for saving; reads go through Preference's static getters with the
         * same keys.
         */
        Preference preference=new Preference(context);
        View mLayout;
        TextView cardTitleTop, tvCardCount, cardTitleTopExpand;
        ImageView emptyCardSymbolIV, ivEmptyCardSignExpend, tvCardBgImage;
        RelativeLayout mainlayout;
        /**
         * Cached from the last onBind. The expand and animation callbacks use these to decide
         * which icons and background images to show.
         */
        String categoryCode = "", categoryId = "";
        CardView parentCardView;
        View cardTintView;

        public DashboardItemViewHolder(View view) {
            super(view);
            mLayout = view.findViewById(R.id.frame_list_card_item);
            cardTitleTop = view.findViewById(R.id.tv_card_title);
            cardTitleTopExpand = view.findViewById(R.id.tv_card_title_expand);
            parentCardView = view.findViewById(R.id.dashboard_card_item_parent);
            emptyCardSymbolIV = view.findViewById(R.id.iv_empty_card_sign);
            ivEmptyCardSignExpend = view.findViewById(R.id.iv_expend_category_add_card);
            mainlayout = view.findViewById(R.id.mainlayout);
            tvCardCount = view.findViewById(R.id.tvCardCount);
            tvCardBgImage = view.findViewById(R.id.card_bg_Image);
            cardTintView = view.findViewById(R.id.card_tint_view);
        }

        /**
         * Switches to the expanded look when all four views are present, then works out which card
         * to open. The stack's selected position is used unless the stack's child count equals its
         * total items minus one; in that case the stored "selectedCardPosition" is used. For
         * example, with 6 items and 5 children the stored value wins. Nothing opens while the
         * stack is refreshing or the position is outside the list.
         */
        @Override
        public void onItemExpand(boolean b) {


            if(emptyCardSymbolIV != null && ivEmptyCardSignExpend != null &&
                    cardTitleTopExpand != null && cardTitleTop != null) {

                invokeCardExpendFunctionality(categoryCode, emptyCardSymbolIV,
                        ivEmptyCardSignExpend, cardTitleTopExpand, cardTitleTop,
                        categoryResultDataList, tvCardCount, categoryId);
            }
            else
            {
                FoloLog.e(TAG, "!iconDebug, invokeCardExpendFunctionality, selectedPosition == -1");
            }

            selectedCardPosition = cardStackView.getSelectPosition();

            FoloLog.d(TAG, "onItemExpand selectedCardPosition is : " + selectedCardPosition);

            if((cardStackView.getTotalItems()-1) == cardStackView.getChildCount()){
                selectedCardPosition = Preference.getInt("selectedCardPosition", context);
            }

            FoloLog.d(TAG, "onItemExpand selectedCardPosition is  22222 : " + selectedCardPosition);

            FoloLog.e(TAG, "onItemExpand cardStackView.getRefreshingView() is   : " + cardStackView.getRefeshingView());
            // The footer is hidden on every expand, even when no card ends up being opened.
            dashboardActivity.hideFooter();
            if(selectedCardPosition >= 0 && !cardStackView.getRefeshingView()) {

                if(selectedCardPosition < categoryResultDataList.size()) {
                    String categorySelectedID = categoryResultDataList.get(selectedCardPosition).getCategoryId();

                    dashboardActivity.openCards(categorySelectedID);
                }
            }

        }

        /**
         * Because holders are reused, each bind first restores the collapsed look, then fills in
         * the content for this row.
         */
        public void onBind(CategoryResultData data, int position) {



            boolean accessibility = Preference.getBoolean("theme", context);

            String color = data.getBackgroundColor();

            // The accessibility theme uses a fixed card shape and white text. Otherwise the
            // category colour is parsed only when its string is longer than 6 characters; shorter
            // strings leave the background as it was.
            if (accessibility) {
                mLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.accessibility_cards_shape));
                cardTitleTop.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                cardTitleTopExpand.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                tvCardCount.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            } else {

                if(color.length() > 6)
                mLayout.setBackgroundColor(Color.parseColor(data.getBackgroundColor()));
            }

            // The expanded title gets its text now but stays hidden until the card opens.
            cardTitleTopExpand.setText(data.getCategoryName());


            if (cardTitleTopExpand != null) {
                cardTitleTopExpand.setVisibility(View.GONE);
            }

            if (ivEmptyCardSignExpend != null) {
                ivEmptyCardSignExpend.setVisibility(View.GONE);
            }

            if (emptyCardSymbolIV != null) {
                emptyCardSymbolIV.setVisibility(View.GONE);
            }

            if (cardTitleTop != null) {
                cardTitleTop.setVisibility(View.VISIBLE);

            }

            categoryCode = data.getCategoryCode();
            categoryId = data.getCategoryId();

            // The tint starts hidden; setCategoryTitle shows it again when a background image
            // loads.
            cardTintView.setVisibility(View.GONE);

            // User-category rows skip the database lookups. Tapping opens the user category for
            // selectedDate while the stack is idle, or closes the open card while the stack is
            // expanding.
            if (data.getCategoryType().equalsIgnoreCase("userCategory")) {
                emptyCardSymbolIV.setVisibility(View.GONE);
                tvCardCount.setVisibility(View.GONE);
                cardTitleTop.setText(data.getCategoryName());
                mLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!cardStackView.isExpending()) {
                            dashboardActivity.openUserCategoryCard(data, DateHelper.getCurrentDateString(selectedDate));
                        } else {
                            dashboardActivity.closeCurrentCard();
                        }
                    }
                });
            } else {
                setCategoryTitle(data, cardTitleTop, tvCardCount, emptyCardSymbolIV, cardTintView, tvCardBgImage);
            }


        }

        /**
         * INVISIBLE keeps the title's space, so the card does not reflow while the last card is
         * open. The last-card holder calls this and showCardTitle.
         */
        public void hideCardTitle() {
            cardTitleTop.setVisibility(View.INVISIBLE);
        }

        public void showCardTitle() {
            cardTitleTop.setVisibility(View.VISIBLE);
        }

        /**
         * Start of an open: saves the position, clears worth-seeing or birthday background loads
         * in favour of a flat colour, swaps the titles, shows the add sign (except for
         * worth-seeing and advertisement cards), hides the last card's views and asks the activity
         * to lay out the card. Start of a close: clears the stored selection, restores the
         * collapsed look and removes the card layout. End of a close: rebinds, reloads the
         * background and closes cards. End of an open: only lowers the elevation.
         */
        @Override
        protected void onAnimationStateChange(int state, boolean willBeSelect) {
            super.onAnimationStateChange(state, willBeSelect);

            // 0: animation start, 1: animation end
            if (state == 0) {
                if (willBeSelect) {
                    // Saved so that the last-card holder's onItemExpand and onBind, and the
                    // birthday Glide listener, can tell a card is open.
                    preference.saveInt("selectedCardPosition", cardStackView.getSelectPosition());


                    try {
                        if (categoryCode.equalsIgnoreCase(context.getString(R.string.worth_seeing_category_code))) {
                            // Glide.clear cancels any pending load into the view, so a late image
                            // cannot replace the flat colour while the card is open.
                            Glide.clear(tvCardBgImage);
                            tvCardBgImage.setImageResource(R.color.tvCardBackgroundColor);
                            cardTintView.setVisibility(View.GONE);
                        } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.birthday_category_code))) {
                            Glide.clear(tvCardBgImage);
                            tvCardBgImage.setImageResource(R.color.birthdayCardBackgroundColor);
                            cardTintView.setVisibility(View.GONE);
                        }

                        if (cardTitleTopExpand != null) {
                            cardTitleTopExpand.setVisibility(View.VISIBLE);
                        }

                        if (cardTitleTop != null) {
                            cardTitleTop.setVisibility(View.GONE);
                        }
                        tvCardCount.setVisibility(View.GONE);
                        emptyCardSymbolIV.setVisibility(View.GONE);
                        if (categoryCode.equalsIgnoreCase(context.getString(R.string.worth_seeing_category_code))
                                || categoryCode.equalsIgnoreCase(context.getString(R.string.adv_category_code))) {
                            ivEmptyCardSignExpend.setVisibility(View.GONE);

                        } else {
                            ivEmptyCardSignExpend.setVisibility(View.VISIBLE);
                        }

                        // Both views animate to a Y translation of minus the offset returned by
                        // FoloConstant.dp2px for 15, over 300 ms. The close branch animates them
                        // back to zero.
                        int dp = FoloConstant.dp2px(context, 15);
                        ivEmptyCardSignExpend.animate().translationYBy(0).translationY(-dp).setDuration(300);
                        cardTitleTopExpand.animate().translationYBy(0).translationY(-dp).setDuration(300);
                        // These are the adapter-wide last-card views. If no last-card holder has
                        // been built yet they are null, and the resulting exception is caught by
                        // the surrounding try.
                        largeCardTitle.setVisibility(View.GONE);
                        largeEmptyIv.setVisibility(View.GONE);
                        largeTvCardCount.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    FoloLog.e(TAG, "cardOpeningDebug91, cardStackView.getSelectPosition() : " + cardStackView.getSelectPosition());

                    // The selected position is checked against the list before indexing. The
                    // activity receives a fresh database row for that category id, together with
                    // the position and the page.
                    if(cardStackView.getSelectPosition() < categoryResultDataList.size()) {

                        String catId = categoryResultDataList.get(cardStackView.getSelectPosition()).getCategoryId();
                        FoloLog.e("DashboardStackAdapter", "onAnimationStateChange catId " + catId + " position " + cardStackView.getSelectPosition());
                        CategoryResultData data = dbHelper.getCategoriesDataById(catId);
                        dashboardActivity.setLayoutElevation(true, fragmentPosition);
                        dashboardActivity.setCardLayout(data, cardStackView.getSelectPosition(), fragmentPosition, catId);
                    }
                    if (mainlayout != null) {
                        mainlayout.setElevation(0f);
                    }

                } else {
                    // Clearing both keys at the start of the close stops the last-card holder's
                    // onBind from reopening this card during the rebind that follows.
                    preference.saveInt("selectedCardPosition", -1);
                    preference.saveString("selectedCategoryId", "");

                    try {
                        if (cardTitleTopExpand != null) {
                            cardTitleTopExpand.setVisibility(View.GONE);
                        }
                        if (cardTitleTop != null) {
                            cardTitleTop.setVisibility(View.VISIBLE);
                        }
                        tvCardCount.setVisibility(View.GONE);
                        // Only timetable and classes cards get their empty sign back here. Counts
                        // return when notifyDataSetChanged rebinds at the end of the animation.
                        if (categoryCode.equalsIgnoreCase(context.getString(R.string.timetable_category_code)) ||
                                categoryCode.equalsIgnoreCase(context.getString(R.string.classes_category_code))) {
                            emptyCardSymbolIV.setVisibility(View.VISIBLE);
                        }

                        ivEmptyCardSignExpend.setVisibility(View.GONE);
                        int dp = FoloConstant.dp2px(context, 15);
                        cardTitleTopExpand.animate().translationYBy(-dp).translationY(0).setDuration(300);
                        ivEmptyCardSignExpend.animate().translationYBy(-dp).translationY(0).setDuration(300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    dashboardActivity.removeCardLayout(fragmentPosition);

                }
            } else if (state == 1) {
                // Rebinding every card re-runs setCategoryTitle, which refreshes titles and counts
                // after whatever changed while the card was open.
                if (!willBeSelect) {
                    notifyDataSetChanged();

                    FoloLog.e(TAG, "onAnimationStateChange ANIMATION_STATE_END selectedCardPosition is : " + selectedCardPosition);

                    // The worth-seeing background is reloaded from the shared map. That map holds
                    // whichever card last ran the map branch of setCategoryTitle, not necessarily
                    // this one.
                    if(categoryCode.equalsIgnoreCase(context.getString(R.string.worth_seeing_category_code)))
                    {
                        if (map != null && !map.isEmpty() &&
                                categoryCode.equalsIgnoreCase(context.getString(R.string.worth_seeing_category_code))) {

                            String cardBgImage = map.get("bgImage");

                            if (cardBgImage != null && !cardBgImage.isEmpty()) {

                                Glide.with(context).load(cardBgImage)
                                        .into(tvCardBgImage);
                                cardTintView.setVisibility(View.VISIBLE);
                            }
                            else
                                cardTintView.setVisibility(View.GONE);
                        }
                    }
                    else if(categoryCode.equalsIgnoreCase(context.getString(R.string.birthday_category_code)))
                    {
                        // The birthday background is looked up again by selectedDate's day and
                        // month for this card's category id.
                        String selectedDateStr = DateHelper.getCurrentDateString(selectedDate);

                        String cardBgImage = dbHelper.getBdayCardBgImage(DateHelper.getDateAndMonth(selectedDateStr), categoryId);

                        if (cardBgImage != null && !cardBgImage.isEmpty()) {

                            Glide.with(context).load(cardBgImage)
                                    .into(tvCardBgImage);
                            cardTintView.setVisibility(View.VISIBLE);
                        }
                        else
                            cardTintView.setVisibility(View.GONE);
                    }

                    // The stored selection is cleared a second time here, after the rebind, before
                    // the activity closes its cards.
                    preference.saveInt("selectedCardPosition", -1);
                    preference.saveString("selectedCategoryId", "");
                    dashboardActivity.setLayoutElevation(false, fragmentPosition);

                    dashboardActivity.closeCards();
                }
                else {
                    dashboardActivity.setLayoutElevation(false, fragmentPosition);
                }
            }
        }
    }


    /**
     * Holder for the last card in the stack. It writes its title, count and empty-sign views into
     * the adapter-wide fields, so other holders can hide them. Unlike the ordinary holder, it
     * resolves the open card from the stored preferences, hides and shows other cards' titles
     * around its own animation, and reopens a stored selection when it is bound.
     */
    public class DashboardLastItemViewHolder extends CardStackView.ViewHolder {
        Preference preference=new Preference(context);
        View mLayout;
                TextView cardTitleTopExpand;
        private String categoryCode = "", categoryId = "";
        CardView parentCardView;
        RelativeLayout mainlayout;
        ImageView ivEmptyCardSignExpend;
        ImageView tvCardBgImage;
        View cardTintView;
        private View view;

        /**
         * Building this holder replaces the adapter's largeCardTitle, largeEmptyIv and
         * largeTvCardCount with this card's views.
         */
        public DashboardLastItemViewHolder(View view) {
            super(view);
            this.view = view;
            mLayout = view.findViewById(R.id.last_frame_list_card_item);
            largeCardTitle = view.findViewById(R.id.last_tv_card_title);
            cardTitleTopExpand = view.findViewById(R.id.last_tv_card_title_expand);
            parentCardView = view.findViewById(R.id.last_dashboard_card_item_parent);
            largeEmptyIv = view.findViewById(R.id.last_iv_empty_card_sign);
            ivEmptyCardSignExpend = view.findViewById(R.id.iv_expend_category_add_card);
            mainlayout = view.findViewById(R.id.mainlayout);
            largeTvCardCount = view.findViewById(R.id.tvCardCount);
            tvCardBgImage = view.findViewById(R.id.card_bg_Image);
            cardTintView = view.findViewById(R.id.card_tint_view);
        }

        /**
         * Starts from the stored position. When a category id is also stored and the position is 0
         * or more, the position is looked up again by that id, so the same category opens even if
         * the list order changed. For example, a stored position of 2 whose id now sits at index 4
         * becomes 4. An id that is no longer present gives -1.
         */
        @Override
        public void onItemExpand(boolean b) {
            selectedCardPosition = Preference.getInt("selectedCardPosition", context);
            String selectedCategoryId = Preference.getString("selectedCategoryId", context);

            if (!selectedCategoryId.isEmpty() && selectedCardPosition >= 0)
                selectedCardPosition = getSelectedPositionByID(selectedCategoryId);

            if(largeEmptyIv != null && ivEmptyCardSignExpend != null &&
                    cardTitleTopExpand != null && largeCardTitle != null) {

                invokeCardExpendFunctionality(categoryCode,
                         largeEmptyIv, ivEmptyCardSignExpend,
                        cardTitleTopExpand, largeCardTitle,
                        categoryResultDataList, largeTvCardCount, categoryId);
            }

            FoloLog.d(TAG, "LARGE onItemExpand selectedCardPosition is  22222 : " + selectedCardPosition);

            FoloLog.e(TAG, "LARGE onItemExpand cardStackView.getRefeshingView() is   : " + cardStackView.getRefeshingView());
            dashboardActivity.hideFooter();

            // Opens the stored category and raises the layout elevation. When nothing valid is
            // stored, or the stack is refreshing, the stack's refreshing flag is cleared instead,
            // so the next expand can open.
            if(selectedCardPosition >= 0 && !cardStackView.getRefeshingView()){

                if(selectedCardPosition < categoryResultDataList.size()) {

                    String catId = categoryResultDataList.get(selectedCardPosition).getCategoryId();

                    dashboardActivity.openCards(catId);
                    dashboardActivity.setLayoutElevation(true, fragmentPosition);
                }
            }
            else
            {
                cardStackView.setRefeshingView(false);
            }


        }

        /**
         * Acts on the most recently bound ordinary and birthday holders, whichever those are at
         * the time.
         */
        private void hideSecondLastCardTitle() {
            if(dashboardItemViewHolder != null)
                dashboardItemViewHolder.hideCardTitle();
            if(dashboardBirthdayViewHolder != null)
                dashboardBirthdayViewHolder.hideCardTitle();
        }

        private void showSecondLastCardTitle() {
            if(dashboardItemViewHolder != null)
                dashboardItemViewHolder.showCardTitle();
            if(dashboardBirthdayViewHolder != null)
                dashboardBirthdayViewHolder.showCardTitle();
        }

        /**
         * Follows the same open and close steps as the ordinary card, with three differences. It
         * first takes selectedCardPosition from the stack. It hides or shows the other holders'
         * titles. At the end of a close it calls closeCards before reloading its background image.
         */
        @Override
        protected void onAnimationStateChange(int state, boolean willBeSelect) {
            super.onAnimationStateChange(state, willBeSelect);

            // Runs on every state change, so the adapter-wide selection follows the stack even on
            // a close.
            selectedCardPosition = cardStackView.getSelectPosition();

            // 0: animation start, 1: animation end
            if (state == 0) {
                FoloLog.d(TAG, "LARGE onAnimationStateChange CardStackView.ANIMATION_STATE_START : " + willBeSelect);
                // Card open event
                if (willBeSelect) {

                    hideSecondLastCardTitle();
                    FoloLog.w(TAG, "lastCardTitleDebug, hide second last card title......");

                    preference.saveInt("selectedCardPosition", cardStackView.getSelectPosition());

                    try {
                        if(categoryCode.equalsIgnoreCase(context.getString(R.string.worth_seeing_category_code))) {
                            Glide.clear(tvCardBgImage);
                            tvCardBgImage.setImageResource(R.color.tvCardBackgroundColor);
                            cardTintView.setVisibility(View.GONE);
                        }
                        else if(categoryCode.equalsIgnoreCase(context.getString(R.string.birthday_category_code))) {
                            Glide.clear(tvCardBgImage);
                            tvCardBgImage.setImageResource(R.color.birthdayCardBackgroundColor);
                            cardTintView.setVisibility(View.GONE);
                        }

                        if (cardTitleTopExpand != null) {
                            cardTitleTopExpand.setVisibility(View.VISIBLE);
                        }
                        if (largeCardTitle != null) {
                            largeCardTitle.setVisibility(View.GONE);
                        }
                        largeTvCardCount.setVisibility(View.GONE);
                        largeEmptyIv.setVisibility(View.GONE);

                        if(categoryCode.equalsIgnoreCase(context.getString(R.string.worth_seeing_category_code)) ||
                                categoryCode.equalsIgnoreCase(context.getString(R.string.adv_category_code))) {
                            ivEmptyCardSignExpend.setVisibility(View.GONE);
                        }
                        else {
                            ivEmptyCardSignExpend.setVisibility(View.VISIBLE);
                        }

                        int dp = FoloConstant.dp2px(context, 15);
                        ivEmptyCardSignExpend.animate().translationYBy(0).translationY(-dp).setDuration(300);
                        cardTitleTopExpand.animate().translationYBy(0).translationY(-dp).setDuration(300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The check uses the stack's position, and the activity gets
                    // selectedCardPosition, which was set from that same call at the top of this
                    // method.
                    if(cardStackView.getSelectPosition() < categoryResultDataList.size()) {

                        String catId = categoryResultDataList.get(cardStackView.getSelectPosition()).getCategoryId();
                        FoloLog.e("DashboardStackAdapter", "onAnimationStateChange catId " + catId);
                        CategoryResultData data = dbHelper.getCategoriesDataById(catId);
                        dashboardActivity.setLayoutElevation(true, fragmentPosition);
                        dashboardActivity.setCardLayout(data, selectedCardPosition, fragmentPosition, catId);
                    }

                    if (mainlayout != null) {
                        mainlayout.setElevation(0f);
                    }

                } else { // Card close event

                    // Clearing the stored keys here keeps this holder's own onBind, run by the
                    // rebind at the end of the close, from reopening the card.
                    preference.saveInt("selectedCardPosition", -1);
                    preference.saveString("selectedCategoryId", "");

                    try {
                        if (cardTitleTopExpand != null) {
                            cardTitleTopExpand.setVisibility(View.GONE);
                        }
                        if (largeCardTitle != null) {
                            largeCardTitle.setVisibility(View.VISIBLE);
                        }

                        largeTvCardCount.setVisibility(View.GONE);
                        if (categoryCode.equalsIgnoreCase(context.getString(R.string.timetable_category_code)) ||
                                categoryCode.equalsIgnoreCase(context.getString(R.string.classes_category_code))) {
                            largeEmptyIv.setVisibility(View.VISIBLE);
                        }
                        ivEmptyCardSignExpend.setVisibility(View.GONE);

                        int dp = FoloConstant.dp2px(context, 15);
                        cardTitleTopExpand.animate().translationYBy(-dp).translationY(0).setDuration(300);
                        ivEmptyCardSignExpend.animate().translationYBy(-dp).translationY(0).setDuration(300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    dashboardActivity.removeCardLayout(fragmentPosition);

                }
            }


            else if (state == 1) {

                if (!willBeSelect) {

                    // Restores the titles hidden when this card started opening, before the
                    // rebind.
                    showSecondLastCardTitle();
                    FoloLog.e(TAG, "lastCardTitleDebug, show second last card title......");

                    notifyDataSetChanged();

                    preference.saveInt("selectedCardPosition", -1);
                    preference.saveString("selectedCategoryId", "");

                    dashboardActivity.setLayoutElevation(false, fragmentPosition);

                    dashboardActivity.closeCards();

                    if(categoryCode.equalsIgnoreCase(context.getString(R.string.worth_seeing_category_code)))
                    {
                        if (map != null && !map.isEmpty() &&
                                categoryCode.equalsIgnoreCase(context.getString(R.string.worth_seeing_category_code))) {

                            String cardBgImage = map.get("bgImage");

                            if (cardBgImage != null && !cardBgImage.isEmpty()) {

                                Glide.with(context).load(cardBgImage)
                                        .into(tvCardBgImage);
                                cardTintView.setVisibility(View.VISIBLE);
                            }
                            else
                                cardTintView.setVisibility(View.GONE);
                        }
                    }
                    else if(categoryCode.equalsIgnoreCase(context.getString(R.string.birthday_category_code)))
                    {
                        String selectedDateStr = DateHelper.getCurrentDateString(selectedDate);

                        String cardBgImage = dbHelper.getBdayCardBgImage(DateHelper.getDateAndMonth(selectedDateStr), categoryId);

                        if (cardBgImage != null && !cardBgImage.isEmpty()) {

                            Glide.with(context).load(cardBgImage)
                                    .into(tvCardBgImage);
                            cardTintView.setVisibility(View.VISIBLE);
                        }
                        else
                            cardTintView.setVisibility(View.GONE);
                    }
                }
                else {
                    dashboardActivity.setLayoutElevation(false, fragmentPosition);
                }
            }


        }

        /**
         * The category code and id are cached before anything else, because the expand and
         * animation callbacks rely on them. The click listener is installed on every bind.
         */
        public void onBind(CategoryResultData data, int position) {
            categoryCode = data.getCategoryCode();
            categoryId = data.getCategoryId();

            String color = data.getBackgroundColor();

            boolean accessibility = Preference.getBoolean("theme", context);
            if (accessibility) {
                mLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.accessbility_bg));
                largeCardTitle.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                cardTitleTopExpand.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                largeTvCardCount.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            } else {
                // Same colour rule as the ordinary card: only a colour string longer than 6
                // characters is parsed.
                if(color.length() > 6)
                mLayout.setBackgroundColor(Color.parseColor(color));
            }

            cardTitleTopExpand.setText(data.getCategoryName());

            if (cardTitleTopExpand != null) {
                cardTitleTopExpand.setVisibility(View.GONE);
            }
            if (ivEmptyCardSignExpend != null) {
                ivEmptyCardSignExpend.setVisibility(View.GONE);
            }

            if (largeCardTitle != null) {
                largeCardTitle.setVisibility(View.VISIBLE);

            }

            cardTintView.setVisibility(View.GONE);
            // While the stack is idle, a user category opens its own screen and any other category
            // expands this position. While the stack is expanding, a tap closes the open card.
            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!cardStackView.isExpending()) {
                        if(data.getCategoryType().equalsIgnoreCase("userCategory"))
                            dashboardActivity.openUserCategoryCard(data,DateHelper.getCurrentDateString(selectedDate));
                        else
                            cardStackView.expandCard(position);

                    } else {
                        dashboardActivity.closeCurrentCard();
                    }
                }
            });

            // User categories show only their name, with no count or empty sign. Every other
            // category goes through setCategoryTitle.
            if(data.getCategoryType().equalsIgnoreCase("userCategory"))
            {
                largeEmptyIv.setVisibility(View.GONE);
                largeTvCardCount.setVisibility(View.GONE);
                largeCardTitle.setText(data.getCategoryName());
            }
            else
            setCategoryTitle(data, largeCardTitle, largeTvCardCount, largeEmptyIv, cardTintView, tvCardBgImage);

            FoloLog.e(TAG, "LARGE onBind cardStackView.getRefeshingView() : " + cardStackView.getRefeshingView());
            // re-open the previously selected card after a rebind
            if(selectedCardPosition >= 0 && !cardStackView.getRefeshingView()){

                // The expand is requested only when the stack is not already expanding. The
                // activity calls below still run, so its open-card layout matches the stored
                // position.
                if(!cardStackView.isExpending())
                    cardStackView.expandCard(selectedCardPosition);

                if(selectedCardPosition < categoryResultDataList.size()) {

                    String catId = categoryResultDataList.get(selectedCardPosition).getCategoryId();
                    dashboardActivity.openCards(catId);
                    CategoryResultData categoryResultData = dbHelper.getCategoriesDataById(catId);
                    dashboardActivity.setLayoutElevation(true, fragmentPosition);
                    dashboardActivity.setCardLayout(categoryResultData, selectedCardPosition, fragmentPosition, catId);
                }

            }

        }
    }


    /**
     * Holder for the celebrity birthday card: it shows the category name, text and an image. Its
     * button opens the share URL in the activity's web view, or shows a toast when there is no
     * URL. Expanding does nothing for this card.
     */
    public class DashboardCelebrityViewHolder extends CardStackView.ViewHolder {
        RelativeLayout rlButtonCelebBirthday;
        TextView tvCelebTitle;
        ImageView ivCelebImage;
        TextView tvCelebText;

        public DashboardCelebrityViewHolder(View view) {
            super(view);
            rlButtonCelebBirthday = view.findViewById(R.id.rl_button_celeb_birthday);
            tvCelebTitle = view.findViewById(R.id.tv_celeb_title);
            ivCelebImage = view.findViewById(R.id.iv_celeb_image);
            tvCelebText = view.findViewById(R.id.tv_celeb_text);
        }

        @Override
        public void onItemExpand(boolean b) {

        }

        public void onBind(CategoryResultData data, int position) {
            tvCelebTitle.setText(data.getCategoryName());

            String text = data.getCategoryText();
            FoloLog.d(TAG, "openCardShareInfo, (celebBday), text : " + text);
            tvCelebText.setText(text);


            String imageUrl = data.getImageUrl();
            FoloLog.d(TAG, "openCardShareInfo, (celebBday), imageUrl : " + imageUrl);

            String shareUrl = data.getShareUrl();
            FoloLog.d(TAG, "openCardShareInfo, (celebBday), shareUrl : " + shareUrl);

            // The image loads only when the URL is non-null. It uses the adapter's context field
            // first, then getContext(), then the adapter's own getContext().
            if (imageUrl != null) {
                if (context != null) {
                    Glide.with(context)
                            .load(imageUrl)
                            .into(ivCelebImage);
                } else {
                    if (getContext() != null) {
                        Glide.with(getContext())
                                .load(imageUrl)
                                .into(ivCelebImage);
                    } else if (DashboardStackAdapter.this.getContext() != null) {
                        Glide.with(DashboardStackAdapter.this.getContext())
                                .load(imageUrl)
                                .into(ivCelebImage);
                    }
                }
            }

            rlButtonCelebBirthday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A share URL opens only when the context is a DashboardActivity; with any
                    // other context the click does nothing. A null or empty URL shows the "no URL"
                    // toast.
                    if (shareUrl != null && !shareUrl.isEmpty()) {
                        if (context instanceof DashboardActivity) {
                            ((DashboardActivity) context).startWebView(data.getShareUrl());
                        }
                    }
                    else {
                        Toast.makeText(context, context.getString(R.string.no_url_found), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Holder for the surprise card. Its button label depends on whether a share URL exists. A tap
     * plays the URL, opens it in the web view, or falls back to the activity's card-sharing
     * action.
     */
    public class DashboardSurpriseViewHolder extends CardStackView.ViewHolder {
        RelativeLayout rlButtonSurpriseBirthday;
        ImageView ivSurpriseImage;
        TextView tvSurpriseTitle, tvSurpriseText;
        View bgViewSurprise;
        TextView  shareBtn;

        public DashboardSurpriseViewHolder(View view) {
            super(view);
            rlButtonSurpriseBirthday = view.findViewById(R.id.rl_button_surprise_birthday);
            tvSurpriseTitle = view.findViewById(R.id.tv_surprise_title);
            ivSurpriseImage = view.findViewById(R.id.iv_surprise_image);
            tvSurpriseText = view.findViewById(R.id.tv_surprise_text);
            bgViewSurprise = view.findViewById(R.id.bg_view_surprise);
            shareBtn = view.findViewById(R.id.btn_surprise_title);
        }

        @Override
        public void onItemExpand(boolean b) {
        }

        void onBind(CategoryResultData data, int position) {
            tvSurpriseTitle.setText(data.getCategoryName());

            String text =data.getCategoryText();
            tvSurpriseText.setText(text);

            String imageUrl = data.getImageUrl();
            final String shareUrl = data.getShareUrl();

            FoloLog.d(TAG, "openCardShareInfo, (surprise), shareUrl : " + shareUrl);
            // A non-empty share URL gets the mustWatch label; a missing or empty one gets
            // mustShare.
            if (shareUrl != null&&!shareUrl.isEmpty()) {
                shareBtn.setText(context.getString(R.string.mustWatch));
            }else {
                shareBtn.setText(context.getString(R.string.mustShare));
            }


            // The accessibility theme uses a drawable background with white text. Otherwise the
            // background is the birthday card colour.
            boolean accessibility= Preference.getBoolean("theme",context);

            if (accessibility){
                bgViewSurprise.setBackground(ContextCompat.getDrawable(context,R.drawable.accessbility_bg));
                tvSurpriseTitle.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                tvSurpriseText.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            }
            else {
                bgViewSurprise.setBackgroundColor(ContextCompat.getColor(context, R.color.birthdayCardBackgroundColor));
            }

            // The image loads only when the context is an Activity that is not finishing. With a
            // context that is not an Activity, the image is never loaded.
            if(imageUrl != null) {
                if(context instanceof DashboardActivity) {
                    if(!((DashboardActivity) context).isFinishing())
                        Glide.with(context)
                                .load(imageUrl)
                                .into(ivSurpriseImage);
                }
                else if(context instanceof Activity) {
                    if(!((Activity) context).isFinishing())
                        Glide.with(context)
                                .load(imageUrl)
                                .into(ivSurpriseImage);
                }
            }

            rlButtonSurpriseBirthday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // HLS streams play in the video player, other links open in the web view
                    if(shareUrl != null && !shareUrl.isEmpty()) {
                        // The match is a plain substring test, so a URL with ".m3u8" anywhere in
                        // it, even before a query string, goes to VideoPortraitActivity.
                        if (shareUrl.contains(".m3u8")) {

                            Intent intent = new Intent(dashboardActivity, VideoPortraitActivity.class);
                            intent.putExtra("videoUrl", shareUrl);
                            dashboardActivity.startActivity(intent);

                        } else
                            dashboardActivity.startWebView(shareUrl);
                    }
                    else
                        dashboardActivity.doShareCard();
                }
            });

        }
    }

    /**
     * Turns a yyyy-MM-dd date into whole years up to now. It returns a blank string when the date
     * is in the future or cannot be parsed.
     */
    private String getUserAge(String userBirthdayDate) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String answer = "";
        try {
            Date date = simpleDateFormat.parse(userBirthdayDate);
            FoloLog.d(TAG, "ageDebug, date : " + date);

            Calendar today = Calendar.getInstance();
            Calendar birthday = Calendar.getInstance();

            birthday.setTime(date);
            // The parsed date is at midnight while today carries the current time, so a date equal
            // to today counts as not after it and gives an age.
            if (birthday.after(today)) {
                answer = "";
            } else {
                int todayYear = today.get(Calendar.YEAR);
                int birthdayYear = birthday.get(Calendar.YEAR);
                int todayMonth = today.get(Calendar.MONTH);
                int birthdayMonth = birthday.get(Calendar.MONTH);
                int todayDay = today.get(Calendar.DAY_OF_MONTH);
                int birthdayDay = birthday.get(Calendar.DAY_OF_MONTH);
                // Takes the year difference, then subtracts one if this year's birthday has not
                // come yet. For a 24-year difference, a later month or the same month with a later
                // day gives 23. The same month and day gives 24.
                int age = todayYear - birthdayYear;
                if (birthdayMonth > todayMonth) {
                    age--;
                } else if (todayMonth == birthdayMonth) {
                    if (birthdayDay > todayDay) {
                        age--;
                    }
                }
                answer = "" + age;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure ends in a blank string, which setCategoryTitle then shows as an
            // empty count.
            try {
                return "";
            } catch (Exception ex) {

            }
        }

        return answer;
    }

    /**
     * Holder for the birthday card, which adds a profile frame and a progress bar. onBind hides
     * the profile and calls setCategoryTitle with no empty sign or tint, loading the image into
     * ivDashboardBirthday. The Glide listener there then reveals the profile through the adapter's
     * dashboardBirthdayViewHolder field.
     */
    public class DashboardBirthdayViewHolder extends CardStackView.ViewHolder {
        View mLayout;
        TextView cardTitleTop, cardTitleTopExpand;
        CardView parentCardView;
        ImageView ivEmptyCardSignExpend, ivDashboardBirthday;
        RelativeLayout mainlayout;
        String categoryCode = "", categoryId = "";
        TextView tvCardCount;
        FrameLayout flDashboardProfile;
        ProgressBar pbDashboardBirthday;
        Preference preference = new Preference(context);

        public DashboardBirthdayViewHolder(View itemView) {
            super(itemView);
            mLayout = itemView.findViewById(R.id.frame_list_card_item);
            cardTitleTop = itemView.findViewById(R.id.tv_card_title);
            cardTitleTopExpand = itemView.findViewById(R.id.tv_card_title_expand);
            parentCardView = itemView.findViewById(R.id.dashboard_card_item_parent);
            ivEmptyCardSignExpend = itemView.findViewById(R.id.iv_expend_category_add_card);
            mainlayout = itemView.findViewById(R.id.mainlayout);
            tvCardCount = itemView.findViewById(R.id.tvCardCount);
            flDashboardProfile = itemView.findViewById(R.id.fl_dashboard_profile);
            ivDashboardBirthday = itemView.findViewById(R.id.iv_dashboard_birthday);
            pbDashboardBirthday = itemView.findViewById(R.id.pb_dashboard_birthday);
        }

        /**
         * Same flow as the ordinary card's onItemExpand, but with no collapsed empty sign, since
         * this layout's is not looked up.
         */
        @Override
        public void onItemExpand(boolean b) {

            if (ivEmptyCardSignExpend != null && cardTitleTopExpand != null && cardTitleTop != null) {
                invokeCardExpendFunctionality(categoryCode, null, ivEmptyCardSignExpend,
                        cardTitleTopExpand, cardTitleTop, categoryResultDataList, tvCardCount, categoryId);
            }

            selectedCardPosition = cardStackView.getSelectPosition();
            FoloLog.d(TAG, "onItemExpand selectedCardPosition is : " + selectedCardPosition);

            if ((cardStackView.getTotalItems() - 1) == cardStackView.getChildCount()) {
                selectedCardPosition = Preference.getInt("selectedCardPosition", context);
            }

            FoloLog.d(TAG, "onItemExpand selectedCardPosition is  22222 : " + selectedCardPosition);

            FoloLog.e(TAG, "onItemExpand cardStackView.getRefreshingView() is   : " + cardStackView.getRefeshingView());
            dashboardActivity.hideFooter();
            if (selectedCardPosition >= 0 && !cardStackView.getRefeshingView()) {

                if (selectedCardPosition < categoryResultDataList.size()) {
                    String categorySelectedID = categoryResultDataList.get(selectedCardPosition).getCategoryId();

                    dashboardActivity.openCards(categorySelectedID);
                }
            }

        }

        /**
         * Follows the same state handling as the ordinary card. In addition, the profile is hidden
         * when an open starts and shown when a close ends. Its add sign is shown on every open,
         * with no worth-seeing or advertisement exception.
         */
        @Override
        protected void onAnimationStateChange(int state, boolean willBeSelect) {
            super.onAnimationStateChange(state, willBeSelect);

            // 0: animation start, 1: animation end
            if (state == 0) {
                if (willBeSelect) {
                    preference.saveInt("selectedCardPosition", cardStackView.getSelectPosition());

                    try {

                        shouldShowProfileView(false);

                        if (cardTitleTopExpand != null) {
                            cardTitleTopExpand.setVisibility(View.VISIBLE);
                        }

                        if (cardTitleTop != null) {
                            cardTitleTop.setVisibility(View.GONE);
                        }
                        tvCardCount.setVisibility(View.GONE);

                        ivEmptyCardSignExpend.setVisibility(View.VISIBLE);
                        int dp = FoloConstant.dp2px(context, 15);
                        ivEmptyCardSignExpend.animate().translationYBy(0).translationY(-dp).setDuration(300);
                        cardTitleTopExpand.animate().translationYBy(0).translationY(-dp).setDuration(300);
                        // These are the last card's shared views. Without a last-card holder they
                        // are null and the exception is caught below.
                        largeCardTitle.setVisibility(View.GONE);
                        largeEmptyIv.setVisibility(View.GONE);
                        largeTvCardCount.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    FoloLog.e(TAG, "cardOpeningDebug91, cardStackView.getSelectPosition() : " + cardStackView.getSelectPosition());

                    if (cardStackView.getSelectPosition() < categoryResultDataList.size()) {

                        String catId = categoryResultDataList.get(cardStackView.getSelectPosition()).getCategoryId();
                        FoloLog.e("DashboardStackAdapter", "onAnimationStateChange catId " + catId + " position " + cardStackView.getSelectPosition());
                        CategoryResultData data = dbHelper.getCategoriesDataById(catId);
                        dashboardActivity.setLayoutElevation(true, fragmentPosition);
                        dashboardActivity.setCardLayout(data, cardStackView.getSelectPosition(), fragmentPosition, catId);
                    }

                    if (mainlayout != null) {
                        mainlayout.setElevation(0f);
                    }

                } else {
                    preference.saveInt("selectedCardPosition", -1);
                    preference.saveString("selectedCategoryId", "");
                    try {
                        if (cardTitleTopExpand != null) {
                            cardTitleTopExpand.setVisibility(View.GONE);
                        }
                        if (cardTitleTop != null) {
                            cardTitleTop.setVisibility(View.VISIBLE);
                        }
                        tvCardCount.setVisibility(View.GONE);

                        ivEmptyCardSignExpend.setVisibility(View.GONE);
                        int dp = FoloConstant.dp2px(context, 15);
                        cardTitleTopExpand.animate().translationYBy(-dp).translationY(0).setDuration(300);
                        ivEmptyCardSignExpend.animate().translationYBy(-dp).translationY(0).setDuration(300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    dashboardActivity.removeCardLayout(fragmentPosition);

                }
            } else if (state == 1) {

                if (!willBeSelect) {
                    notifyDataSetChanged();
                    FoloLog.e(TAG, "onAnimationStateChange ANIMATION_STATE_END shouldShowProfileView  1111111111111111");
                    // Shown here because the Glide listener does not reveal the profile while a
                    // card is stored as selected.
                    shouldShowProfileView(true);

                    preference.saveInt("selectedCardPosition", -1);
                    preference.saveString("selectedCategoryId", "");

                    dashboardActivity.setLayoutElevation(false, fragmentPosition);

                    dashboardActivity.closeCards();
                } else {
                    dashboardActivity.setLayoutElevation(false, fragmentPosition);
                }
            }
        }

        /**
         * The profile starts hidden on each bind and appears only once a single-birthday image
         * load succeeds while no card is selected.
         */
        public void onBind(CategoryResultData data, int position) {

            boolean accessibility = Preference.getBoolean("theme", context);

            String color = data.getBackgroundColor();

            if (accessibility) {
                mLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.accessibility_cards_shape));
                cardTitleTop.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                cardTitleTopExpand.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                tvCardCount.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            } else {
                if(color.length() > 6)
                mLayout.setBackgroundColor(Color.parseColor(data.getBackgroundColor()));
            }

            shouldShowProfileView(false);

            cardTitleTopExpand.setText(data.getCategoryName());

            if (cardTitleTopExpand != null) {
                cardTitleTopExpand.setVisibility(View.GONE);
            }

            if (ivEmptyCardSignExpend != null) {
                ivEmptyCardSignExpend.setVisibility(View.GONE);
            }

            if (cardTitleTop != null) {
                cardTitleTop.setVisibility(View.VISIBLE);

            }

            categoryCode = data.getCategoryCode();
            categoryId = data.getCategoryId();

            // The nulls match the guards in setCategoryTitle, so no empty sign or tint is touched
            // for this layout.
            setCategoryTitle(data, cardTitleTop, tvCardCount, null, null, ivDashboardBirthday);
        }


        public void hideCardTitle() {
            cardTitleTop.setVisibility(View.INVISIBLE);
        }

        public void showCardTitle() {
            cardTitleTop.setVisibility(View.VISIBLE);
        }

        /**
         * The bar is hidden only if it is currently visible; a missing bar is ignored.
         */
        public void hideProgressBar() {

            if (pbDashboardBirthday != null && pbDashboardBirthday.getVisibility() == View.VISIBLE)
                pbDashboardBirthday.setVisibility(View.GONE);
        }

        /**
         * A missing profile frame is ignored, so the calls from setCategoryTitle and the Glide
         * listeners are harmless for a layout without one.
         */
        public void shouldShowProfileView(boolean shouldDisplay) {
            FoloLog.e(TAG, " shouldShowProfileView is working..... " + shouldDisplay+" .....,, flDashboardProfile is : "+flDashboardProfile);
            if (flDashboardProfile != null) {
                if (shouldDisplay) {
                    flDashboardProfile.setVisibility(View.VISIBLE);
                } else {
                    flDashboardProfile.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Holder for type -1, the user-created categories. It shows just the category name in the
     * collapsed look. A tap opens that category's own screen or closes the currently open card,
     * and expanding or animating adds nothing beyond the base class.
     */
    public class UsercategoryViewHolder extends CardStackView.ViewHolder {
        View mLayout;
        TextView cardTitleTop, cardTitleTopExpand;
        CardView parentCardView;
        ImageView emptyCardSymbolIV, ivEmptyCardSignExpend, tvCardBgImage;
        RelativeLayout mainlayout;
        String categoryCode = "", categoryId = "";
        View cardTintView;
        TextView tvCardCount;
        Preference preference=new Preference(context);

        public UsercategoryViewHolder(View view) {
            super(view);
            mLayout = view.findViewById(R.id.frame_list_card_item);
            cardTitleTop = view.findViewById(R.id.tv_card_title);
            cardTitleTopExpand = view.findViewById(R.id.tv_card_title_expand);
            parentCardView = view.findViewById(R.id.dashboard_card_item_parent);
            emptyCardSymbolIV = view.findViewById(R.id.iv_empty_card_sign);
            ivEmptyCardSignExpend = view.findViewById(R.id.iv_expend_category_add_card);
            mainlayout = view.findViewById(R.id.mainlayout);
            tvCardCount = view.findViewById(R.id.tvCardCount);
            tvCardBgImage = view.findViewById(R.id.card_bg_Image);
            cardTintView = view.findViewById(R.id.card_tint_view);
        }

        @Override
        public void onItemExpand(boolean b) {


        }

        /**
         * Only the base handling runs here, so this card saves no selection and sends no layout
         * calls to the activity.
         */
        @Override
        protected void onAnimationStateChange(int state, boolean willBeSelect) {
            super.onAnimationStateChange(state, willBeSelect);


        }

        /**
         * Resets the collapsed look the same way the ordinary card does, then shows only the name.
         * The colour rule is the same: only strings longer than 6 characters are parsed.
         */
        void onBind(CategoryResultData data, int position) {
            boolean accessibility = Preference.getBoolean("theme", context);

            String color = data.getBackgroundColor();

            if (accessibility) {
                mLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.accessibility_cards_shape));
                cardTitleTop.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                cardTitleTopExpand.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                tvCardCount.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            } else {
                if(color.length() > 6)
                mLayout.setBackgroundColor(Color.parseColor(data.getBackgroundColor()));
            }

            cardTitleTopExpand.setText(data.getCategoryName());

            if (cardTitleTopExpand != null) {
                cardTitleTopExpand.setVisibility(View.GONE);
            }

            if (ivEmptyCardSignExpend != null) {
                ivEmptyCardSignExpend.setVisibility(View.GONE);
            }
            if (emptyCardSymbolIV != null) {
                emptyCardSymbolIV.setVisibility(View.GONE);
            }

            if (cardTitleTop != null) {
                cardTitleTop.setVisibility(View.VISIBLE);

            }

            categoryCode = data.getCategoryCode();
            categoryId = data.getCategoryId();

            cardTintView.setVisibility(View.GONE);

            emptyCardSymbolIV.setVisibility(View.GONE);
            tvCardCount.setVisibility(View.GONE);
            cardTitleTop.setText(data.getCategoryName());


                // While the stack is idle, a tap opens the user category for selectedDate; while
                // it is expanding, the tap closes the open card instead.
                mLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                 if (!cardStackView.isExpending()) {
                                dashboardActivity.openUserCategoryCard(data, DateHelper.getCurrentDateString(selectedDate));                            } else {
                            dashboardActivity.closeCurrentCard();
                        }
                    }
                });


        }
    }
}
