/*
 * Supplies the cards of the profile CardStackView for NewProfileActivity: getItemViewType maps
 * each position to a layout id, onCreateView builds the matching holder, and bindView hands the
 * card's color resource to that holder's onBind. The adapter keeps the user-info, notification and
 * last-card holders it creates so that the activity can reach them through the public methods
 * here, such as sending the profile, setting the birthday or collecting notification settings.
 * Each holder reacts to its card opening or closing in onAnimationStateChange, often calling back
 * into NewProfileActivity and hiding the last card's icon and title while open. The Preference
 * "theme" flag switches every card between white-on-shape and colored-background styling.
 */
package com.ixnedex.folo.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnedex.folo.R;
import com.ixnedex.folo.activities.NewProfileActivity;
import com.ixnedex.folo.apiClasses.LogoutApi;
import com.ixnedex.folo.apiClasses.SetUserSettingsApi;
import com.ixnedex.folo.apiClasses.UpdateProfileApi;
import com.ixnedex.folo.apiRequestData.NotificationRequest;
import com.ixnedex.folo.apiResponseClasses.CategoryResultData;
import com.ixnedex.folo.cardstack.CardStackView;
import com.ixnedex.folo.cardstack.StackAdapter;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.utils.DateHelper;
import com.ixnedex.folo.utils.FbKanubaBoldTextView;
import com.ixnedex.folo.utils.FbKanubaRegularTextView;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.Preference;
import com.ixnedex.folo.utils.TvCard;
import com.ixnedex.folo.wheelPicker.TimePickerPopWin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The Integer item of each card is a color resource id, resolved by the holders with
 * ContextCompat.getColor for the card background when the accessibility theme is off.
 */
public class ProfileStackAdapter extends StackAdapter<Integer> {
    private static final String TAG = ProfileStackAdapter.class.getSimpleName();
    Context context;
    /**
     * Index of the opened card, or -1 for none; the user-info holder sets it in onItemExpand, the
     * user-info and notification holders reset it to -1 when their card closes, and it indexes
     * colorList when the user-info card restores its color.
     */
    private int selectedCardPosition = -1;
    private CardStackView mStackView;
    /**
     * Distinct color resource ids in the order the user-info holder was bound with them;
     * contains() keeps each id to a single entry.
     */
    private ArrayList<Integer> colorList = new ArrayList<>();
    /**
     * Only the latest holder of each of these three kinds is kept, so if onCreateView builds
     * another one for the same layout, the adapter's delegating methods act on the newer holder.
     */
    private ProfileFirstItemViewHolder profileFirstItemViewHolder;
    private ProfileLastItemViewHolder profileLastItemViewHolder;
    private NewProfileActivity newProfileActivity;
    private ProfileNotificationItemViewHolder profileNotificationItemViewHolder;
    /**
     * Set to true by callUpdateProfile just before the request is sent; while true,
     * invokeUpdateProfileApi does nothing.
     */
    private boolean callingUpdateProfileAPI = false;
    private Preference preference;
    /**
     * Value lists for the birthday wheel picker, loaded once from string arrays; Arrays.asList
     * gives fixed-size lists backed by those arrays.
     */
    private List<String> daysList, monthsList, yearsList;
    /**
     * Last date taken from the picker as year-month-day; when non-empty it takes priority over the
     * stored birthday as the picker's starting value.
     */
    private String userSelectedBirthday;
    /**
     * The activity is passed separately from context because holders use it for callbacks and
     * color lookups, while context is used for resources, preferences and the update-profile cast.
     */
    public ProfileStackAdapter(Context context, CardStackView stackView, NewProfileActivity newProfileActivity) {
        super(context);
        mStackView = stackView;
        this.context = context;
        preference = new Preference(context);
        this.newProfileActivity = newProfileActivity;

        String[] daysArray = context.getResources().getStringArray(R.array.daysArray);
        daysList = Arrays.asList(daysArray);

        String[] monthsArray = context.getResources().getStringArray(R.array.monthArray);
        monthsList = Arrays.asList(monthsArray);

        String[] yearsArray = context.getResources().getStringArray(R.array.yearsArray);
        yearsList = Arrays.asList(yearsArray);
    }

    @Override
    public void bindView(Integer data, int position, CardStackView.ViewHolder holder) {
        if(holder instanceof ProfileItemViewHolder){
            ProfileItemViewHolder h = (ProfileItemViewHolder) holder;
            h.onBind(data, position);

        }else if (holder instanceof  ProfileLastItemViewHolder){
            ProfileLastItemViewHolder h = (ProfileLastItemViewHolder) holder;
            h.onBind(data);

        }else if (holder instanceof  ProfileFirstItemViewHolder){
            ProfileFirstItemViewHolder h = (ProfileFirstItemViewHolder) holder;
            h.onBind(data);

        }else if(holder instanceof ProfileNotificationItemViewHolder){
            ProfileNotificationItemViewHolder h = (ProfileNotificationItemViewHolder) holder;
            h.onBind(data);

        }else if(holder instanceof ProfileClassesAndTimetable){
            ProfileClassesAndTimetable h = (ProfileClassesAndTimetable) holder;
            h.onBind(data, position);

        }else if(holder instanceof ProfileTvFavouriteViewHolderNew){
            ProfileTvFavouriteViewHolderNew h = (ProfileTvFavouriteViewHolderNew) holder;
            h.onBind(data);
        }
    }

    @Override
    protected CardStackView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
        CardStackView.ViewHolder viewHolder;

        switch (viewType) {
            case R.layout.profile_list_first_card_item:
                View view = getLayoutInflater().inflate(R.layout.profile_list_first_card_item, parent, false);
                viewHolder = new ProfileItemViewHolder(view);
                break;


            case R.layout.profile_list_card_item:
                View view1 = getLayoutInflater().inflate(R.layout.profile_list_card_item, parent, false);
                // Keeping this reference is what lets invokeUpdateProfileApi, setBirthdayDate and
                // updateGradeAndSchools reach the user-info card.
                profileFirstItemViewHolder = new ProfileFirstItemViewHolder(view1);
                viewHolder = profileFirstItemViewHolder;
                break;

            case R.layout.layout_profile_notification:
                View view2 = getLayoutInflater().inflate(R.layout.layout_profile_notification, parent, false);
                // Kept so invokeSetUserSetting can collect the notification statuses later.
                profileNotificationItemViewHolder = new ProfileNotificationItemViewHolder(view2);
                viewHolder = profileNotificationItemViewHolder;
                break;

            case R.layout.layout_profile_classes_and_timetable:
                View view3 = getLayoutInflater().inflate(R.layout.layout_profile_classes_and_timetable, parent, false);
                viewHolder = new ProfileClassesAndTimetable(view3);
                break;

            case R.layout.layout_profile_tv_favourite_2:
                View view4 = getLayoutInflater().inflate(R.layout.layout_profile_tv_favourite_2, parent, false);
                viewHolder = new ProfileTvFavouriteViewHolderNew(view4);
                break;

            default:
                View view6 = getLayoutInflater().inflate(R.layout.profile_list_last_card_item, parent, false);
                // Any layout id not matched above, in practice the last-card layout, lands here
                // and is remembered for hideLastCardItem and showLastCardItem.
                profileLastItemViewHolder = new ProfileLastItemViewHolder(view6);
                viewHolder = profileLastItemViewHolder;
                break;
        }


        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType = 0;

