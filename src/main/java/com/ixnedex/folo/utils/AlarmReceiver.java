/*
 * Turns an alarm broadcast into a status-bar notification. BootBroadcastReceiver schedules these
 * broadcasts with the extras read here: title, text, category code, card id, alarm time, category
 * id and request code. onReceive builds a launch intent for one of two view-pager activities,
 * carrying the date, category, card and category color. A notification is posted only when a login
 * token is stored; worth-seeing cards also need their series status to be active. setAlarmForOreo
 * is used from API 26 and setAlarmForBelowOreo below it; each then checks the card or category
 * status in the database. Both methods read the dbHelper field that onReceive sets, so they depend
 * on onReceive running first.
 */
package com.ixnedex.folo.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ixnedex.folo.R;
import com.ixnedex.folo.activities.CardDetailsViewPagerActivity;
import com.ixnedex.folo.activities.WorthSeeingViewPagerActivity;
import com.ixnedex.folo.database.DbHelper;

public class AlarmReceiver extends BroadcastReceiver {

    private String TAG = AlarmReceiver.class.getSimpleName();
    /**
     * The get* keys are read from the incoming alarm intent and must equal the keys
     * BootBroadcastReceiver writes. The send* keys go into the activity intent that the
     * notification opens.
     */
    private String getCardId = "cardId";
    private String getAlarmTime = "alarmTime";
    private String sendIntentDate = "selectedDateStr";
    private String getBackgroundColor = "backgroundColor";
    private String sendCameFrom = "cameFrom";
    private String sendCategoryCode = "categoryCode";
    private String sendBackgroundColor = "color";
    private String alarmReceiver = "alarmReceiver";
    private String sendCardId = "cardId";
    /**
     * Must match SEND_REQUEST_CODE in BootBroadcastReceiver. If the extra is missing, the request
     * code falls back to 0.
     */
    private String GET_REQUEST_CODE = "request_code";

    private Preference preference;
    /**
     * An empty value means no user is logged in. Every path that posts a notification requires
     * this to be non-empty.
     */
    private String loginToken = "";

    private DbHelper dbHelper;
    /**
     * Rebuilt on every broadcast in onReceive and handed to the setAlarm methods as the
     * notification's content intent.
     */
    Intent intent1;


