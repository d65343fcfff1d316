package com.ixnedex.folo.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixnedex.folo.R;
import com.ixnedex.folo.apiClasses.AddCardsApi;
import com.ixnedex.folo.apiClasses.UpdateCardApi;
import com.ixnedex.folo.utils.DateHelper;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.wheelPicker.TimePickerPopWin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adds, edits or deletes a countdown or a "don't forget" card: title, text, a date and a time
 * from the wheel, and an optional background photo. A countdown is shown from its schedule date
 * up to its expiry date, which the wheel's date sets; a "don't forget" card is shown on its
 * schedule date, which the wheel's date sets, and it alone has the alarm switch.
 */
public class EditCountdownCardsActivity extends CardEditorActivity {

    private TextView tvDate, tvTime;
    private CheckBox cbAlarm;
    private boolean dontForget;
    private String scheduleDate, expiryDate = "", scheduleTime = "";
    private List<String> daysList, monthsList, yearsList, hoursList, minutesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_countdown_cards);
        initCardViews();

        tvDate = findViewById(R.id.card_editor_date);
        tvTime = findViewById(R.id.card_editor_time);
        cbAlarm = findViewById(R.id.card_editor_alarm);
        tvDate.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        setThemeTextColor(tvDate, tvTime, cbAlarm);

        daysList = Arrays.asList(getResources().getStringArray(R.array.daysArray));
        monthsList = Arrays.asList(getResources().getStringArray(R.array.monthArray));
        yearsList = Arrays.asList(getResources().getStringArray(R.array.yearsArray));
        hoursList = Arrays.asList(getResources().getStringArray(R.array.hoursArray));
        minutesList = Arrays.asList(getResources().getStringArray(R.array.minutesArray));

        dontForget = categoryCode.equalsIgnoreCase(getString(R.string.dont_forget_category_code));
        // A new card starts on the day it was added from.
        scheduleDate = date;
        boolean alarmOn = true;
        if (isEditing()) {
            scheduleDate = getExtra("schedule_date");
            // The details screen sends the expiry date as "selected_date".
            expiryDate = getExtra("selected_date");
            // A "don't forget" time is cut from the shown text, which holds no time when the card
            // has only a date.
            String time = getExtra("time");
            scheduleTime = time.contains(":") ? time : "";
            alarmOn = getExtra("alarmStatus").equalsIgnoreCase(getString(R.string.active_alarm_status));
        }
        showDate(getPickedDate());
        tvTime.setText(scheduleTime);
        cbAlarm.setChecked(alarmOn);
        cbAlarm.setVisibility(dontForget ? View.VISIBLE : View.GONE);
    }

    /**
     * The date the wheel sets: the expiry of a countdown, the schedule date of a "don't forget".
     */
    private String getPickedDate() {
        return dontForget ? scheduleDate : expiryDate;
    }

    private void showDate(String yyyyMMdd) {
        tvDate.setText(yyyyMMdd.isEmpty() ? "" : DateHelper.convertDateStringToCountdownDateFormat(yyyyMMdd));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.card_editor_date:
                showPicker(daysList, monthsList, yearsList, getPickedDate());
                break;
            case R.id.card_editor_time:
                showPicker(hoursList, minutesList, new ArrayList<String>(), scheduleTime);
                break;
            default:
                super.onClick(view);
        }
    }

    /**
     * Three lists give the day/month/year wheel, two the hour/minute wheel; both answer in
     * setPickersTime.
     */
    private void showPicker(List<String> firstList, List<String> secondList, List<String> thirdList, String current) {
        FoloConstant.hideKeyboard(this);
        TimePickerPopWin pickerPopWin = new TimePickerPopWin.Builder(this)
                .onDismiss(true)
                .build(firstList, secondList, thirdList, current);
        pickerPopWin.showPopWin(this);
    }

    /**
     * Called by TimePickerPopWin: day, month and year from the date wheel, or hour, minute and ""
     * from the time wheel.
     */
    public void setPickersTime(String first, String second, String third) {
        FoloLog.d(TAG, "setPickersTime, " + first + " " + second + " " + third);
        if (third.isEmpty()) {
            scheduleTime = first + ":" + second;
            tvTime.setText(scheduleTime);
        } else {
            String picked = third + "-" + second + "-" + first;
            if (dontForget)
                scheduleDate = picked;
            else
                expiryDate = picked;
            showDate(picked);
        }
    }

    @Override
    protected boolean isCardReady(String title) {
        if (!super.isCardReady(title))
            return false;
        if (getPickedDate().isEmpty()) {
            FoloConstant.showToast(this, getString(R.string.card_editor_error_date_selection));
            return false;
        }
        return true;
    }

    @Override
    protected void sendCard(String title, String text) {
        // AddCardsApi schedules a "don't forget" alarm only when its status is the active one.
        String alarm = getString(cbAlarm.isChecked() ? R.string.active_alarm_status : R.string.inactive_alarm_status);
        if (isEditing())
            new UpdateCardApi(this).callUpdateCardApi(cardId, title, categoryId, text, "", categoryCode, scheduleDate,
                    scheduleTime, "", "", "", "", expiryDate, "", "", color, alarm, bgImage);
        else
            new AddCardsApi(this).callAddCards(title, categoryId, text, "", scheduleDate, scheduleTime, "", "", "", "", "",
                    categoryCode, "", "", expiryDate, color, alarm, bgImage, false);
    }

    @Override
    protected int getAddResultCode() {
        return FoloConstant.COUNTDOWN_RESULT_CODE;
    }

    /**
     * Called by UpdateCardApi once the edited card is stored.
     */
    public void updateLayout(String scheduleDate, String categoryCode, String cardTitle, String cardText,
                             String scheduleTime, String expiryDate) {
        FoloLog.d(TAG, "editDebug, updateLayout, scheduleDate : " + scheduleDate + ", scheduleTime : " + scheduleTime
                + ", expiryDate : " + expiryDate);
        finishWithChangedCard();
    }
}
