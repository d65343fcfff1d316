/*
 * A full-screen popup with three LoopView wheels that works as a two-wheel time picker, or as a
 * day, month and year picker when the third list is not empty. The host Activity's class, read
 * from the context, chooses the layout, the starting positions, and which setPickersTime method
 * receives the chosen texts. Builder.build leads to the constructor and then initView, which
 * inflates the layout, styles and fills the wheels through initPickerViews, and for dates calls
 * initDayPickerView. In date mode, the month and year listeners rebuild the day list so its length
 * fits the month. A click on the content view runs dismissPopWin, which hands the selected texts
 * to the host.
 */
package com.ixnedex.folo.wheelPicker;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnedex.folo.R;
import com.ixnedex.folo.activities.CreatProfileActivity;
import com.ixnedex.folo.activities.EditBirthdayCardActivity;
import com.ixnedex.folo.activities.EditCountdownCardsActivity;
import com.ixnedex.folo.activities.EditTimeTableCardsActivity;
import com.ixnedex.folo.activities.NewProfileActivity;
import com.ixnedex.folo.utils.DateHelper;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TimePickerPopWin extends PopupWindow implements View.OnClickListener {
    // Initial picker position
    private int picker1Pos = 0;
    /**
     * In date mode this is the month index, with January at 0. initDayPickerView also uses it
     * directly as Calendar.MONTH to size the day list.
     */
    private int picker2Pos = 0;
    private int picker3Pos = 0;
    /**
     * An empty value starts the wheels from the current clock. Text containing a colon is read as
     * hours and minutes. Anything else is read as a yyyy-MM-dd date, which initDayPickerView uses
     * once and then clears.
     */
    private String currentDate = "";

    private static final int DEFAULT_MIN_HOUR = 1;
    private static final int DEFAULT_MAX_HOUR = 12;
    private static final int DEFAULT_MIN_MIN = 0;
    private static final int DEFAULT_MAX_MIN = 59;
    private static final int DEFAULT_MIN_SEC = 0;
    private static final int DEFAULT_MAX_SEC = 59;

    private final String TAG = TimePickerPopWin.class.getSimpleName();

    private Context mContext;
    private View pickerContainerV;
    private View pickerTintView;

    private LoopView timePicker1;
    private LoopView timePicker2;
    private LoopView timePicker3;

    /**
     * In date mode initDayPickerView replaces mDataList1 with a fresh day list, so dismissPopWin
     * reads the day text from that rebuilt list.
     */
    private List<String> mDataList1;
    private List<String> mDataList2;
    private List<String> mDataList3;

    /**
     * build passes its lists and saved text straight to the popup; from the builder itself, only
     * the context reaches the popup.
     */
    public static class Builder {
        // Min hour
        private int minHour = DEFAULT_MIN_HOUR;
        // Max hour
        private int maxHour = DEFAULT_MAX_HOUR;
        // Min minute
        private int minMin = DEFAULT_MIN_MIN;
        // Max minute
        private int maxMin = DEFAULT_MAX_MIN;
        // Min second
        private int minSec = DEFAULT_MIN_SEC;
        // Max second
        private int maxSec = DEFAULT_MAX_SEC;

        // Callback listener
        private OnTimePickedListener listener;
        // Context
        private Context context;
        private boolean isDismissed;
        private String TAG = Builder.class.getSimpleName();

        /**
         * Default constructor
         */
        public Builder(Context context) {
            this.context = context;

        }

        /**
         * Whether the popwin is dismissed
         */
        public Builder onDismiss(boolean isDismissed) {
            this.isDismissed = isDismissed;
            return this;

        }

        /**
         * Create instance
         */
        public TimePickerPopWin build(List<String> dataList1, List<String> dataList2, List<String> dataList3, String currentDate) {

            FoloLog.e(TAG, "timeDebug, build, currentDate : " + currentDate);
            // Rejects any range whose minimum exceeds its maximum, checking hours, then minutes,
            // then seconds. The lists and the date text are not checked here.
            if (minHour > maxHour) {
                throw new IllegalArgumentException();
            } else if (minMin > maxMin) {
                throw new IllegalArgumentException();
            } else if (minSec > maxSec) {
                throw new IllegalArgumentException();
            }
            return new TimePickerPopWin(this, dataList1, dataList2, dataList3, currentDate);

        }
    }

    /**
     * Time picked listener
     */
    public interface OnTimePickedListener {
        void onTimePickCompleted(int hour, int minute, int reminder, String s1, String s2);
    }

    /**
     * Parses text in the "hh:mm:ss a" pattern using the default locale, and returns epoch
     * milliseconds, or -1 when parsing fails. For example, "07:30:00 PM" in an English locale
     * gives 19:30 local time on the epoch day.
     */
    public static long getLongFromyyyyMMdd(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault());
        Date date = null;
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            return date.getTime();
        } else {
            return -1;
        }
    }

    /**
     * Format string length.
     */

    public static String format2LenStr(int num) {
        // Pads a single digit: 7 gives "07" and 12 gives "12".
        return (num < 10) ? "0" + num : String.valueOf(num);
    }

    /**
     * To initialize the TimePickerPopWin
     */
    public TimePickerPopWin(Builder builder, List<String> dataList1, List<String> dataList2, List<String> dataList3, String currentDate) {
        // All view setup happens in initView, so the popup is ready to show once it has been
        // constructed.
        this.mContext = builder.context;
        this.currentDate = currentDate;
        this.mDataList1 = dataList1;
        this.mDataList2 = dataList2;
        this.mDataList3 = dataList3;
        initView();
    }

    private void initView() {

        View contentView;
        // Because && binds tighter than ||, each profile activity is paired with its own non-empty
        // check. Those two get the profile date layout in date mode. The countdown and timetable
        // editors, or any other host in date mode, get the countdown layout, and every remaining
        // case gets the plain time layout. For example, EditBirthdayCardActivity with a year list
        // gets the countdown layout.
        if (mContext instanceof NewProfileActivity && mDataList3.size() > 0 || mContext instanceof CreatProfileActivity && mDataList3.size() > 0) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_profile_date_picker, null);
        } else if (mContext instanceof EditCountdownCardsActivity || mContext instanceof EditTimeTableCardsActivity || mDataList3.size() > 0) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_countdown_time_picker, null);
        } else {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_time_picker, null);
        }


        // Every layout chosen above must contain all three wheels, both dividers, the container
        // and the tint view, because they are used without null checks.
        timePicker1 = contentView.findViewById(R.id.picker_time_1);
        timePicker2 = contentView.findViewById(R.id.picker_time_2);
        timePicker3 = contentView.findViewById(R.id.picker_time_3);
        TextView textDividerDay = contentView.findViewById(R.id.text_divider_day);

        pickerContainerV = contentView.findViewById(R.id.container_picker);
        pickerTintView = contentView.findViewById(R.id.pickerTintView);
        // The tint starts hidden; showPopWin reveals it after a short delay.
        pickerTintView.setVisibility(View.GONE);

        //Initialize each picker's stuff
        timePicker1.setTextSize(32);
        timePicker2.setTextSize(32);

        int padding2 = FoloConstant.dp2px(mContext, 2);
        int padding5 = FoloConstant.dp2px(mContext, 5);
        int padding7 = FoloConstant.dp2px(mContext, 7);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // These system metrics give the full display height in pixels, and the divider spacing
        // below depends on it. In date mode, exactly 1920 gets 7 dp of bottom padding, 1400 gets
        // none, and 1200 gets 5 dp.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int mScreenHeight = dm.heightPixels;
        FoloLog.d(TAG, "TimePickerPopWin, onCreateView calling mScreenHeight : " + mScreenHeight);

        TextView textDividerYear = contentView.findViewById(R.id.text_divider_year);


        //if data 3 list having any items
        if (mDataList3.size() > 0) {
            // Date mode shows the third wheel and the year divider, and both dividers become dots.
            timePicker3.setTextSize(32);
            timePicker3.setVisibility(View.VISIBLE);
            textDividerYear.setVisibility(View.VISIBLE); //set visibility true for year divider
            textDividerDay.setText(".");
            textDividerYear.setText(".");

            if (mScreenHeight == 1920) {
                textDividerDay.setPadding(padding2, 0, padding2, padding7);
                textDividerYear.setPadding(padding2, 0, padding2, padding7);
            } else if (mScreenHeight > 1350) {
                textDividerDay.setPadding(padding2, 0, padding2, 0);
                textDividerYear.setPadding(padding2, 0, padding2, 0);
            } else if (mScreenHeight > 1150) {
                textDividerDay.setPadding(padding2, 0, padding2, padding5);
                textDividerYear.setPadding(padding2, 0, padding2, padding5);
            } else {
                textDividerDay.setPadding(padding2, 0, padding2, 0);
                textDividerYear.setPadding(padding2, 0, padding2, 0);
            }

        } else {
            if (mScreenHeight == 1920) {
                // Margins are in raw pixels, not dp. For example, 1920 gets a 12 px bottom margin
                // and 1500 gets a 2 px top margin.
                params.setMargins(3, 0, 0, 12);
            } else if (mScreenHeight > 1400) {
                params.setMargins(3, 2, 0, 0);
            } else if (mScreenHeight > 1150) {
                params.setMargins(3, 0, 0, 12);
            } else {
                params.setMargins(3, 2, 0, 0);
            }

            textDividerYear.setLayoutParams(params);

            timePicker3.setVisibility(View.GONE);

            // In the countdown and timetable editors only the year divider shows. Other hosts keep
            // the layout's own visibility for both dividers.
            if (mContext instanceof EditCountdownCardsActivity) {
                textDividerDay.setVisibility(View.GONE);
                textDividerYear.setVisibility(View.VISIBLE);
            }
            if (mContext instanceof EditTimeTableCardsActivity) {
                textDividerDay.setVisibility(View.GONE);
                textDividerYear.setVisibility(View.VISIBLE);
            }
        }

        // The listeners only record indexes. dismissPopWin reads each wheel's getSelectedItem
        // directly, so these positions matter for placing the day wheel after a rebuild.
        timePicker1.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                picker1Pos = item;
            }
        });


        timePicker2.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                picker2Pos = item;
                if (mDataList3.size() > 0) { //if it is called from calendar dialog
                    // A month change rebuilds the day list. For example, index 1 with "2024" on
                    // the year wheel gives 29 days, "01" to "29".
                    initDayPickerView();
                }
            }
        });
        timePicker3.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                // picker3Pos is stored, but the rebuild reads the year from the year wheel's
                // selected text, not from this index.
                picker3Pos = item;
                if (mDataList3.size() > 0) { //if it is called from calendar dialog
                    initDayPickerView();
                }
            }
        });


        // Set data
        initPickerViews(); // init pickers' page view

        // Must run after initPickerViews, because the day rebuild reads the year wheel's list set
        // there. With a saved date, this call also moves all three wheels and clears currentDate.
        if (mDataList3.size() > 0) { //if it is called from calendar dialog
            initDayPickerView();
        }
        // Init view
        contentView.setOnClickListener(this);
        // The content view fills the screen, so a click on it confirms the selection through
        // onClick rather than cancelling it.
        this.setTouchable(true);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // A background is needed for outside touches to dismiss a PopupWindow on older Android
        // versions. Such a dismissal calls dismiss directly, so the host receives no values.
        this.setBackgroundDrawable(new ColorDrawable());
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }


    private void initPickerViews() {
        // All three wheels get their lists even in time mode, where the third wheel is hidden.
        timePicker1.setArrayList(mDataList1);
        timePicker2.setArrayList(mDataList2);
        timePicker3.setArrayList(mDataList3);
        // Set initialize position
        Calendar rightNow = Calendar.getInstance();

        // The hour runs from 0 to 23.
        int hour = rightNow.get(Calendar.HOUR_OF_DAY);
        int minute = rightNow.get(Calendar.MINUTE);

        FoloLog.e(TAG, "hour is : " + hour);
        FoloLog.e(TAG, "minute is : " + minute);

        if (mDataList3.size() > 0) {
            Calendar c = Calendar.getInstance();
            // Date-mode defaults are today's day as a 0-based index and the month from
            // Calendar.MONTH, with January at 0.
            picker1Pos = (c.get(Calendar.DAY_OF_MONTH)) - 1;
            picker2Pos = c.get(Calendar.MONTH);

            if (currentDate.isEmpty()) {
                // With no saved text, the year index is the last two digits plus 100; for example,
                // 2024 gives index 124 in mDataList3. With any saved text it starts at 119, and a
                // saved date moves it again in initDayPickerView.
                String mYear = DateHelper.getYearFromDate(new java.util.Date());//getting current Year
                int lastTwoDigitsOfYear = Integer.parseInt(mYear.substring(2, mYear.length()));
                FoloLog.d(TAG, "yearDebug, lastTwoDigitsOfYear : " + lastTwoDigitsOfYear);
                picker3Pos = lastTwoDigitsOfYear + 100;
            } else {
                picker3Pos = 119;
            }

        } else {

            // In the countdown and timetable editors, the hour index is the hour of day and the
            // minute index is the minute plus 1; for example, 14:05 gives 14 and 6. Other hosts
            // get 12 × hour + 9 and 12 × hour, so hour 14 gives 177 and 168.
            if (mContext instanceof EditCountdownCardsActivity) {
                picker1Pos = hour;
                picker2Pos = minute + 1;
            } else if (mContext instanceof EditTimeTableCardsActivity) {
                picker1Pos = hour;
                picker2Pos = minute + 1;
            } else {
                picker1Pos = (12 * hour) + 9;
                picker2Pos = (12 * hour);
            }

        }

        //case to get current time


        if (currentDate != null && currentDate.contains(":")) {
            // The first two characters and everything from the fourth character on must be digits,
            // or parseInt throws NumberFormatException. The numbers are used directly as wheel
            // indexes, so "08:45" puts the wheels at 8 and 45.
            String hours = currentDate.substring(0, 2);
            String minutes = currentDate.substring(3, currentDate.length());
            int indexOfHour = Integer.parseInt(hours);
            int indexOfMinute = Integer.parseInt(minutes);

            //To set current time in picker
            timePicker1.setInitPosition(indexOfHour);
            timePicker2.setInitPosition(indexOfMinute);

        } else {
            timePicker1.setInitPosition(picker1Pos);
            timePicker2.setInitPosition(picker2Pos);

        }

        // The year wheel is positioned only in date mode.
        if (mDataList3.size() > 0) {
            //if yearPicker is visible

            timePicker3.setInitPosition(picker3Pos);


        }
    }

    public void setSelectedDate(String yyyyMMdd) {
        if (!TextUtils.isEmpty(yyyyMMdd)) {
            long date = getLongFromyyyyMMdd(yyyyMMdd);
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            if (date != -1) {
                calendar.setTimeInMillis(date);
            }

        }
    }

    /**
     * Show popwin
     */
    public void showPopWin(Activity activity) {
        // A null activity shows nothing.
        if (null != activity) {

            Window window = activity.getWindow();

            // Sets the host window's own background to card_white_tint, and anchors the popup to
            // the bottom of its decor view.
            window.setBackgroundDrawableResource(R.color.card_white_tint);
            showAtLocation(window.getDecorView(), Gravity.BOTTOM, 0, 0);
            window.getAttributes().windowAnimations = R.style.DialogAnimation;

            // The container animates with anim_in, while the tint appears 120 ms later and fades
            // in over 170 ms. This makes the wheels appear before the dark layer.
            Animation fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_in);
            pickerContainerV.setAnimation(fadeInAnimation);

            //slight delay
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    //reveal black background.
                    pickerTintView.setVisibility(View.VISIBLE);
                    // Create and start fade in animation.
                    Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                    fadeIn.setInterpolator(new DecelerateInterpolator());
                    fadeIn.setDuration(170);

                    // Passing false lets each child animation keep its own interpolator.
                    AnimationSet animation = new AnimationSet(false);
                    animation.addAnimation(fadeIn);
                    pickerTintView.setAnimation(animation);
                }
            }, 120);
        }

    }


    /**
     * Dismiss popwin
     */
    public void dismissPopWin() {
        // The host receives list texts, not indexes; in date mode these are the day, month and
        // year strings.
        int currentItem1 = timePicker1.getSelectedItem();
        int currentItem2 = timePicker2.getSelectedItem();

        String time_first_picker = mDataList1.get(currentItem1);
        String time_second_picker = mDataList2.get(currentItem2);

        pickerTintView.setVisibility(View.GONE);

        // Hosts are checked in this order. The timetable editor gets only two strings, and the
        // countdown editor gets "" as the third string in time mode. The birthday editor and both
        // profile activities get a call only in date mode, and otherwise are just dismissed. A
        // host of any other class gets no call and no dismiss.
        if(mContext instanceof EditTimeTableCardsActivity){
            ((EditTimeTableCardsActivity) mContext).setPickersTimeNew(time_first_picker,time_second_picker);
            dismiss();
        }else if (mContext instanceof EditCountdownCardsActivity) {
            if (mDataList3.size() > 0) {
                int currentItem3 = timePicker3.getSelectedItem();
                ((EditCountdownCardsActivity) mContext).setPickersTime(time_first_picker, time_second_picker, mDataList3.get(currentItem3));
            } else {
                ((EditCountdownCardsActivity) mContext).setPickersTime(time_first_picker, time_second_picker, "");
            }

            dismiss();
        } else if (mContext instanceof EditBirthdayCardActivity) {
            if (mDataList3.size() > 0) {
                int currentItem3 = timePicker3.getSelectedItem();
                ((EditBirthdayCardActivity) mContext).setPickersTime(time_first_picker, time_second_picker, mDataList3.get(currentItem3));
            }
            dismiss();
        } else if (mContext instanceof NewProfileActivity) {
            if (mDataList3.size() > 0) {
                int currentItem3 = timePicker3.getSelectedItem();
                ((NewProfileActivity) mContext).setPickersTime(time_first_picker, time_second_picker, mDataList3.get(currentItem3));
            }
            dismiss();
        } else if (mContext instanceof CreatProfileActivity) {
            if (mDataList3.size() > 0) {
                int currentItem3 = timePicker3.getSelectedItem();
                ((CreatProfileActivity) mContext).setPickersTime(time_first_picker, time_second_picker, mDataList3.get(currentItem3));
            }
            dismiss();
        }
    }


    @Override
    public void onClick(View v) {
        // Every click on the content view confirms and closes the popup.
        dismissPopWin();

    }


    /**
     * Builds day labels "01" up to the month's length. Without a saved date, or with a saved
     * "HH:mm" value, the year is the year wheel's text and the month its wheel position, as in
     * Calendar.MONTH, where months start at 0. A saved date is used once, when the popup opens.
     */
    private void initDayPickerView() { //rebuilds the day list for the selected month and year

        Calendar c = Calendar.getInstance();
        // from the 1st, so today's 29th-31st does not roll a shorter month into the next one
        c.set(Calendar.DAY_OF_MONTH, 1);
        mDataList1 = new ArrayList<>();
        // This branch runs with no saved date or with a saved time. The year is parsed from the
        // year wheel's selected text, so mDataList3 must hold numeric years. The month comes from
        // picker2Pos.
        if (currentDate == null || currentDate.isEmpty() || currentDate.contains(":")) {

            c.set(Calendar.YEAR, Integer.parseInt(mDataList3.get(timePicker3.getSelectedItem())));
            c.set(Calendar.MONTH, picker2Pos);
            int dayMax = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int i = 0; i < dayMax; i++) {
                mDataList1.add(format2LenStr(i + 1));

            }
            timePicker1.setArrayList(mDataList1);
            // After the rebuild, the day wheel returns to the last recorded day index.
            timePicker1.setInitPosition(picker1Pos);

        }

        // This branch runs once for a saved date. Characters 0 to 3 are the year, 5 and 6 the
        // month, and 8 onward the day, so month "02" becomes Calendar month 1.
        if (currentDate != null && !currentDate.isEmpty() && !currentDate.contains(":")) {

            String existingYear = currentDate.substring(0, 4);
            String existingMonth = currentDate.substring(5, 7);
            String existingDate = currentDate.substring(8, currentDate.length());

            c.set(Calendar.YEAR, Integer.parseInt(existingYear));
            c.set(Calendar.MONTH, Integer.parseInt(existingMonth) - 1);
            int dayMax = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int i = 0; i < dayMax; i++) {
                mDataList1.add(format2LenStr(i + 1));

            }
            int indexOfExistingDate = 0;
            int indexOfExistingMonth = 0;
            int indexOfExistingYear = 0;
            // Positions are found by matching text, so the lists must hold two-digit days and
            // months and four-digit years. A value that does not match leaves its wheel at index
            // 0.
            if (mDataList1.contains(existingDate)) {
                indexOfExistingDate = mDataList1.indexOf(existingDate.trim());
            } else {
                FoloLog.e(TAG, "dateRemDebug, mDataList1 not contains existingDate : " + existingDate);
            }
            if (mDataList2.contains(existingMonth)) {
                indexOfExistingMonth = mDataList2.indexOf(existingMonth.trim());
            }
            if (mDataList3.contains(existingYear)) {
                indexOfExistingYear = mDataList3.indexOf(existingYear.trim());
            }
            timePicker1.setArrayList(mDataList1);
            timePicker1.setInitPosition(indexOfExistingDate);
            timePicker2.setInitPosition(indexOfExistingMonth);
            timePicker3.setInitPosition(indexOfExistingYear);
            // later month or year changes rebuild the days from the wheels, not from the saved text
            picker1Pos = indexOfExistingDate;
            // The month's list index is later used as Calendar.MONTH by the first branch, so
            // mDataList2 must start with January at index 0.
            picker2Pos = indexOfExistingMonth;
            currentDate = "";
        }

    }

    /**
     * A listener set here runs on every dismissal, whether from dismissPopWin or from an outside
     * touch.
     */
    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        super.setOnDismissListener(onDismissListener);
        FoloLog.e(TAG, "setOnDismissListener calling......... : ");
    }
}