        // The last-position test runs first, so it wins over the fixed slots; with 6 items,
        // position 5 becomes the last card instead of the notification card.
        if (mStackView.getTotalItems() - 1 == position) {
            itemViewType = R.layout.profile_list_last_card_item;

        }else if (position == 0) {
            itemViewType = R.layout.profile_list_card_item;

        }else if(position == 5){
            itemViewType = R.layout.layout_profile_notification;

        }else if(position == 1||position == 2){
            itemViewType = R.layout.layout_profile_classes_and_timetable;

        }else if(position == 3){
            itemViewType = R.layout.layout_profile_tv_favourite_2;
        }

        else{
            itemViewType = R.layout.profile_list_first_card_item;

        }

        return itemViewType;
    }

    /**
     * Requires the user-info holder to exist, since profileFirstItemViewHolder is dereferenced
     * without a null check; a second call while a request is pending is ignored.
     */
    public void invokeUpdateProfileApi(){
        if(!callingUpdateProfileAPI) {
            profileFirstItemViewHolder.callUpdateProfile();
        }
    }

    /**
     * The picker's day, month and year, passed through unchanged.
     */
    public void setBirthdayDate(String day, String month, String year){
        // Like the other delegating methods for the user-info card, this needs
        // profileFirstItemViewHolder to have been created first.
        profileFirstItemViewHolder.setPickersTime(day, month, year);
    }

    /**
     * Rebuilds the gender, grade and school adapters from resources and the database, for instance
     * after new grade or school data is stored.
     */
    public void updateGradeAndSchools(){
        profileFirstItemViewHolder.updateGradeAndSchools();
    }

    public void hideLastCardItem(){
        // The null check covers calls made before the last card has been created.
        if(profileLastItemViewHolder!=null) {
            profileLastItemViewHolder.hideCardItem();
        }
    }

    public void showLastCardItem(){
        if(profileLastItemViewHolder!=null) {
            profileLastItemViewHolder.showCardItem();
        }
    }

    public ArrayList<HashMap<String, String>> invokeSetUserSetting(){
     // Returns null when the notification card was never created; otherwise the holder sends the
     // settings and returns the status list from the notification view's adapter, which can also
     // be null.
     return profileNotificationItemViewHolder !=null ? profileNotificationItemViewHolder.invokeSetUserSettingsFunctionality():null;
    }

    public void updateCallingUpdateProfileAPI(boolean value){
        // This setter is the only code in this adapter that clears the flag, so the caller has to
        // reset it when the update request ends or later profile updates are skipped.
        this.callingUpdateProfileAPI = value;
    }

    /**
     * Generic card used for every position without a dedicated layout; only positions 4 and 6 get
     * their own title, icon and behaviour in onBind.
     */
    public class ProfileItemViewHolder extends CardStackView.ViewHolder {
        View mLayout;
        ImageView imageView;
        TextView mTextTitle;
        RelativeLayout rlMain, mainlayout;
        boolean accessibility;
        CheckBox accessibilityCheck;

        ProfileItemViewHolder(View view) {
            super(view);
            // The theme flag is read once when the holder is built; onBind styles from this cached
            // value.
            accessibility = Preference.getBoolean("theme",newProfileActivity);
            accessibilityCheck = view.findViewById(R.id.accessibilityCheck);
            mLayout = view.findViewById(R.id.profile_list_card_item_fl);
            imageView = view.findViewById(R.id.profile_card_item_iv);
            mTextTitle = view.findViewById(R.id.profile_card_item_title_tv);
            rlMain = view.findViewById(R.id.rlMain);
            mainlayout = view.findViewById(R.id.mainlayout);
            mainlayout.setBackground(context.getDrawable(R.drawable.bg_card_shadow_new));
        }

        @Override
        protected void onAnimationStateChange(int state, boolean willBeSelect) {
            super.onAnimationStateChange(state, willBeSelect);
            if (state == 0 && willBeSelect) {
                onItemExpand(true);
            }
            if(state == 1 && !willBeSelect){
                onItemExpand(false);
            }

        }

        @Override
        public void onItemExpand(boolean expand) {
        }


        void onBind(Integer data, final int position) {
            // Hidden by default so a reused holder bound at another position does not keep the
            // checkbox shown for position 6.
            accessibilityCheck.setVisibility(View.GONE);

            // Position 4 shows the color palette title and icon; its click only shows a
            // coming-soon toast.
            if(position == 4){
                mTextTitle.setText(R.string.color_pallet);
                imageView.setImageResource(R.drawable.icon_colors);

            }else if(position == 6){
                accessibilityCheck.setVisibility(View.VISIBLE);
                mTextTitle.setText(R.string.additional_settings);
                imageView.setImageResource(R.drawable.icon_accessibility);
                // Unlike the cached accessibility field, the checkbox reads the preference on
                // every bind, so its checked state, drawable and tint follow the current theme
                // setting.
                if(Preference.getBoolean("theme",context)){
                    accessibilityCheck.setChecked(true);
                    accessibilityCheck.setButtonDrawable(R.drawable.custom_checkbox_asseccibility);
                    accessibilityCheck.setButtonTintList(ContextCompat.getColorStateList(context,R.color.color_white));
                }
                else {
                    accessibilityCheck.setChecked(false);
                    accessibilityCheck.setButtonDrawable(R.drawable.custom_checkbox);
                    accessibilityCheck.setButtonTintList(ContextCompat.getColorStateList(context,R.color.text_color));

                }

                // A fresh listener replaces the earlier one on each bind; checking the box
                // switches the theme through the activity, then refreshes the accessibility layout
                // when the context is that activity.
                accessibilityCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        FoloLog.e(TAG, "isChecked is : " +isChecked);

                        // Toggle the accessibility theme
                        newProfileActivity.changeTheme(isChecked);

                        if(context instanceof NewProfileActivity){
                            ((NewProfileActivity)context).updateAccessibilityLayout();
                        }

                        // Rebinding every card lets them restyle for the new theme.
                        notifyDataSetChanged();


                    }
                });
            }

            // In accessibility mode the background is a shape drawable and the data color is not
            // used; otherwise the card takes the data color and a black icon tint.
            if(accessibility){
                imageView.setColorFilter(ContextCompat.getColor(newProfileActivity,R.color.color_white));
                mTextTitle.setTextColor(ContextCompat.getColor(newProfileActivity,R.color.color_white));
                mLayout.setBackground(ContextCompat.getDrawable(context,R.drawable.accessibility_cards_shape));


            }else{
                imageView.setColorFilter(ContextCompat.getColor(newProfileActivity,R.color.color_black));
                mLayout.setBackgroundColor(ContextCompat.getColor(getContext(), data));
            }

            rlMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only position 4 reacts to a click on the main area; clicks on other generic
                    // cards do nothing here.
                    if(position == 4){
                        FoloConstant.showToast(context,context.getString(R.string.coming_soon));

                    }
                }
            });
        }
    }

    /**
     * Disengagement card at the last position; tapping it either logs the user out or closes
     * whichever card is open.
     */
    class ProfileLastItemViewHolder extends CardStackView.ViewHolder {
        View mLayout;
        ImageView imageView;
        TextView mTextTitle;
        RelativeLayout rlMain, mainlayout;
        boolean accessibility;

        ProfileLastItemViewHolder(View view) {
            super(view);
            accessibility = Preference.getBoolean("theme",newProfileActivity);
            mLayout = view.findViewById(R.id.profile_list_last_card_item_fl);
            imageView = view.findViewById(R.id.profile_last_card_item_iv);
            mTextTitle = view.findViewById(R.id.profile_last_card_item_title_tv);
            rlMain = view.findViewById(R.id.rlMain);
            mainlayout = view.findViewById(R.id.mainlayout);
            mainlayout.setBackground(context.getDrawable(R.drawable.bg_card_shadow_new));
        }

        @Override
        protected void onAnimationStateChange(int state, boolean willBeSelect) {
            super.onAnimationStateChange(state, willBeSelect);
            if (state == 0 && willBeSelect) {
                onItemExpand(true);
            }
            if(state == 1 && !willBeSelect){
                onItemExpand(false);
            }
        }

        @Override
        public void onItemExpand(boolean expand) {
        }


        /**
         * The background is first set from the data color and then set again by the branch below,
         * which replaces it with the shape drawable in accessibility mode.
         */
        void onBind(Integer data) {
            mLayout.setBackgroundColor(ContextCompat.getColor(getContext(), data));
            mTextTitle.setText(context.getString(R.string.disengagement));
            imageView.setImageResource(R.drawable.icon_key);

            if(accessibility){
                imageView.setColorFilter(ContextCompat.getColor(newProfileActivity,R.color.color_white));
                mTextTitle.setTextColor(ContextCompat.getColor(newProfileActivity,R.color.color_white));
                mLayout.setBackground(ContextCompat.getDrawable(context,R.drawable.accessibility_cards_shape));
            }
            else {
                mLayout.setBackgroundColor(ContextCompat.getColor(getContext(), data));
                imageView.setColorFilter(ContextCompat.getColor(newProfileActivity,R.color.color_black));

            }

            // The listener sits on the whole card layout and reads the selection at click time, so
            // the same tap has different effects depending on whether another card is open.
            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FoloLog.d(TAG, "LogoutDebug, logout clicked");
                    int selectedPosition = mStackView.getSelectPosition();
                    FoloLog.d(TAG, "notificationDebug, LogoutClick, selectedPosition : " + selectedPosition);

                    // -1 is the value the stack reports when no card is open; only then is the
                    // logout request sent with the activity, otherwise the tap just collapses the
                    // open card.
                    if(selectedPosition == -1) {
                            LogoutApi logoutApi = new LogoutApi(context);
                            logoutApi.callLogoutApi(newProfileActivity);

                    }else{
                        // Collapse the already selected card here
                        mStackView.collapseSelectedCard();
                    }
                }
            });
        }

        /**
         * Called through hideLastCardItem when another card opens, so only the icon and title
         * disappear while the card itself stays in the stack.
         */
        void hideCardItem(){
            imageView.setVisibility(View.GONE);
            mTextTitle.setVisibility(View.GONE);
        }

        void showCardItem(){
            imageView.setVisibility(View.VISIBLE);
            mTextTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * User-info card at position 0: closed it shows a title row, opened it swaps in a scroll view
     * of editable name, gender, birthday, grade and school filled from Preference values.
     */
    public class ProfileFirstItemViewHolder extends CardStackView.ViewHolder {
        View mLayout;
        ImageView imageView;
        TextView mTextTitle;
        RelativeLayout rlMain;
        ScrollView scrollViewUserInfo;

        private Calendar mCalender;
        private ImageView userIV;
        public Typeface tf;
        private boolean accessibility;

        // Views Related to Scroll View - start
        EditText etNewProfileUserName;
        Spinner spinnerNewProfileGender;
        TextView tvNewProfileUserBirthday;
        AutoCompleteTextView tvNewProfileUserGrade;
        AutoCompleteTextView tvNewProfileUserSchool;
        CardView profileListCardParent;
        RelativeLayout profileCardFooter;
        // Views Related to Scroll View - end

        private RelativeLayout mainlayout;

        private RelativeLayout rlSchool,rlGrade,rlBirthday, rlGender, rlUserName;
        private List<String> schoolNameList, gradeNameList;
        private DbHelper dbHelper;
        private ArrayAdapter<String> genderAdapter;
        private AssetManager assetManager;

        /**
         * The order matters: updateGradeAndSchools attaches the gender adapter before
         * setUserInfoToView calls setSelection on the spinner, which needs its items in place.
         */
        ProfileFirstItemViewHolder(View view) {
            super(view);
            userIV = view.findViewById(R.id.iv_user);
            accessibility = Preference.getBoolean("theme",newProfileActivity);
            mLayout = view.findViewById(R.id.profile_list_card_item_fl);
            imageView = view.findViewById(R.id.profile_card_item_iv);
            mTextTitle = view.findViewById(R.id.profile_card_item_title_tv);
            rlMain = view.findViewById(R.id.rlMain);
            scrollViewUserInfo = view.findViewById(R.id.scrollViewUserInfo);
            etNewProfileUserName = view.findViewById(R.id.et_new_profile_user_name);
            spinnerNewProfileGender = view.findViewById(R.id.spinner_new_profile_gender);
            tvNewProfileUserBirthday = view.findViewById(R.id.tv_new_profile_user_birthday);
            tvNewProfileUserGrade = view.findViewById(R.id.tv_new_profile_user_grade);
            tvNewProfileUserSchool = view.findViewById(R.id.tv_new_profile_user_school);
            profileListCardParent = view.findViewById(R.id.profile_list_card_parent);
            profileCardFooter = view.findViewById(R.id.rl_profile_card_footer);
            mainlayout = view.findViewById(R.id.mainlayout);

            rlSchool = view.findViewById(R.id.rl_user_school);
            rlGrade = view.findViewById(R.id.rl_user_grade);
            rlBirthday = view.findViewById(R.id.rl_user_birthday);
            rlGender = view.findViewById(R.id.rl_user_gender);
            rlUserName = view.findViewById(R.id.rl_user_name);

            // Calendar instance
            mCalender = Calendar.getInstance();

            mainlayout.setBackground(context.getDrawable(R.drawable.bg_card_shadow_new));
            // The edit form stays hidden until the card is opened in onAnimationStateChange.
            scrollViewUserInfo.setVisibility(View.GONE);

            assetManager = context.getAssets();
            // The typeface is loaded from the app's assets and applied to the grade, school and
            // birthday fields and to the gender rows.
            tf = Typeface.createFromAsset(assetManager, "KanuVag-Bold.otf");

            updateGradeAndSchools();
            // Tapping the birthday hides the soft keyboard before opening the wheel picker, so the
            // keyboard does not cover the popup.
            tvNewProfileUserBirthday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                    if (imm != null) {
                        imm.hideSoftInputFromWindow(profileListCardParent.getWindowToken(), 0);
                    }
                    invokeDatePicker();
                }
            });

            // Picking a grade or a school from the dropdown closes the keyboard, since the choice
            // is complete.
            tvNewProfileUserGrade.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    closeSoftKeyBoard();
                }
            });

            tvNewProfileUserSchool.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    closeSoftKeyBoard();
                }
            });

            // Set Current User Info to View
            setUserInfoToView();
            tvNewProfileUserGrade.setTypeface(tf);
            tvNewProfileUserSchool.setTypeface(tf);
            tvNewProfileUserBirthday.setTypeface(tf);
        }

        private void closeSoftKeyBoard() {
            // Uses the card's window token; the null check covers a missing input service.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(profileListCardParent.getWindowToken(), 0);
            }
        }

        /**
         * Stores the picked date as year-month-day for the next picker opening and shows it as
         * dd.MM.yyyy. For example, day "07", month "03", year "2010" gives "2010-03-07" and the
         * label "07.03.2010". Integer.parseInt throws NumberFormatException on any non-numeric
         * part.
         */
        void setPickersTime(String day, String month, String year) {
            FoloLog.e(TAG, "day is : " + day + " , month is : " + month + " , year is : " + year);

            // Set the selected value
            userSelectedBirthday = year + "-" + month + "-" + day;

            mCalender.set(Calendar.YEAR, Integer.parseInt(year));
            mCalender.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            mCalender.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
            updateLabel();
        }


        /**
         * Opens the wheel picker at the stored birthday or, once the user has picked a date in
         * this adapter, at that pick; the picked value comes back to this holder through
         * setBirthdayDate and setPickersTime.
         */
        private void invokeDatePicker() {

            String selectedDate = Preference.getString("birthday", context);
            if(!TextUtils.isEmpty(userSelectedBirthday)){
                selectedDate = userSelectedBirthday;
            }

            TimePickerPopWin pickerPopWin;
            pickerPopWin = new TimePickerPopWin.Builder(context)
                    .onDismiss(true)
                    .build(daysList, monthsList, yearsList, selectedDate);
            pickerPopWin.showPopWin(newProfileActivity);

        }

        /**
         * Only the label shows the dot format; setPickersTime keeps the year-month-day string
         * separately for the picker. Locale.US keeps the digits and pattern output the same on any
         * device language.
         */
        private void updateLabel() {
            String myFormat = "dd.MM.yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
            String selectedDate = sdf.format(mCalender.getTime());
            FoloLog.d(TAG, "updateLabel(), selectedDate : " + selectedDate);

            tvNewProfileUserBirthday.setText(selectedDate);
        }

        @Override
        protected void onAnimationStateChange(int state, boolean willBeSelect) {
            super.onAnimationStateChange(state, willBeSelect);
            if (state == 0) {
                FoloLog.d(TAG, "animationDebug, card opening");

                if (!willBeSelect) {
                    if(accessibility){
                        mLayout.setBackground(ContextCompat.getDrawable(context,R.drawable.accessibility_cards_shape));
                    }else{
                        // Looks up the color this card was bound with via selectedCardPosition,
                        // which onItemExpand set to 0 when this card opened, the index of the
                        // first color added to colorList.
                        mLayout.setBackgroundColor(ContextCompat.getColor(getContext(), colorList.get(selectedCardPosition)));
                    }

                } else {
                    // Invisible main rl view and visible scroll view
                    rlMain.setVisibility(View.GONE);
                    // The form is refilled from Preference each time the card opens, so edits not
                    // sent through callUpdateProfile are replaced by the stored values.
                    scrollViewUserInfo.setVisibility(View.VISIBLE);

                    // Set USer info to views
                    setUserInfoToView();
                }
            }

            if (state == 1) {
                FoloLog.d(TAG, "animationDebug, card closed");

                if (!willBeSelect) {
                    // Visible main rl view and invisible scroll view
                    rlMain.setVisibility(View.VISIBLE);
                    scrollViewUserInfo.setVisibility(View.GONE);


                    FoloLog.d(TAG, "animationDebug, card closed, else will be selected");
                    // Clearing the index here marks that no card is open for the next
                    // onItemExpand.
                    selectedCardPosition = -1;
                }
            }
        }

        /**
         * Fills the form from Preference. Gender matches either the display word or the gender
         * code, ignoring case and spaces: the male word or code selects item 1, the female ones
         * item 2, anything else item 0, the hint row.
         */
        private void setUserInfoToView() {
            // set User name
            String userName = Preference.getString("userName", context);
            etNewProfileUserName.setText(userName);

            // get Gender of user
            String gender = Preference.getString("gender", context);
            FoloLog.d(TAG, "genderDebug, gender : " + gender);
            if (gender.trim().equalsIgnoreCase(context.getString(R.string.male)) || gender.trim().equalsIgnoreCase(context.getString(R.string.male_gender_code))) {
                spinnerNewProfileGender.setSelection(1, true);
            } else if (gender.trim().equalsIgnoreCase(context.getString(R.string.female)) || gender.trim().equalsIgnoreCase(context.getString(R.string.female_gender_code))) {
                spinnerNewProfileGender.setSelection(2, true);
            } else {
                // Any other stored value, including an empty one, shows the hint row without
                // animation.
                spinnerNewProfileGender.setSelection(0, false);
            }

            // set User Birthday
            String birthday = Preference.getString("birthday", context);
            String dotSeparatedBirthday = "";
            // An empty stored birthday leaves the label empty instead of passing it to DateHelper.
            if (!birthday.isEmpty()) {
                dotSeparatedBirthday = DateHelper.dotSeparatedDateFormatForProfile(birthday);
            }
            tvNewProfileUserBirthday.setText(dotSeparatedBirthday);

            // set User Grade
            String grade = Preference.getString("grade", context);
            tvNewProfileUserGrade.setText(grade);

            // set UseSchool
            String school = Preference.getString("school", context);
            tvNewProfileUserSchool.setText(school);
        }

        @Override
        public void onItemExpand(boolean expand) {
            // Reads the open position from the stack: 0 paints this card white, -1 paints it with
            // test2; any other position leaves the background unchanged.
            selectedCardPosition = mStackView.getSelectPosition();
            FoloLog.e(TAG, "selectedCardPosition is : " + selectedCardPosition);

            if(selectedCardPosition == 0){
                mLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_white));

            }else if(selectedCardPosition == -1){
                mLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.test2));

            }
        }


        void onBind(Integer data) {
            mLayout.setBackgroundColor(ContextCompat.getColor(getContext(), data));
            // Registers this card's color so onAnimationStateChange can restore it later by index.
            if(!colorList.contains(data)){
                colorList.add(data);
            }
            mTextTitle.setText(context.getString(R.string.user_information));
            imageView.setImageResource(R.drawable.icon_person);



            if(accessibility){
                profileCardFooter.setBackground(ContextCompat.getDrawable(context,R.drawable.accessibility_cards_shape));
                imageView.setColorFilter(ContextCompat.getColor(newProfileActivity,R.color.color_white));
                userIV.setColorFilter(ContextCompat.getColor(newProfileActivity,R.color.color_white));
                mTextTitle.setTextColor(ContextCompat.getColor(newProfileActivity,R.color.color_white));
                mLayout.setBackground(ContextCompat.getDrawable(context,R.drawable.accessibility_cards_shape));
            }else
              {
            profileCardFooter.setBackground(ContextCompat.getDrawable(context,R.drawable.bg_new_profile_user_info_footer));
                mLayout.setBackgroundColor(ContextCompat.getColor(getContext(), data));
                userIV.setColorFilter(ContextCompat.getColor(newProfileActivity, R.color.color_black));
                imageView.setColorFilter(ContextCompat.getColor(newProfileActivity, R.color.color_black));
            }

            // Tapping the footer closes the form, but only while this card at position 0 is the
            // open one.
            profileCardFooter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mStackView.getSelectPosition() == 0) {
                        mStackView.collapseSelectedCard();
                    }
                }
            });
        }

        /**
         * Validates the form and sends it. Gender is turned into a code and a dot-separated
         * birthday into hyphen form before the request, and the request is sent with the activity,
         * so context must be a NewProfileActivity or the cast fails.
         */
        void callUpdateProfile() {
            String userName = etNewProfileUserName.getText().toString();
            String userGender = (String) spinnerNewProfileGender.getSelectedItem();
            String birthday = tvNewProfileUserBirthday.getText().toString();
            String grade = tvNewProfileUserGrade.getText().toString();
            String school = tvNewProfileUserSchool.getText().toString();
            String profileImage = Preference.getString("profileImage", context);


            FoloLog.d(TAG, "updateProfileDebug, userName : " + userName);
            FoloLog.d(TAG, "updateProfileDebug, userGender : " + userGender);
            FoloLog.d(TAG, "updateProfileDebug, birthday : " + birthday);
            FoloLog.d(TAG, "updateProfileDebug, grade : " + grade);
            FoloLog.d(TAG, "updateProfileDebug, school : " + school);
            FoloLog.d(TAG, "updateProfileDebug, profileImage : " + profileImage);

            // If user name is empty then return
            if (userName.isEmpty()) {
                Toast.makeText(context, context.getString(R.string.enterUserName), Toast.LENGTH_SHORT).show();
                return;
            }

            // If Gender is empty then return
            if (userGender.isEmpty()) {
                // getSelectedItem returns the row's string, so this branch only triggers for an
                // empty gender entry.
                Toast.makeText(context, context.getString(R.string.selectGender), Toast.LENGTH_SHORT).show();
                return;
            }

            // Normalises the gender to a code: the male word or code gives male_gender_code, the
            // female ones give female_gender_code, and any other non-empty entry, including the
            // hint row if it was left selected, gives others_gender_code.
            if (userGender.equalsIgnoreCase(context.getString(R.string.male)) || userGender.equalsIgnoreCase(context.getString(R.string.male_gender_code))) {
                userGender = context.getString(R.string.male_gender_code);

            } else if (userGender.equalsIgnoreCase(context.getString(R.string.female)) || userGender.equalsIgnoreCase(context.getString(R.string.female_gender_code))) {
                userGender = context.getString(R.string.female_gender_code);

            } else {
                userGender = context.getString(R.string.others_gender_code);
            }

            String hyphonFormattedDob;
            // The label normally holds dd.MM.yyyy from updateLabel or setUserInfoToView; a value
            // without a dot, such as an empty label, is sent unchanged.
            if (birthday.contains(".")) {
                hyphonFormattedDob = DateHelper.dotToHyphonDateFormat(birthday);
            } else {
                hyphonFormattedDob = birthday;
            }

            // Set before the request so repeat calls through invokeUpdateProfileApi are blocked
            // until updateCallingUpdateProfileAPI(false).
            callingUpdateProfileAPI = true;

            UpdateProfileApi updateProfileApi = new UpdateProfileApi(context);
            updateProfileApi.callUpdateProfileAPI((NewProfileActivity)context, "ProfileStackAdapter", userName, userGender, hyphonFormattedDob, grade, school, profileImage);
        }

        /**
         * Creates new lists and adapters on every call, so each refresh shows the current database
         * contents and does not append to earlier ones.
         */
        void updateGradeAndSchools() {
            schoolNameList = new ArrayList<>();
            gradeNameList = new ArrayList<>();
            dbHelper = new DbHelper(context);

            String[] myResArray = context.getResources().getStringArray(R.array.array_gender);
            List<String> genderArrayList = Arrays.asList(myResArray);


            assetManager = context.getAssets();
            tf = Typeface.createFromAsset(assetManager, "KanuVag-Bold.otf");

            // Row 0 of the gender array acts as a hint and is drawn in the indicator color both in
            // the spinner and in its dropdown; the other rows use the normal text color.
            genderAdapter = new ArrayAdapter<String>(context, R.layout.spinner_textview, genderArrayList) {
                @Override
                public boolean isEnabled(int position) {
                    // Every row, the hint included, stays selectable.
                    return true;
                }

                @Override
                @NonNull
                public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

                    View view = super.getView(position, convertView, parent);
                    TextView tv = view.findViewById(R.id.sp_tv);


                    if (position == 0) {
                        // First item is the hint
                        tv.setTextColor(context.getResources().getColor(R.color.pager_indicator_color));

                    } else {
                        tv.setTextColor(context.getResources().getColor(R.color.text_color));
                    }
                    tv.setTypeface(tf);
                    return view;
                }

                @Override
                public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {


                    View view = super.getDropDownView(position, convertView, parent);
                    // The cast needs the dropdown row layout's root to be a TextView.
                    TextView tv_gender = (TextView) view;

                    tv_gender.setTypeface(tf);
                    if (position == 0) {
                        // Set the hint text color
                        tv_gender.setTextColor(context.getResources().getColor(R.color.pager_indicator_color));
                    } else {
                        tv_gender.setTextColor(context.getResources().getColor(R.color.text_color));
                    }
                    return view;
                }

            };
            genderAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
            spinnerNewProfileGender.setAdapter(genderAdapter);


            // Tapping opens the full suggestion list without typing, since the dropdown is shown
            // directly.
            tvNewProfileUserGrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvNewProfileUserGrade.showDropDown();
                }
            });

            tvNewProfileUserSchool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvNewProfileUserSchool.showDropDown();
                }
            });

            // Grade and school names come from DbHelper at the moment of the call.
            gradeNameList.addAll(dbHelper.getGradeNamesList());
            schoolNameList.addAll(dbHelper.getSchoolNameList());
            FoloLog.d(TAG, "autoTv, gradeNameList.size : " + gradeNameList.size());
            FoloLog.d(TAG, "autoTv, schoolNameList.size :" + schoolNameList.size());

            if (gradeNameList != null) {
                ArrayAdapter<String> gradeNameAdapter = new ArrayAdapter<String>(context, R.layout.layout_grade_text_view, R.id.tv_grade_auto_complete, gradeNameList) {
                    @Override
                    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                        return super.getDropDownView(position, convertView, parent);
                    }
                };
                // AutoCompleteTextView applies a threshold below 1 as 1, so showing the whole list
                // without typed text relies on the click listeners above.
                tvNewProfileUserGrade.setThreshold(0);
                tvNewProfileUserGrade.setAdapter(gradeNameAdapter);
            }


            if (schoolNameList != null) {
                // School rows use a plain text layout in which each dropdown row is looked up by
                // the text1 id.
                ArrayAdapter<String> schoolNameAdapter = new ArrayAdapter<String>(context, R.layout.simple_text_view, schoolNameList) {
                    @Override
                    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

                        View view = super.getDropDownView(position, convertView, parent);
                        TextView tv = view.findViewById(R.id.text1);
                        // Each school row is drawn with right-to-left text direction and start
                        // gravity.
                        tv.setTextDirection(View.TEXT_DIRECTION_RTL);
                        tv.setGravity(Gravity.START);

                        return view;
                    }
                };
                tvNewProfileUserSchool.setThreshold(0);
                tvNewProfileUserSchool.setAdapter(schoolNameAdapter);
            }
        }
    }

    /**
     * Notification card at position 5: opening it asks the activity to show the notification view
     * and keeps the adapter that view returns, which invokeSetUserSettingsFunctionality later
     * reads.
     */
    public class ProfileNotificationItemViewHolder extends CardStackView.ViewHolder {
        View mLayout;
        ImageView notificationTitleIV;
        TextView tvProfileNotificationTitle;
        RelativeLayout rlNotificationMainLayout, mainlayout;
        ProfileNotificationAdapter mProfileNotificationAdapter;
        ArrayList<NotificationRequest> mList;
        ArrayList<TvCard> mFavouriteContentList;
        private DbHelper dbHelper;
        boolean accessibility;
        ProfileNotificationItemViewHolder(View view) {
            super(view);
            accessibility = Preference.getBoolean("theme",newProfileActivity);
            mLayout = view.findViewById(R.id.rl_profile_notification_main_view);
            rlNotificationMainLayout = view.findViewById(R.id.rl_profile_notification_main);
            notificationTitleIV = view.findViewById(R.id.profile_notification_iv);
            mainlayout = view.findViewById(R.id.mainlayout);
            tvProfileNotificationTitle = view.findViewById(R.id.profile_notification_title_tv);
            mainlayout.setBackground(context.getDrawable(R.drawable.bg_card_shadow_new));
            dbHelper = new DbHelper(context);
        }

        @Override
        protected void onAnimationStateChange(int state, boolean willBeSelect) {
            super.onAnimationStateChange(state, willBeSelect);
            if (state == 0) {

                if (willBeSelect) {
                    // Show the Notification view here; its adapter holds the statuses shown
                    mProfileNotificationAdapter = newProfileActivity.showNotificationsView();
                    hideLastCardItem();
                }
            }

            if (state == 1) {

                if (!willBeSelect) {
                    // Show the last card item here
                    showLastCardItem();
                    selectedCardPosition = -1;
                }
            }
        }

        @Override
        public void onItemExpand(boolean expand) {

        }


        /**
         * In accessibility mode the shape drawable replaces the data color as the card background.
         */
        void onBind(Integer data) {
            tvProfileNotificationTitle.setText(context.getString(R.string.profile_notification));

            if(accessibility){
                notificationTitleIV.setColorFilter(ContextCompat.getColor(newProfileActivity,R.color.color_white));
                tvProfileNotificationTitle.setTextColor(ContextCompat.getColor(newProfileActivity,R.color.color_white));

                mLayout.setBackground(ContextCompat.getDrawable(context,R.drawable.accessibility_cards_shape));
            }
            else {
                notificationTitleIV.setColorFilter(ContextCompat.getColor(newProfileActivity,R.color.color_black));

                mLayout.setBackgroundColor(ContextCompat.getColor(getContext(), data));
            }
        }

        /**
         * Builds one request per category in the user-settings table with its status and snooze
         * time from DbHelper, plus one entry per favourite content id with its status, and sends
         * them with the theme flag. With 3 categories and 2 favourites it sends 3 requests and 2
         * cards.
         */
        ArrayList<HashMap<String, String>> invokeSetUserSettingsFunctionality(){
            // Build the notification settings list per category.
            mList = new ArrayList<>();
            mFavouriteContentList = new ArrayList<>();

            ArrayList<HashMap<String, String>> mNotificationStatusList = null;

            // Without an opened notification view there is no adapter, and the returned status
            // list is null.
            if(mProfileNotificationAdapter!=null){
                mNotificationStatusList = mProfileNotificationAdapter.getUpdatedNotificationStatusList();
            }

            FoloLog.e(TAG, "mapNotificationDebug, mNotificationStatusList  : " + mNotificationStatusList);
            // When this list is null nothing is sent, but the status list is still returned.
            List<String> listUserSettingCategoryId = dbHelper.getUserSettingsCategoryIdList();
            if (listUserSettingCategoryId != null) {
                FoloLog.d(TAG, "notificationDebug, listUserSettingCategoryId.size : " + listUserSettingCategoryId.size());
                for (int i = 0; i < listUserSettingCategoryId.size(); i++) {
                    String categoryId = listUserSettingCategoryId.get(i);
                    String notificationStatus = dbHelper.getCategoryNotificationStatus(categoryId);
                    String expiryDate = dbHelper.getCategorySnoozeAlarmTime(categoryId);
                    NotificationRequest notificationRequest = new NotificationRequest();
                    notificationRequest.categoryId = categoryId;
                    notificationRequest.status = notificationStatus;
                    notificationRequest.expiryDate = expiryDate;
                    mList.add(notificationRequest);
                }


                FoloLog.d(TAG, "notificationDebug, mList.size : " + mList.size());


                // Get Favourite Content Series ID list.
                SetUserSettingsApi setUserSettingsApi = new SetUserSettingsApi(context);
                List<String> favouriteContentCardIdList = dbHelper.getFavouriteContentID();
                if (favouriteContentCardIdList != null) {

                    for (int i = 0; i < favouriteContentCardIdList.size(); i++) {
                        String cardId = favouriteContentCardIdList.get(i);
                        String status = dbHelper.getFavouriteContentStatus(cardId);
                        TvCard tvCard = new TvCard();
                        tvCard.status = status;
                        tvCard.seriesId = cardId;
                        mFavouriteContentList.add(tvCard);
                    }
                }

                // The theme setting is sent as "1" when on and "0" when off.
                if(Preference.getBoolean("theme",context)) {
                    setUserSettingsApi.setUserSettings(mList, mFavouriteContentList, "1", "ProfileNotification");
                }
                else {
                    setUserSettingsApi.setUserSettings(mList, mFavouriteContentList, "0", "ProfileNotification");
                }

            }else{
                FoloLog.e(TAG, "notificationDebug, categoryCodeList is null");
            }
            // The caller receives the statuses from the notification view's adapter, not the
            // requests built above.
            return mNotificationStatusList;
        }
    }

    /**
     * Card for positions 1 (timetable) and 2 (classes): it shows a no-card icon when today has no
     * weekly cards in its category, and an add button while open.
     */
    public class ProfileClassesAndTimetable extends CardStackView.ViewHolder{
        View mLayout;
        ImageView imageView, imgViewNoCard, imageViewAddCard;
        TextView mTextTitle;
        RelativeLayout rlMain, mainlayout, parentLayoutProfileClassesAndTimetable;
        boolean accessibility;
        /**
         * standardCategoryId stays empty until onBind sets it for position 1 or 2, which is why
         * the constructor does not call setImgViewNoCardIcon.
         */
        String standardCategoryId = "", currentDate = "", day = "";
        CheckBox accessibilityCheck;
        Date selectedDateObject;
        CategoryResultData categoryResultData = null;
        DbHelper dbHelper;
        int itemCount = 0;

        ProfileClassesAndTimetable(View view) {
            super(view);
            accessibility = Preference.getBoolean("theme",newProfileActivity);
            accessibilityCheck = view.findViewById(R.id.accessibilityCheck);
            mLayout = view.findViewById(R.id.profile_list_card_item_fl);
            imageView = view.findViewById(R.id.profile_card_item_iv);
            mTextTitle = view.findViewById(R.id.profile_card_item_title_tv);
            rlMain = view.findViewById(R.id.rlMain);
            mainlayout = view.findViewById(R.id.mainlayout);
            imageViewAddCard = view.findViewById(R.id.imageViewAddCard);
            parentLayoutProfileClassesAndTimetable = view.findViewById(R.id.parentLayout_profile_classes_and_timetable);
            imgViewNoCard = view.findViewById(R.id.imgView_noCard);
            dbHelper = new DbHelper(context);
            imageViewAddCard.setVisibility(View.GONE);
            mainlayout.setBackground(context.getDrawable(R.drawable.bg_card_shadow_new));
        }

        @Override
        protected void onAnimationStateChange(int state, boolean willBeSelect) {
            super.onAnimationStateChange(state, willBeSelect);
            if (state == 0) {

                if (willBeSelect) {
                    // Show the view for the selected card
                    newProfileActivity.showView(mStackView.getSelectPosition());
                    hideLastCardItem();
                }
            }

            if (state == 1) {

                if (!willBeSelect) {
                    newProfileActivity.hideView();
                    showLastCardItem();
                    imageViewAddCard.setVisibility(View.GONE);
                    setImgViewNoCardIcon();
                } else {
                    // Reached at state 1 with selection, when the card is fully open.
                    imgViewNoCard.setVisibility(View.GONE);
                    imageViewAddCard.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onItemExpand(boolean expand) {
        }


        /**
         * Position decides the category: 1 uses the timetable standard id and 2 the classes one;
         * setImgViewNoCardIcon must run after this so it looks up the right category.
         */
        void onBind(Integer data, final int position) {
            if(position ==1){
                standardCategoryId = newProfileActivity.getString(R.string.timetable_standard_id);
                mTextTitle.setText(context.getString(R.string.schedule));
                imageView.setImageResource(R.drawable.icon_profile_calender);

            }else if(position == 2){
                mTextTitle.setText(R.string.classes);
                imageView.setImageResource(R.drawable.icon_games);
                standardCategoryId = newProfileActivity.getString(R.string.classes_standard_id);

            }

            setImgViewNoCardIcon();

            if(accessibility){
                imageView.setColorFilter(ContextCompat.getColor(newProfileActivity,R.color.color_white));
                mTextTitle.setTextColor(ContextCompat.getColor(newProfileActivity,R.color.color_white));
                mLayout.setBackground(ContextCompat.getDrawable(context,R.drawable.accessibility_cards_shape));

                imgViewNoCard.setColorFilter(ContextCompat.getColor(newProfileActivity,R.color.color_white));
            }
            else {
                imageView.setColorFilter(ContextCompat.getColor(newProfileActivity,R.color.color_black));
                mLayout.setBackgroundColor(ContextCompat.getColor(getContext(), data));

                imgViewNoCard.setColorFilter(ContextCompat.getColor(newProfileActivity,R.color.color_black));
            }

            // The add button passes the open position, 1 or 2, so the activity knows which
            // category gets the new card.
            imageViewAddCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newProfileActivity.DoAddCardToClassesAndTimetable(mStackView.getSelectPosition());
                }
            });
        }

        /**
         * Turns today's date into a day of week, finds the category row for standardCategoryId and
         * counts that day's weekly cards in it: a count of 0 shows the no-card icon, any other
         * count hides it. If the category is not found, or the count throws, the icon keeps its
         * current visibility.
         */
        private void setImgViewNoCardIcon() {
            currentDate = DateHelper.getFormattedCurrentDateString();
            selectedDateObject = DateHelper.convertStringIntoDates(currentDate);
            // Concatenating with an empty string turns the day number into the string form the
            // count query takes.
            day = DateHelper.getDayOfWeek(selectedDateObject)+"";
            FoloLog.d(TAG, "setImgViewNoCardIcon(), day : " + day);
            categoryResultData = dbHelper.getCategoriesDataByStandardId(standardCategoryId);
            if(day != null && categoryResultData != null) {
                try{
                    itemCount = dbHelper.getCardWeeklyDataCount(day, categoryResultData.getCategoryId());
                    FoloLog.d(TAG, "setImgViewNoCardIcon(), itemCount : " + itemCount);
                    if(itemCount == 0){
                        imgViewNoCard.setVisibility(View.VISIBLE);
                    }else{
                        imgViewNoCard.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    // A failing count only prints the stack trace, so binding carries on.
                    e.printStackTrace();
                }
            }else{
                FoloLog.e(TAG, "setImgViewNoCardIcon(), day is null.......");
            }
        }
    }


    /**
     * Favourite-content card at position 3; opening it asks the activity to show the
     * favourite-content view and hides the last card's icon and title until the card closes.
     */
    public class ProfileTvFavouriteViewHolderNew extends CardStackView.ViewHolder {

        FrameLayout mLayout;
        boolean accessibility;
        ImageView favouriteContentTitleIV;
        TextView tvProfileFavouriteContentTitle;
        RelativeLayout rlTvFavouriteMainLayout;
        RelativeLayout mainlayout;

        ProfileTvFavouriteViewHolderNew(View view) {
            super(view);
            rlTvFavouriteMainLayout = view.findViewById(R.id.rl_profile_tv_favourite_main);
            favouriteContentTitleIV = view.findViewById(R.id.profile_tv_favourite_iv);
            mLayout = view.findViewById(R.id.rl_profile_tv_favourite_main_view);
            mainlayout = view.findViewById(R.id.tvFavouriteMainLayout);
            tvProfileFavouriteContentTitle = view.findViewById(R.id.profile_tv_favourite_title_tv);
            accessibility = Preference.getBoolean("theme",newProfileActivity);
            mainlayout.setBackground(context.getDrawable(R.drawable.bg_card_shadow_new));
        }

        @Override
        public void onItemExpand(boolean expand) {
            // The welcome dialog is shown by TvFavouriteContentActivity, which opening this card
            // starts.
        }


        @Override
        protected void onAnimationStateChange(int state, boolean willBeSelect) {
            super.onAnimationStateChange(state, willBeSelect);
            if (state == 0) {

                if (willBeSelect) {
                    // Show the favourite content view here
                    newProfileActivity.showTvFavouriteView();
                    hideLastCardItem();
                }
            }

            if (state == 1) {

                if (!willBeSelect) {
                    // Show the last card item here
                    showLastCardItem();
                }
            }
        }

        /**
         * As in the other holders, accessibility mode replaces the data color with the shape
         * drawable.
         */
        void onBind(Integer data) {
            tvProfileFavouriteContentTitle.setText(context.getString(R.string.favourite_content));

            if(accessibility){
                favouriteContentTitleIV.setColorFilter(ContextCompat.getColor(newProfileActivity,R.color.color_white));
                tvProfileFavouriteContentTitle.setTextColor(ContextCompat.getColor(newProfileActivity,R.color.color_white));
                mLayout.setBackground(ContextCompat.getDrawable(context,R.drawable.accessibility_cards_shape));
            }
            else {
                favouriteContentTitleIV.setColorFilter(ContextCompat.getColor(newProfileActivity,R.color.color_black));
                mLayout.setBackgroundColor(ContextCompat.getColor(getContext(), data));

            }
        }
    }

    /**
     * Shows the welcome dialog after a 400 ms delay when the stored first-time counter is below 1,
     * which includes a counter never saved if Preference.getInt returns 0 for a missing key.
     */
    private void invokeDialogFunctionality(){
        if(preference.getInt("favouriteTvContentFirstTime", context)<1){
            // A Handler built with no arguments posts to the calling thread's Looper, so this has
            // to run on a thread with a Looper, normally the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showWelcomeDialog();
                }
            },400);
        }
    }

    /**
     * Full-screen dialog whose text depends on the stored gender; the counter is saved before
     * anything is shown, so invokeDialogFunctionality will not schedule it again.
     */
    private void showWelcomeDialog(){
        preference.saveInt("favouriteTvContentFirstTime", 1);
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_tv_favourite_content);

        FbKanubaRegularTextView tvText = dialog.findViewById(R.id.tv_favourite_text);
        FbKanubaBoldTextView tvTitle = dialog.findViewById(R.id.tv_favourite_title);
        ImageView ivLogo = dialog.findViewById(R.id.iv_favourite_logo);
        RelativeLayout parentLayout = dialog.findViewById(R.id.tv_favourite_parent_layout);

        String gender = Preference.getString("gender", context);
        FoloLog.d(TAG, "favTextDebug, showWelcomeDialog, gender : " + gender);
        String titleString = "עוקבים אחרי מה שאוהבים";

        tvTitle.setText(titleString);

        // The male text is chosen for the male display word or the raw value "0"; every other
        // value, including an empty one, gets the female text.
        if(gender.equalsIgnoreCase(context.getString(R.string.male)) || gender.equalsIgnoreCase("0")){
            String maleText = context.getString(R.string.tv_favourite_male_text);

            tvText.setText(maleText);
        } else{
            String femaleText = context.getString(R.string.tv_favourite_female_text);

            tvText.setText(femaleText);

        }


        // The window background is tinted white and the window fills the screen; windowAnimations
        // takes its enter and exit animations from the DialogAnimation style.
        dialog.getWindow().setBackgroundDrawableResource(R.color.card_white_tint);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        tvTitle.setTextColor(context.getResources().getColor(R.color.text_color));
        tvText.setTextColor(context.getResources().getColor(R.color.text_color));

        // With the accessibility theme the logo keeps its image and gets a black multiply filter;
        // otherwise the favourite-content logo drawable is set.
        if(Preference.getBoolean("theme",context)){
            ivLogo.setColorFilter(ContextCompat.getColor(context,R.color.color_black), PorterDuff.Mode.MULTIPLY);

        }else{
            ivLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_logo_fav_content));
        }


        // Load animation
        Animation animate = AnimationUtils.loadAnimation(context, R.anim.anim_in);
        // setAnimation only schedules the animation, so it plays when the layout is first drawn
        // after dialog.show().
        parentLayout.setAnimation(animate);


        final Button dialogBtn = dialog.findViewById(R.id.btn_tv_welcome_dialog);
        // The button is the dialog's only close action coded here; it dismisses without saving
        // anything further.
        dialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