    @Override
    public void onReceive(Context context, Intent intent) {

        // Created on each broadcast and kept in a field because setAlarmForOreo and
        // setAlarmForBelowOreo query it as well.
        dbHelper = new DbHelper(context);
        Intent intent2 = new Intent(context, CardDetailsViewPagerActivity.class);

        String title = intent.getStringExtra("title");
        String text = intent.getStringExtra("text");
        String categoryCode = intent.getStringExtra("category_code");

        String alarmTime = intent.getStringExtra(getAlarmTime);
        String cardId = intent.getStringExtra(getCardId);
        String categoryId = intent.getStringExtra("categoryId");

        // This code serves both as the PendingIntent request code and as the notification id. A
        // new alarm with the same code therefore replaces an earlier notification rather than
        // adding one.
        int UNIQUE_REQ_CODE = intent.getIntExtra(GET_REQUEST_CODE, 0);

        preference = new Preference(context);
        loginToken = Preference.getString("loginToken", context);


        FoloLog.d(TAG, "alarmDebug, onReceive, UNIQUE_REQ_CODE : " + UNIQUE_REQ_CODE);
        FoloLog.d(TAG, "alarmDebug, onReceive, title : " + title);
        FoloLog.d(TAG, "alarmDebug, onReceive, text : " + text);
        FoloLog.d(TAG, "alarmDebug, onReceive, categoryCode : " + categoryCode);
        FoloLog.d(TAG, "alarmDebug, onReceive, cardId : " + cardId);
        FoloLog.d(TAG, "alarmDebug, onReceive, alarmTime : " + alarmTime);

        try {

            // alarmTime is expected as "yyyy-MM-dd HH:mm", the pattern BootBroadcastReceiver
            // parses, so splitting on the space gives the date part and the time part. A null
            // alarmTime, or one with no space, throws here or at str[1]. The catch at the bottom
            // absorbs this, and no notification is posted.
            String[] str = alarmTime.split(" ");
            FoloLog.d(TAG, "alarmDebug, onReceive, str[0] " + str[0]);
            FoloLog.d(TAG, "alarmDebug, onReceive, str[1] " + str[1]);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // A null categoryCode throws a NullPointerException at this point, which is also
            // caught below.
            if (categoryCode.equalsIgnoreCase(context.getString(R.string.worth_seeing_category_code))) {
                stackBuilder.addParentStack(WorthSeeingViewPagerActivity.class);
            } else {
                stackBuilder.addParentStack(CardDetailsViewPagerActivity.class);
            }

            stackBuilder.addNextIntent(intent2);

            // Worth-seeing cards open WorthSeeingViewPagerActivity and all other categories open
            // CardDetailsViewPagerActivity. Both receive the category's background color under the
            // key "color".
            if (categoryCode.equalsIgnoreCase(context.getString(R.string.worth_seeing_category_code))) {
                intent1 = new Intent(context, WorthSeeingViewPagerActivity.class);
                FoloLog.d(TAG, "tvNotificationDebug, notification for tv cards....");
                String color = dbHelper.getCategoryBackgroundColor(categoryCode);
                FoloLog.d(TAG, "notificationCrashDebug, onReceive, color : " + color);
                intent1.putExtra(sendBackgroundColor, color);

            } else {
                intent1 = new Intent(context, CardDetailsViewPagerActivity.class);
                String color = dbHelper.getCategoryBackgroundColor(categoryCode);
                intent1.putExtra(sendBackgroundColor, color);
            }

            // The activity receives only the date half of alarmTime; the time of day is dropped.
            intent1.putExtra(sendIntentDate, str[0]);
            intent1.putExtra(sendCategoryCode, categoryCode);
            intent1.putExtra("categoryId", categoryId);
            intent1.putExtra(sendCameFrom, alarmReceiver);
            intent1.putExtra(sendCardId, cardId);

            // Worth-seeing cards are gated twice: first by their favourite series status here,
            // then by the category status inside setAlarmForOreo or setAlarmForBelowOreo.
            if (categoryCode.equalsIgnoreCase(context.getString(R.string.worth_seeing_category_code))) {
                String seriesId = dbHelper.getFavouriteContentSeriesId(cardId);
                String seriesNotificationStatus = dbHelper.getFavouriteContentSeriesStatus(seriesId);

                FoloLog.d(TAG, "seriesDebug, (AlarmReceiver) seriesNotificationStatus : " + seriesNotificationStatus);

                // A null series status throws here and is caught, so the notification is skipped.
                if (seriesNotificationStatus.equalsIgnoreCase(context.getString(R.string.active_alarm_status))) {
                    if (!loginToken.isEmpty()) {
                        FoloLog.d(TAG, "newNotificationDebug, loginToken is NOT empty, user logged in.....");

                        FoloLog.w(TAG, "tvFavAlarmReceiveFunctionality, seriesNotificationStatus active, title : " + title);
                        FoloLog.w(TAG, "tvFavAlarmReceiveFunctionality, seriesNotificationStatus active,  text : " + text);

                        // From Android 8.0 a notification must name a channel or it is not shown,
                        // so API 26 and above takes the channel-creating path.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            setAlarmForOreo(context, UNIQUE_REQ_CODE, title, text, intent1, categoryCode, categoryId, cardId);
                        } else {
                            setAlarmForBelowOreo(context, UNIQUE_REQ_CODE, title, text, intent1, categoryCode, categoryId, cardId);
                        }

                    } else {
                        FoloLog.e(TAG, "newNotificationDebug, loginToken is empty, user logged out.....");
                    }
                } else {
                    FoloLog.e(TAG, "tvFavAlarmReceiveFunctionality, seriesNotificationStatus inactive : " + seriesNotificationStatus + ", not setting alarm");
                }
            } else {
                if (!loginToken.isEmpty()) {
                    FoloLog.d(TAG, "newNotificationDebug, loginToken is NOT empty, user logged in.....");

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        setAlarmForOreo(context, UNIQUE_REQ_CODE, title, text, intent1, categoryCode, categoryId, cardId);
                    } else {
                        setAlarmForBelowOreo(context, UNIQUE_REQ_CODE, title, text, intent1, categoryCode, categoryId, cardId);
                    }
                } else {
                    FoloLog.e(TAG, "newNotificationDebug, loginToken is empty, user logged out.....");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a channel-less notification for devices below API 26. Dont-forget cards take their
     * status from the per-card alarm status; all other categories use the category notification
     * status. The status counts as active when it equals the active_alarm_status resource or the
     * literal "active", ignoring case. A null status throws, and the exception propagates to
     * onReceive's catch.
     */
    public void setAlarmForBelowOreo(Context context, int UNIQUE_REQ_CODE, String title,
                                     String text, Intent intent1, String categoryCode, String categoryId, String cardId) {

        String categoryStatus;
        if (categoryCode.equalsIgnoreCase(context.getString(R.string.dont_forget_category_code))) {
            categoryStatus = dbHelper.getDontForgetCardAlarmStatus(cardId);
        } else {
            categoryStatus = dbHelper.getCategoryNotificationStatusForAlarm(categoryId);
        }

        FoloLog.e(TAG, "oreoNotification, setAlarmForBelowOreo.....categoryStatus is : " + categoryStatus);

        if (categoryStatus.equalsIgnoreCase(context.getString(R.string.active_alarm_status)) ||
                categoryStatus.equalsIgnoreCase("active")) {

            FoloLog.d(TAG, "categoryStatusNotificationDebug, categoryStatus active : " + categoryStatus);

            FoloLog.d(TAG, "oreoNotification, calling setAlarmForBelowOreo.......");

            // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same request code and
            // target activity, replacing its extras with intent1's. A still-visible notification
            // with that code would then open the newest card.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, UNIQUE_REQ_CODE, intent1, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Notification notification = builder.setContentTitle(title)
                    .setContentText(text).setTicker("New Message Alert!").setSmallIcon(R.mipmap.app_icon)
                    .setSound(alarmSound).setAutoCancel(true).setContentIntent(pendingIntent).build();

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id is the request code, so a repeat code replaces the shown
            // notification. setAutoCancel removes the notification when it is tapped.
            notificationManager.notify(UNIQUE_REQ_CODE, notification);

        } else {
            FoloLog.e(TAG, "categoryStatusNotificationDebug, categoryStatus inactive : " + categoryStatus);
        }
    }

    /**
     * Applies the same status gate as setAlarmForBelowOreo, then posts to channel "my_channel_01".
     * It creates that channel first, with high importance, red lights and vibration.
     */
    public void setAlarmForOreo(Context context, int UNIQUE_REQ_CODE, String title,
                                String text, Intent intent1, String categoryCode, String categoryId, String cardId) {

        String categoryStatus;
        if (categoryCode.equalsIgnoreCase(context.getString(R.string.dont_forget_category_code))) {
            categoryStatus = dbHelper.getDontForgetCardAlarmStatus(cardId);
        } else {
            categoryStatus = dbHelper.getCategoryNotificationStatusForAlarm(categoryId);
        }

        FoloLog.e(TAG, "oreoNotification, setAlarmForOreo.....categoryStatus is : " + categoryStatus);

        if (categoryStatus.equalsIgnoreCase(context.getString(R.string.active_alarm_status)) ||
                categoryStatus.equalsIgnoreCase("active")) {

            FoloLog.d(TAG, "categoryStatusNotificationDebug, categoryStatus active : " + categoryStatus);

            FoloLog.d(TAG, "oreoNotification, calling setAlarmForOreo.......");

            PendingIntent pendingIntent = PendingIntent.getActivity(context, UNIQUE_REQ_CODE, intent1, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            // Channel settings are tied to this id. Once the channel exists, Android keeps its
            // importance, lights and vibration and only updates the name and description on a
            // later create, so changing those settings needs a new id.
            String CHANNEL_ID = "my_channel_01";
            CharSequence name = context.getString(R.string.app_name);

            int importance = NotificationManager.IMPORTANCE_HIGH;

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                Notification notification = builder.setContentTitle(title)
                        .setContentText(text).setSmallIcon(R.mipmap.app_icon)
                        .setSound(alarmSound).setChannelId(CHANNEL_ID).setAutoCancel(true)
                        .setContentIntent(pendingIntent).build();

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.enableVibration(true);
                    // The values alternate between wait and vibrate durations in milliseconds:
                    // wait 100, vibrate 200, wait 300, and so on.
                    notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                    assert notificationManager != null;

                    builder.setChannelId(CHANNEL_ID);
                    // The channel is created before notify so that, on a fresh install, the first
                    // notification already has a channel to post to.
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                assert notificationManager != null;
                notificationManager.notify(UNIQUE_REQ_CODE, notification);
            }
        } else {
            FoloLog.e(TAG, "categoryStatusNotificationDebug, categoryStatus inActive : " + categoryStatus);
        }
    }
}
