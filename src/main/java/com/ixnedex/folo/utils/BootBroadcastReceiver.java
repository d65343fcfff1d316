/*
 * Re-arms stored alarms. On any broadcast it receives, it loads every row of the alarm table and
 * schedules an exact RTC_WAKEUP broadcast to AlarmReceiver for each row still in the future.
 * Dont-forget cards are also gated on their card status being "1". Notification text is chosen per
 * category, and the trigger time is moved earlier by 30 minutes for classes and 5 minutes for
 * other non-dont-forget categories. onReceive stores context, alarmManager and dbHelper in fields
 * that resetAlarm and setAlarm read, so those methods work only after onReceive has set them.
 */
package com.ixnedex.folo.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixnedex.folo.R;
import com.ixnedex.folo.database.DbHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BootBroadcastReceiver extends BroadcastReceiver {

    private final String TAG = BootBroadcastReceiver.class.getSimpleName();
    List<AlarmList> mAlarmList;
    Context context;
    private DbHelper dbHelper;
    private AlarmManager alarmManager;
    private PendingIntent broadcast;
    /**
     * These key values must equal the ones AlarmReceiver reads: title, text, category_code,
     * cardId, alarmTime and request_code. Changing a key on one side only makes that extra arrive
     * as null or 0.
     */
    private String title = "title"; //Intent key
    private String text = "text"; //Intent key
    private String category_code = "category_code"; //Intent key
    private String sendingCardId = "cardId"; //Intent key
    private String sendingAlarmTime = "alarmTime"; //Intent key
    private String SEND_REQUEST_CODE = "request_code"; //Intent key
    private String sendBackgroundColor = "backgroundColor"; //Intent key

    @Override
    public void onReceive(Context context, Intent intent) {

        FoloLog.d(TAG, "alarmBootDebug, onReceive called............");
        FoloLog.d(TAG, "alarmBootDebug, onReceive, intent.getAction : " + intent.getAction());

        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        //Set the alarm here.
        if (context != null) {
            dbHelper = new DbHelper(context);
            try {
                // setAlarm catches its own parse and scheduling errors. What reaches this catch is
                // mainly a failure in loading the list, or a non-numeric stored request code from
                // Integer.parseInt in resetAlarm. Such a failure stops the loop, so the remaining
                // rows are not re-armed.
                mAlarmList = dbHelper.getAlarmList();
                if (mAlarmList != null && mAlarmList.size() > 0) {
                    FoloLog.d(TAG, "alarmBootDebug, onReceive, mAlarmList size : " + mAlarmList.size());
                    resetAlarm(mAlarmList);
                } else {
                    FoloLog.d(TAG, "alarmBootDebug, onReceive, mAlarmList is NUll or size is 0");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            FoloLog.e(TAG, "alarmBootDebug, context is Null");
        }
    }

    private void resetAlarm(List<AlarmList> mAlarmList) {

        for (int i = 0; i < mAlarmList.size(); i++) {

            String categoryId = mAlarmList.get(i).getCategoryId();
            String alarmTime = mAlarmList.get(i).getAlarmTime();
            String categoryCode = mAlarmList.get(i).getCategoryCode();
            String alarmRequestCode = mAlarmList.get(i).getAlarmRequestCode();
            String cardId = mAlarmList.get(i).getCardId();
            // The title is looked up fresh from the card table by cardId. The stored alarm text is
            // passed along but ignored, because setAlarm picks its own text per category.
            String alarmTitle = dbHelper.getCardTitle(cardId);
            String alarmText = mAlarmList.get(i).getAlarmText();

            // The request code is stored as a string and must parse as an int; it becomes both the
            // PendingIntent code and the notification id.
            setAlarm(categoryCode, alarmTime, cardId, categoryId, alarmTitle, alarmText, Integer.parseInt(alarmRequestCode));
        }
    }

    /**
     * Schedules one alarm. Dont-forget cards fire at the event time itself, while other categories
     * fire a fixed lead time before it. Events whose trigger time has already passed are skipped,
     * and each alarm that is set is written back through insertIntoAlarmTable.
     */
    private void setAlarm(String categoryCode, String alarmTime, String cardId, String categoryId, String cardTitle, String cardText, int alarmRequestCode) {

        String alarmTitle = "";
        String alarmText = "";
        // Taken once, before any branch, and compared against the computed trigger time.
        long currentTimeInMillis = System.currentTimeMillis();

        //Setting alarm for Don't Forget cards
        if (categoryCode.equalsIgnoreCase(context.getString(R.string.dont_forget_category_code))) {

            FoloLog.d(TAG, "cardNotificationDebug, setAlarm, cardId : " + cardId);
            String dnfCardStatus = dbHelper.getDontForgetCardAlarmStatus(cardId);
            FoloLog.d(TAG, "cardNotificationDebug, setAlarm, dnfCardStatus : " + dnfCardStatus);

            // In this branch only the exact status "1" counts as active.
            if (dnfCardStatus.equalsIgnoreCase("1")) {

                FoloLog.d(TAG, "cardNotificationDebug, dnf, Card Alarm Status Active : " + dnfCardStatus);

                String pattern = "yyyy-MM-dd HH:mm"; //Pattern for alarm dateTime
                // Parsed in the device's default time zone. A string that does not start with this
                // form throws ParseException, which is caught below and skips only this alarm.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                try {
                    Date eventTime = simpleDateFormat.parse(alarmTime);
                    long triggerTimeInMillis = (eventTime.getTime());

                    Log.d(TAG, "cardNotificationDebug, timeDifference : " + triggerTimeInMillis);

                    //Not setting the alarm for old back dated events...
                    if (currentTimeInMillis > triggerTimeInMillis) {
                        FoloLog.d(TAG, "cardNotificationDebug, timeDifference less then currentTimeInMillis");
                    } else {

                        Intent intent = new Intent("folo.action.DISPLAY_NOTIFICATION");
                        intent.setClass(context, AlarmReceiver.class);

                        alarmTitle = cardTitle;
                        // Every dont-forget card shows a fixed Hebrew text under its card title.
                        alarmText = " לא לשכוח...";
                        intent.putExtra(title, alarmTitle);
                        intent.putExtra(text, alarmText);

                        intent.putExtra(category_code, categoryCode);
                        intent.putExtra(sendingCardId, cardId);
                        intent.putExtra(sendingAlarmTime, alarmTime);
                        intent.putExtra("categoryId", categoryId);

                        long currentTimeMillis = System.currentTimeMillis();
                        // The row's stored code: these PendingIntents differ only by this code,
                        // since extras are not compared, so each row keeps its own alarm.
                        int UNIQUE_REQ_CODE = alarmRequestCode;
                        intent.putExtra(SEND_REQUEST_CODE, UNIQUE_REQ_CODE);

                        FoloLog.d(TAG, "cardNotificationDebug, currentTimeMillis : " + currentTimeMillis);
                        FoloLog.d(TAG, "cardNotificationDebug, UNIQUE_REQ_CODE : " + UNIQUE_REQ_CODE);

                        // Writes back the title and text built here, together with the same
                        // request code the alarm uses.
                        dbHelper.insertIntoAlarmTable(cardId, String.valueOf(UNIQUE_REQ_CODE), categoryCode, categoryId, alarmTime, alarmTitle, alarmText);

                        // The action, target class and request code make this PendingIntent equal
                        // to the one set earlier for this row. setExact then replaces that alarm
                        // instead of adding a second, so receiving the broadcast again does not
                        // double the alarm.
                        broadcast = PendingIntent.getBroadcast(context, UNIQUE_REQ_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTimeInMillis, broadcast);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                FoloLog.d(TAG, "cardNotificationDebug, dnf, Card Alarm Status inactivie : " + dnfCardStatus);
            }
        } else {
            //for all other categories except dont forget
            String pattern = "yyyy-MM-dd HH:mm"; //Pattern for alarm dateTime
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            try {
                Date eventTime = simpleDateFormat.parse(alarmTime);

                //Creating the alarm
                long triggerTimeInMillis;
                if (categoryCode.equalsIgnoreCase(context.getString(R.string.classes_category_code))) {
                    // 1800000 ms is 30 minutes and 300000 ms is 5 minutes. An event at 18:00
                    // therefore fires at 17:30 for classes and at 17:55 for other categories.
                    triggerTimeInMillis = (eventTime.getTime() - 1800000);
                } else {
                    triggerTimeInMillis = (eventTime.getTime() - 300000);
                }

                Log.d(TAG, "alarmDebug, timeDifference : " + triggerTimeInMillis);

                //Not setting the alarm for old back dated events...
                if (currentTimeInMillis > triggerTimeInMillis) {
                    FoloLog.d(TAG, "alarmSplashDebug, timeDifference less then currentTimeInMillis");
                } else {

                    Intent intent = new Intent("folo.action.DISPLAY_NOTIFICATION");
                    intent.setClass(context, AlarmReceiver.class);

                    // A category code matching none of these branches gets no title or text
                    // extras, so AlarmReceiver reads null for both.
                    if (categoryCode.equalsIgnoreCase(context.getString(R.string.timetable_category_code))) {
                        alarmTitle = cardTitle;
                        alarmText = " מתחיל עוד 5 דקות";
                        intent.putExtra(title, alarmTitle);
                        intent.putExtra(text, alarmText);

                    } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.classes_category_code))) {
                        alarmTitle = "חוג " + cardTitle;
                        alarmText = "מתחיל עוד 30 דקות";
                        intent.putExtra(title, alarmTitle);
                        intent.putExtra(text, alarmText);

                    } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.birthday_category_code))) {
                        // The birthday title puts a fixed Hebrew prefix before the card title.
                        alarmTitle = "היום יום הולדת ל !" + cardTitle;
                        alarmText = "לחצו כדי לשלוח ברכת מזל טוב ביומן האמיתי";
                        intent.putExtra(title, alarmTitle);
                        intent.putExtra(text, alarmText);

                    } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.countdown_category_code))) {
                        alarmTitle = cardTitle;
                        alarmText = "הגיע הזמן!";
                        intent.putExtra(title, alarmTitle);
                        intent.putExtra(text, alarmText);

                    } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.worth_seeing_category_code))) {
                        alarmTitle = cardTitle;
                        alarmText = "עוד 5 דקות בערוץ הילדים";
                        intent.putExtra(title, alarmTitle);
                        intent.putExtra(text, alarmText);
                    }

                    intent.putExtra(category_code, categoryCode);
                    intent.putExtra(sendingCardId, cardId);
                    intent.putExtra(sendingAlarmTime, alarmTime);
                    intent.putExtra("categoryId", categoryId);

                    long currentTimeMillis = System.currentTimeMillis();
                    // The row's stored code, as in the dont-forget branch.
                    int UNIQUE_REQ_CODE = alarmRequestCode;
                    intent.putExtra(SEND_REQUEST_CODE, UNIQUE_REQ_CODE);

                    FoloLog.d(TAG, "alarmInsertDebug, currentTimeMillis : " + currentTimeMillis);
                    FoloLog.d(TAG, "alarmInsertDebug, UNIQUE_REQ_CODE : " + UNIQUE_REQ_CODE);
                    FoloLog.w(TAG, "multipleAlarmDebug, addCard UNIQUE_REQ_CODE : " + UNIQUE_REQ_CODE);
                    FoloLog.w(TAG, "multipleAlarmDebug, addCard cardId : " + cardId);

                    // Stores the title and text chosen by category; these stay empty when no
                    // branch matched.
                    dbHelper.insertIntoAlarmTable(cardId, String.valueOf(UNIQUE_REQ_CODE), categoryCode, categoryId, alarmTime, alarmTitle, alarmText);

                    broadcast = PendingIntent.getBroadcast(context, UNIQUE_REQ_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTimeInMillis, broadcast);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
