/*
 * Sends an edited card to the server, then writes the server's accepted copy into the local
 * database, reschedules the card's reminder and reports the outcome to the calling screen.
 * callUpdateCardApi checks connectivity, shows a progress dialog for most callers, turns local
 * image paths into JPEG Base64 text and enqueues one Retrofit call, and its callbacks do all later
 * work. On success the response data goes to DbHelper.updateIntoCardTable and then to updateAlarm,
 * which cancels the pending intent stored for the card and hands off to invokeAlarmFunctionality
 * and setAlarm to build the new alarm time and register it. Failure paths show a toast and call
 * notifyError on the birthday, notes, countdown or timetable edit screen, found by testing the
 * Context's type. The dialog, the DbHelper and the Context are shared by every step, and the
 * screen callbacks only happen when the Context is one of the listed activities.
 */
package com.ixnedex.folo.apiClasses;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.ixnedex.folo.R;
import com.ixnedex.folo.activities.ClassesEditCardActivity;
import com.ixnedex.folo.activities.DashboardActivity;
import com.ixnedex.folo.activities.EditBirthdayCardActivity;
import com.ixnedex.folo.activities.EditCountdownCardsActivity;
import com.ixnedex.folo.activities.EditNotesCardsActivity;
import com.ixnedex.folo.activities.EditTimeTableCardsActivity;
import com.ixnedex.folo.apiClients.ApiClient;
import com.ixnedex.folo.apiRequestData.UpdateCardRequestData;
import com.ixnedex.folo.apiResponseClasses.UpdateCardResponsePOJO;
import com.ixnedex.folo.apiResponseClasses.UpdateCardResponseResultData;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.interfaces.ApiInterface;
import com.ixnedex.folo.utils.AlarmReceiver;
import com.ixnedex.folo.utils.DateHelper;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.NetworkCheck;
import com.ixnedex.folo.utils.Preference;

import java.io.ByteArrayOutputStream;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each instance is bound to one Context, which is used for resource strings, system services and
 * the instanceof checks that choose which screen gets the result.
 */
public class UpdateCardApi {

    private final String TAG = UpdateCardApi.class.getSimpleName();

    /**
     * Created once in the constructor and reused. It is shown only by showProgressDialog and may
     * be dismissed from the response callbacks, updateError or finishProgressDialog.
     */
    private ProgressDialog progressDialog;
    private Context context;
    private NetworkCheck networkCheck;
    private ApiInterface apiInterface;
    private Preference preference;
    private AlarmManager alarmManager;
    private DbHelper dbHelper;
    /**
     * Both are overwritten at the start of every callUpdateCardApi call, so their empty initial
     * values never reach a request.
     */
    private String token = "";
    private String requestId = "";

    /**
     * The string values, not the field names, are the extra keys put on the alarm intent in
     * setAlarm. Changing a value changes the key the intent carries.
     */
    private String title = "title";
    private String text = "text";
    private String category_code = "category_code";
    private String sendBackgroundColor = "backgroundColor";
    private String sendingCardId = "cardId";
    private String sendingAlarmTime = "alarmTime";
    private String SEND_REQUEST_CODE = "request_code";

    /**
     * Builds every helper up front, so the progress dialog and alarm scheduling need no further
     * setup before callUpdateCardApi runs.
     */
    public UpdateCardApi(Context context) {
        this.context = context;
        networkCheck = new NetworkCheck(context);
        progressDialog = new ProgressDialog(context, R.style.progress_dialog_theme);
        preference = new Preference(context);
        dbHelper = new DbHelper(context);
        // This field is the AlarmManager setAlarm schedules with; updateAlarm fetches its own
        // local one for cancelling.
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * The dialog cannot be cancelled by the user, so it stays on screen until one of the dismiss
     * paths runs.
     */
    public void showProgressDialog() {
        progressDialog.setMessage(context.getString(R.string.text_updating_profile));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * The method returns as soon as the call is enqueued, and all result handling happens later in
     * the callbacks. imageUrl, bgImage, categoryCode, scheduleDate, scheduleTime and startTime
     * have string methods called on them or are concatenated, so callers pass empty strings rather
     * than null for absent values.
     */
    public void callUpdateCardApi(
            String cardId, String cardTitle, String categoryId,
            String cardText, String imageUrl, String categoryCode,
            String scheduleDate, String scheduleTime, String subTitle,
            String startTime, String endTime, String videoUrl,
            String expiryDate, String repeat, String cardIcon,
            String backgroundColor, String alarm, String bgImage) {
        if (networkCheck.isConnectedToInternet()) {

            try {
                // Classes and dashboard callers get no progress dialog, so the later dismiss calls
                // find it not showing and do nothing for them.
                if (context instanceof ClassesEditCardActivity) {
                } else if (context instanceof DashboardActivity) {
                } else {
                    showProgressDialog();
                }
            } catch (Exception e) {
                // A failure to show the dialog is only printed, and the request still goes ahead.
                e.printStackTrace();
            }

            requestId = context.getString(R.string.update_card_request_code);
            token = Preference.getString("loginToken", context);
            String base64String = imageUrl;
            // Only birthday cards with a non-empty image that does not contain "http" send a
            // freshly encoded image. Any other image value, such as an existing server URL or a
            // non-birthday image, is sent unchanged.
            if (!imageUrl.isEmpty() && categoryCode.equalsIgnoreCase(context.getString(R.string.birthday_category_code)) && !imageUrl.contains("http")) {
                base64String = convertImageFileToBase64String(imageUrl);
            }
            String base64CardBgImage = "";
            FoloLog.d(TAG, "updateBgImageDebug, existing bgImage : " + bgImage);

            // An empty bgImage sends an empty string. A value containing "http" is treated as
            // already uploaded and sent as is, and anything else is read as a local file path and
            // encoded.
            if (!bgImage.isEmpty()) {
                if (bgImage.contains("http")) {
                    base64CardBgImage = bgImage;
                } else {
                    // If the file cannot be decoded, the conversion returns an empty string, so
                    // the request then carries no background image.
                    base64CardBgImage = convertImageFileToBase64String(bgImage);
                }
            }

            FoloLog.d(TAG, "updateBgImageDebug, converted base64CardBgImage : " + base64CardBgImage);

            // A new service proxy is created on every call from the shared Retrofit client.
            apiInterface = ApiClient.getClient().create(ApiInterface.class);

            final UpdateCardRequestData updateCardRequestData = new UpdateCardRequestData();

            updateCardRequestData.requestId = requestId;
            updateCardRequestData.token = token;
            updateCardRequestData.cardId = cardId;
            updateCardRequestData.cardTitle = cardTitle;
            updateCardRequestData.categoryId = categoryId;
            updateCardRequestData.text = cardText;
            updateCardRequestData.imageUrl = base64String;
            updateCardRequestData.categoryCode = categoryCode;
            updateCardRequestData.scheduleDate = scheduleDate;
            updateCardRequestData.scheduleTime = scheduleTime;
            updateCardRequestData.subTitle = subTitle;
            updateCardRequestData.startTime = startTime;
            updateCardRequestData.endTime = endTime;
            updateCardRequestData.videoUrl = videoUrl;
            updateCardRequestData.expiryDate = expiryDate;
            updateCardRequestData.repeat = repeat;
            updateCardRequestData.cardIcon = cardIcon;
            updateCardRequestData.alarm = alarm;
            updateCardRequestData.bgImage = base64CardBgImage;

            FoloLog.d(TAG, "editDebug, callUpdateCardApi, updateCardRequestData : " + updateCardRequestData);

            // getUpdatedCard sends the filled request object. The caller's backgroundColor is not
            // part of it and is used only later, for the alarm intent.
            Call<UpdateCardResponsePOJO> call = apiInterface.getUpdatedCard(updateCardRequestData);
            // enqueue runs the request off the calling thread and reports back through exactly one
            // of onResponse or onFailure.
            call.enqueue(new Callback<UpdateCardResponsePOJO>() {
                @Override
                public void onResponse(Call<UpdateCardResponsePOJO> call, Response<UpdateCardResponsePOJO> response) {
                    // Retrofit gives a null body for a non-2xx HTTP status or an empty body, which
                    // is handled below as a generic error.
                    UpdateCardResponsePOJO mResponse = response.body();
                    long sortDate = 0;
                    if (mResponse != null) {
                        int resultCode = mResponse.getResultCode();
                        // Only result code 0 counts as success. Any other code shows the server's
                        // own result message through updateError.
                        if (resultCode == 0) {
                            FoloLog.d(TAG, "editDebug, card updated successfully....");
                            try {
                                // The dismiss is wrapped so that a failure here cannot stop the
                                // database and alarm updates that follow.
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            FoloConstant.showToast(context, mResponse.getResultMessage());

                            // From here on, the database row and the alarm are built from the
                            // server's returned values, while the screen updates below use the
                            // caller's original arguments.
                            UpdateCardResponseResultData mResultData = mResponse.getResultData();

                            if (mResultData.getAlarm() != null) {
                                FoloLog.d(TAG, "updateCard, alarmDebug, mResultData.getAlarm() : " + mResultData.getAlarm());
                            }

                            // sort key for the card: start time for timetable/classes, schedule time for dated cards
                            if (categoryCode.equalsIgnoreCase(context.getString(R.string.timetable_category_code)) || categoryCode.equalsIgnoreCase(context.getString(R.string.classes_category_code))) {
                                // For example, "<scheduleDate> 18:00" becomes that moment in
                                // milliseconds, so cards of the same day sort by start time.
                                String date = scheduleDate + " " + startTime;
                                Date mDate = DateHelper.getTimeTableDateObjectForSort(date);
                                sortDate = mDate.getTime();
                                Log.w(TAG, "sortingDebug,              date : " + date);
                                Log.w(TAG, "sortingDebug, startTimeInMillis : " + sortDate);
                            } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.worth_seeing_category_code))
                                    || categoryCode.equalsIgnoreCase(context.getString(R.string.countdown_category_code))
                                    || categoryCode.equalsIgnoreCase(context.getString(R.string.dont_forget_category_code))) {
                                String date = scheduleDate + " " + scheduleTime;
                                // A dated card missing either part keeps sortDate 0, and so does
                                // an unparsable date. Cards of other categories, such as birthday,
                                // also keep 0.
                                if (scheduleDate.isEmpty() || scheduleTime.isEmpty()) {
                                    sortDate = 0;
                                } else {
                                    Date mDate = DateHelper.getTimeTableDateObjectForSort(date);
                                    if (mDate != null) {
                                        sortDate = mDate.getTime();
                                    }
                                }
                            }

                            //update card into database
                            dbHelper.updateIntoCardTable(
                                    mResultData.getCardId(), mResultData.getCategoryId(),
                                    mResultData.getCategoryCode(), mResultData.getCardTitle(),
                                    mResultData.getText(), mResultData.getImageUrl(),
                                    mResultData.getVideoUrl(), mResultData.getScheduleTime(),
                                    mResultData.getScheduleDate(), mResultData.getSubTitle(),
                                    mResultData.getStartTime(), mResultData.getEndTime(),
                                    mResultData.getUpdatedAt(), mResultData.getCreatedAt(),
                                    mResultData.getRepeat(), mResultData.getRepeatDayId(),
                                    mResultData.getCardIcon(), mResultData.getExpiryDate(),
                                    mResultData.getAlarm(), mResultData.getBgImage(), sortDate);

                            // This runs after the card row is written, using the response values
                            // plus the caller's backgroundColor, which the response does not
                            // supply.
                            updateAlarm(mResultData, backgroundColor);

                            // Each edit screen gets its own updateLayout variant. The countdown
                            // screen also receives time and expiry, and the birthday screen
                            // receives the original imageUrl argument, not the encoded string that
                            // was sent.
                            if (context instanceof EditNotesCardsActivity) {
                                EditNotesCardsActivity editNotesCardsActivity = (EditNotesCardsActivity) context;
                                editNotesCardsActivity.updateLayout(scheduleDate, categoryCode, cardTitle, cardText);
                            } else if (context instanceof EditTimeTableCardsActivity) {
                                EditTimeTableCardsActivity editTimeTableCardsActivity = (EditTimeTableCardsActivity) context;
                                editTimeTableCardsActivity.updateLayout(scheduleDate, categoryCode, cardTitle, cardText);
                            } else if (context instanceof EditCountdownCardsActivity) {
                                EditCountdownCardsActivity editCountdownCardsActivity = (EditCountdownCardsActivity) context;
                                editCountdownCardsActivity.updateLayout(scheduleDate, categoryCode, cardTitle, cardText, scheduleTime, expiryDate);
                            } else if (context instanceof EditBirthdayCardActivity) {
                                EditBirthdayCardActivity editBirthdayCardActivity = (EditBirthdayCardActivity) context;
                                editBirthdayCardActivity.updateLayout(scheduleDate, categoryCode, cardTitle, cardText, imageUrl);
                            } else if (context instanceof ClassesEditCardActivity) {
                                ClassesEditCardActivity classesEditCardActivity = (ClassesEditCardActivity) context;
                                classesEditCardActivity.updateLayout(scheduleDate, categoryCode, cardTitle, cardText);
                            } else if (context instanceof DashboardActivity) {
                                // Dashboard callers never showed a dialog here, so this dismiss is
                                // a no-op unless a dialog was shown elsewhere. The screen is then
                                // refreshed by card id.
                                finishProgressDialog();
                                DashboardActivity dashboardActivity = (DashboardActivity) context;
                                dashboardActivity.updateLayout(cardId);
                            }
                        } else {
                            // The server answered but refused the update, so its message is shown
                            // instead of the generic one.
                            updateError(mResponse.getResultMessage());
                        }
                    } else {
                        updateError(context.getString(R.string.somethingWentWrong));
                    }
                }

                @Override
                public void onFailure(Call<UpdateCardResponsePOJO> call, Throwable t) {
                    // A transport failure, such as no connection or a timeout, ends up here with
                    // no response body.
                    finishProgressDialog();

                    // A timeout gets its own message, and every other throwable gets the generic
                    // one.
                    if (t instanceof SocketTimeoutException) {
                        FoloConstant.showToast(context, context.getString(R.string.timeOut));
                    } else {
                        FoloConstant.showToast(context, context.getString(R.string.somethingWentWrong));
                    }
                    // The classes edit screen is not notified here or in the other failure paths,
                    // so it receives only the toast.
                    if (context instanceof EditBirthdayCardActivity) {
                        EditBirthdayCardActivity editBirthdayCardActivity = (EditBirthdayCardActivity) context;
                        editBirthdayCardActivity.notifyError();
                    } else if (context instanceof EditNotesCardsActivity) {
                        EditNotesCardsActivity editNotesCardsActivity = (EditNotesCardsActivity) context;
                        editNotesCardsActivity.notifyError();
                    } else if (context instanceof EditCountdownCardsActivity) {
                        EditCountdownCardsActivity editCountdownCardsActivity = (EditCountdownCardsActivity) context;
                        editCountdownCardsActivity.notifyError();
                    } else if (context instanceof EditTimeTableCardsActivity) {
                        EditTimeTableCardsActivity editTimeTableCardsActivity = (EditTimeTableCardsActivity) context;
                        editTimeTableCardsActivity.notifyError();
                    } else if (context instanceof DashboardActivity) {
                        // The dialog was already dismissed above, so this second call finds it not
                        // showing and does nothing.
                        finishProgressDialog();
                    }
                    FoloLog.e(TAG, "callUpdateCardAPI, onFailure : " + t.getMessage());
                }
            });
        } else {
            // Offline, no request is built and no dialog has been shown yet, so only the toast and
            // the screen notification are needed.
            Toast.makeText(context, context.getString(R.string.connect_to_internet), Toast.LENGTH_SHORT).show();
            if (context instanceof EditBirthdayCardActivity) {
                EditBirthdayCardActivity editBirthdayCardActivity = (EditBirthdayCardActivity) context;
                editBirthdayCardActivity.notifyError();
            } else if (context instanceof EditNotesCardsActivity) {
                EditNotesCardsActivity editNotesCardsActivity = (EditNotesCardsActivity) context;
                editNotesCardsActivity.notifyError();
            } else if (context instanceof EditCountdownCardsActivity) {
                EditCountdownCardsActivity editCountdownCardsActivity = (EditCountdownCardsActivity) context;
                editCountdownCardsActivity.notifyError();
            } else if (context instanceof EditTimeTableCardsActivity) {
                EditTimeTableCardsActivity editTimeTableCardsActivity = (EditTimeTableCardsActivity) context;
                editTimeTableCardsActivity.notifyError();
            } else if (context instanceof DashboardActivity) {
                finishProgressDialog();
            }
        }
    }

    /**
     * Shared handler for a null body or a non-zero result code. The dialog is dismissed before the
     * screen callback, and the toast is shown last.
     */
    private void updateError(String errorMessage) {

        FoloLog.d(TAG, "editDebug, card update Failed....");
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (context instanceof EditBirthdayCardActivity) {
            EditBirthdayCardActivity editBirthdayCardActivity = (EditBirthdayCardActivity) context;
            editBirthdayCardActivity.notifyError();
        } else if (context instanceof EditNotesCardsActivity) {
            EditNotesCardsActivity editNotesCardsActivity = (EditNotesCardsActivity) context;
            editNotesCardsActivity.notifyError();
        } else if (context instanceof EditCountdownCardsActivity) {
            EditCountdownCardsActivity editCountdownCardsActivity = (EditCountdownCardsActivity) context;
            editCountdownCardsActivity.notifyError();
        } else if (context instanceof EditTimeTableCardsActivity) {
            EditTimeTableCardsActivity editTimeTableCardsActivity = (EditTimeTableCardsActivity) context;
            editTimeTableCardsActivity.notifyError();
        } else if (context instanceof DashboardActivity) {
            finishProgressDialog();
        }
        FoloConstant.showToast(context, errorMessage);
    }

    /**
     * Cancels any alarm registered under the card's stored request code, then schedules a new one
     * from the server's card values. When a code is stored, the new alarm reuses it; otherwise the
     * truncated current time becomes the code.
     */
    private void updateAlarm(UpdateCardResponseResultData mResultData, String backgroundColor) {
        // A card with no stored code (its time had passed, or its alarm was off) gets a new one,
        // made as AddCardsApi makes it.
        int ALARM_REQ_CD = (int) System.currentTimeMillis();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The lookup is by the server's card id, so it finds codes stored for this card on earlier
        // scheduling.
        String alarmRequestId = dbHelper.getAlarmUniqueCode(mResultData.getCardId());
        // With no stored code, nothing is cancelled before the alarm is scheduled.
        if (alarmRequestId == null || alarmRequestId.isEmpty()) {
            FoloLog.e(TAG, "updatealarmDebug, alarmRequestId is null or empty");
        } else {
            // The stored value must be a decimal int string, which is the form setAlarm writes
            // with String.valueOf.
            ALARM_REQ_CD = Integer.parseInt(alarmRequestId);
            FoloLog.w(TAG, "multipleAlarmDebug, updateCard ALARM_REQ_CD : " + ALARM_REQ_CD);
            FoloLog.w(TAG, "multipleAlarmDebug, updateCard cardId : " + mResultData.getCardId());

            // cancel the existing alarm before scheduling the updated one
            Intent intent = new Intent("folo.action.DISPLAY_NOTIFICATION");
            intent.setClass(context, AlarmReceiver.class);
            // The pending intent is looked up by the request code stored for this card, with the
            // action and receiver class the alarm was set with. The existing alarm must be
            // cancelled before invokeAlarmFunctionality registers one under the same code.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ALARM_REQ_CD, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Both cancels are needed: the first removes the scheduled alarm, the second voids the
            // pending intent itself so it cannot be fired or reused.
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
            }
        }
        // Every server field is passed along, even though each category uses only some of them to
        // build its alarm time.
        invokeAlarmFunctionality(mResultData.getCategoryCode(), mResultData.getScheduleDate(), mResultData.getScheduleTime(), mResultData.getStartTime(), mResultData.getEndTime(), mResultData.getExpiryDate(), mResultData.getCardId(), mResultData.getCategoryId(), mResultData.getCardTitle(), backgroundColor, mResultData.getCardIcon(), ALARM_REQ_CD);
    }

    /**
     * Builds a "yyyy-MM-dd HH:mm" alarm time for each category that has reminders and passes it to
     * setAlarm with the request code. Categories matching none of the four branches get no alarm.
     */
    private void invokeAlarmFunctionality(String categoryCode, String scheduleDate, String scheduleTime, String startTime, String endTime, String expiryDate, String cardId, String categoryId, String cardTitle, String backgroundColor, String cardIcon, int ALARM_REQ_CD) {
        if (categoryCode.equalsIgnoreCase(context.getString(R.string.timetable_category_code)) || categoryCode.equalsIgnoreCase(context.getString(R.string.classes_category_code))) {

            FoloLog.d(TAG, "updateAlarm, scheduleDate : " + scheduleDate);
            FoloLog.d(TAG, "updateAlarm, scheduleTime : " + scheduleTime);
            FoloLog.d(TAG, "updateAlarm, startTime : " + startTime);
            FoloLog.d(TAG, "updateAlarm, endTime : " + endTime);
            FoloLog.d(TAG, "updateAlarm, expiryDate : " + expiryDate);

            // For example, a class on "<scheduleDate>" starting "16:00" yields "<scheduleDate>
            // 16:00". setAlarm then subtracts the lead time.
            String alarmTime = scheduleDate + " " + startTime;
            setAlarm(categoryCode, alarmTime, cardId, categoryId, cardTitle, backgroundColor, cardIcon, ALARM_REQ_CD);

        } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.birthday_category_code))) {
            FoloLog.d(TAG, "updateAlarm, scheduleDate : " + scheduleDate);
            FoloLog.d(TAG, "updateAlarm, scheduleTime : " + scheduleTime);
            FoloLog.d(TAG, "updateAlarm, startTime : " + startTime);
            FoloLog.d(TAG, "updateAlarm, endTime : " + endTime);
            FoloLog.d(TAG, "updateAlarm, expiryDate : " + expiryDate);

            // Birthday alarms use the fixed 07:30 time on the coming birthday and ignore the card's
            // own times: scheduleDate is the birth date, so its day and month are taken in this
            // year, or next year once passed. The card icon is passed as empty.
            String alarmTime = DateHelper.getComingBirthday(scheduleDate) + " 07:30";
            setAlarm(categoryCode, alarmTime, cardId, categoryId, cardTitle, backgroundColor, "", ALARM_REQ_CD);
        } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.countdown_category_code))) {
            FoloLog.d(TAG, "alarmDebug, scheduleDate : " + scheduleDate);
            FoloLog.d(TAG, "alarmDebug, scheduleTime : " + scheduleTime);
            FoloLog.d(TAG, "alarmDebug, startTime : " + startTime);
            FoloLog.d(TAG, "alarmDebug, endTime : " + endTime);
            FoloLog.d(TAG, "alarmDebug, expiryDate : " + expiryDate);

            String alarmTime;

            // A countdown fires on its expiry date, at its own time if it has one and otherwise at
            // the fixed 07:30. For example, no time gives "<expiryDate> 07:30", triggered at 07:25
            // after the five-minute lead.
            if(!scheduleTime.isEmpty()) {
                alarmTime = expiryDate + " " + scheduleTime;
            }else {
                alarmTime = expiryDate + " 07:30";
            }

            setAlarm(categoryCode, alarmTime, cardId, categoryId, cardTitle, backgroundColor, "", ALARM_REQ_CD);
        } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.dont_forget_category_code))) {
            FoloLog.d(TAG, "updateAlarm, scheduleDate : " + scheduleDate);
            FoloLog.d(TAG, "updateAlarm, scheduleTime : " + scheduleTime);
            FoloLog.d(TAG, "updateAlarm, startTime : " + startTime);
            FoloLog.d(TAG, "updateAlarm, endTime : " + endTime);
            FoloLog.d(TAG, "updateAlarm, expiryDate : " + expiryDate);
            String alarmTime;

            // A don't-forget card without a time defaults to 09:05 on its schedule date. Unlike
            // the other branches, a null scheduleTime is tolerated here.
            if(scheduleTime != null && !scheduleTime.isEmpty()) {
                alarmTime = scheduleDate + " " + scheduleTime;
            }else {
                alarmTime = scheduleDate + " 09:05";
            }
            setAlarm(categoryCode, alarmTime, cardId, categoryId, cardTitle, backgroundColor, "", ALARM_REQ_CD);
        }
    }

    /**
     * Parses alarmTime, works out the trigger moment, skips it if already past, and otherwise
     * records the alarm in the alarm table and registers an exact wake-up broadcast to
     * AlarmReceiver. Any parse or scheduling exception is printed and no alarm is set.
     */
    private void setAlarm(String categoryCode, String alarmTime, String cardId, String categoryId, String cardTitle, String backgroundColor, String cardIcon, int ALARM_REQ_CD) {
        Date eventTime;

        String alarmTitle = "";
        String alarmText = "";
        long triggerTimeInMillis;

        // Read once, so that every past-time comparison in this call uses the same instant.
        long currentTimeInMillis = System.currentTimeMillis();

        String notificationStatus = dbHelper.getCategoryNotificationStatus(categoryId);
        FoloLog.d(TAG, "updateAlarm, setAlarm, notificationStatus : " + notificationStatus);
        if(categoryCode.equalsIgnoreCase(context.getString(R.string.dont_forget_category_code))) {

            FoloLog.d(TAG, "cardNotificationDebug, setAlarm, cardId : " + cardId);
            // Don't-forget cards also carry their own per-card alarm switch, which is checked on
            // top of the category.
            String dnfCardStatus = dbHelper.getDontForgetCardAlarmStatus(cardId);
            FoloLog.d(TAG, "cardNotificationDebug, setAlarm, dnfCardStatus : " + dnfCardStatus);

            // Only the value "1", in any case, schedules the alarm. Any other value leaves the
            // card with no alarm after the old one was cancelled.
            if(dnfCardStatus.equalsIgnoreCase("1")) {
                FoloLog.d(TAG, "cardNotificationDebug, dnf, Card Alarm Status Active : "+dnfCardStatus);
                String pattern = "yyyy-MM-dd HH:mm";
                // SimpleDateFormat uses the default time zone and locale, so the trigger is local
                // wall-clock time. A value missing its date part, such as " 09:05", throws and is
                // caught below.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                try {
                    eventTime = simpleDateFormat.parse(alarmTime);
                    triggerTimeInMillis = eventTime.getTime();

                    Log.d(TAG, "cardNotificationDebug, timeDifference : " + (triggerTimeInMillis));
                    // Don't-forget alarms have no lead time and fire exactly at the parsed moment.
                    // A moment already passed is only logged.
                    if (currentTimeInMillis > (triggerTimeInMillis)) {
                        FoloLog.d(TAG, "cardNotificationDebug, timeDifference less then currentTimeInMillis");
                    } else {
                        Intent intent = new Intent("folo.action.DISPLAY_NOTIFICATION");
                        intent.setClass(context, AlarmReceiver.class);

                        alarmTitle = cardTitle;
                        // The notification text is a fixed string, and the card title becomes the
                        // notification title.
                        alarmText = " לא לשכוח...";
                        intent.putExtra(title, alarmTitle);
                        intent.putExtra(text, alarmText);

                        intent.putExtra(sendBackgroundColor, backgroundColor);
                        intent.putExtra(category_code, categoryCode);
                        intent.putExtra(sendingCardId, cardId);
                        intent.putExtra(sendingAlarmTime, alarmTime);
                        intent.putExtra("categoryId", categoryId);

                        long currentTimeMillis = System.currentTimeMillis();
                        // This branch ignores the ALARM_REQ_CD argument and takes a fresh code
                        // from the clock. The int cast keeps only the low 32 bits, so the code can
                        // be negative.
                        int UNIQUE_REQ_CODE = (int) currentTimeMillis;
                        intent.putExtra(SEND_REQUEST_CODE, UNIQUE_REQ_CODE);

                        FoloLog.d(TAG, "cardNotificationDebug, currentTimeMillis : "+currentTimeMillis);
                        FoloLog.d(TAG, "cardNotificationDebug, UNIQUE_REQ_CODE : "+UNIQUE_REQ_CODE);

                        // The fresh code is stored against the card before scheduling, so this
                        // code, not the one passed in, is the one recorded for this alarm.
                        dbHelper.insertIntoAlarmTable(cardId, String.valueOf(UNIQUE_REQ_CODE), categoryCode, categoryId, alarmTime, alarmTitle, alarmText);

                        // FLAG_UPDATE_CURRENT replaces the extras of any pending intent already
                        // registered with the same code and intent.
                        PendingIntent broadcast = PendingIntent.getBroadcast(context, UNIQUE_REQ_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device, and
                        // setExact asks for delivery at that moment rather than in a batched
                        // window.
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTimeInMillis, broadcast);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                FoloLog.d(TAG, "cardNotificationDebug, dnf, Card Alarm Status inactivie : "+dnfCardStatus);
            }
        } else {
            String pattern = "yyyy-MM-dd HH:mm";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            try {
                eventTime = simpleDateFormat.parse(alarmTime);
                // notify 30 minutes ahead for classes, 5 minutes ahead otherwise
                if (categoryCode.equalsIgnoreCase(context.getString(R.string.classes_category_code))) {
                    // For example, a class at 16:00 triggers at 15:30, while a timetable entry at
                    // 16:00, or a birthday at its fixed 07:30, triggers five minutes earlier, at
                    // 15:55 or 07:25.
                    triggerTimeInMillis = eventTime.getTime() - ((60 * 1000) * 30);
                } else {
                    triggerTimeInMillis = eventTime.getTime() - ((60 * 1000) * 5);
                }
                Log.d(TAG, "updateAlarm, timeDifference : " + (triggerTimeInMillis));
                // A trigger moment already in the past schedules nothing, so an edited card whose
                // time has passed keeps no alarm.
                if (currentTimeInMillis > (triggerTimeInMillis)) {
                    FoloLog.d(TAG, "alarmSplashDebug, timeDifference less then currentTimeInMillis");
                } else {
                    Intent intent = new Intent("folo.action.DISPLAY_NOTIFICATION");
                    intent.setClass(context, AlarmReceiver.class);

                    // Each of the four categories gets fixed title and text wording. A category
                    // outside them would leave both extras unset and store empty strings.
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
                        alarmTitle = "היום יום הולדת ל " + cardTitle + "!";
                        alarmText = "לחצו כדי לשלוח ברכת מזל טוב ביומן האמיתי";
                        intent.putExtra(title, alarmTitle);
                        intent.putExtra(text, alarmText);
                    } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.countdown_category_code))) {

                        alarmTitle = "Countdown : " + cardTitle;
                        alarmText = "הגיע הזמן!";
                        intent.putExtra(title, alarmTitle);
                        intent.putExtra(text, alarmText);
                    }
                    // These extras are set for every category, and the receiver gets the card's
                    // identity and colour through them.
                    intent.putExtra(sendBackgroundColor, backgroundColor);
                    intent.putExtra(category_code, categoryCode);
                    intent.putExtra(sendingCardId, cardId);
                    intent.putExtra(sendingAlarmTime, alarmTime);
                    intent.putExtra("categoryId", categoryId);
                    // The request code rides along in the intent, as well as being the
                    // PendingIntent's own code.
                    intent.putExtra(SEND_REQUEST_CODE, ALARM_REQ_CD);

                    // The alarm row is written before the alarm is registered, using the same code
                    // that updateAlarm will parse on the card's next edit.
                    dbHelper.insertIntoAlarmTable(cardId, String.valueOf(ALARM_REQ_CD), categoryCode, categoryId, alarmTime, alarmTitle, alarmText);

                    // Using ALARM_REQ_CD here means the next updateAlarm can rebuild an equal
                    // pending intent and cancel this alarm.
                    PendingIntent broadcast = PendingIntent.getBroadcast(context, ALARM_REQ_CD, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTimeInMillis, broadcast);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads an image file, corrects its orientation and returns it as JPEG Base64 text with no
     * line breaks. It returns an empty string when decoding or rotation yields no bitmap.
     */
    private String convertImageFileToBase64String(String mFilePath) {
        String imgString = "";
        Bitmap mBitmap;
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();

        // decodeFile returns null for a missing or undecodable file. rotateImage then throws
        // inside changeOrientation's try block, which gives back null and leads to the empty
        // string.
        mBitmap = BitmapFactory.decodeFile(mFilePath, bmOptions);
        FoloLog.d(TAG, "imageDebug, mBitmap : " + mBitmap);
        Bitmap bitmap = changeOrientation(mFilePath, mBitmap);
        if (bitmap != null) {
            FoloLog.d(TAG, "imageDebug, convertIntoBase64, bitmap is NOT Null");
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The output is always JPEG at quality 70, whatever the source format, which trades
            // image detail for a smaller request.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
            // NO_WRAP keeps the encoded text on a single line, so it can go straight into the
            // request field.
            imgString = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
            FoloLog.d(TAG, "imageDebug, convertIntoBase64, imgString : " + imgString);
        } else {
            FoloLog.d(TAG, "imageDebug, convertIntoBase64, bitmap is Null");
        }
        return imgString;
    }

    /**
     * Only the 90°, 180° and 270° EXIF orientations are corrected. A missing tag defaults to 1, and
     * mirrored values are copied without rotation.
     */
    public Bitmap changeOrientation(String path, Bitmap mBitmap) {
        ExifInterface exif = null;
        Bitmap bitmap = null;

        Log.e(TAG, "imageDebug, Orientation, path is : " + path);
        try {
            // An unreadable path throws here, so the method returns null even if the bitmap itself
            // was decoded.
            exif = new ExifInterface(path);

            // The default of ORIENTATION_NORMAL means images without EXIF data take the default
            // branch below.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.e(TAG, "imageDebug, Orientation, Value is : " + orientation);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    Log.e(TAG, "imageDebug, changeOrientation, ExifInterface.ORIENTATION_ROTATE_180");
                    bitmap = rotateImage(mBitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    Log.e(TAG, "imageDebug, changeOrientation, ExifInterface.ORIENTATION_ROTATE_90");
                    bitmap = rotateImage(mBitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotateImage(mBitmap, 270);
                    break;
                default:
                    Log.e(TAG, "imageDebug,changeOrientation, Default");
                    bitmap = rotateImage(mBitmap, 0);
                    break;
            }
        } catch (Exception e) {
            // Any failure, including rotating a null bitmap, is only printed and leaves the result
            // null.
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Rotates the whole bitmap by the given degrees into a new bitmap sized to the rotated bounds.
     * For example, a 4000×3000 source rotated 90° becomes 3000×4000, and filtering smooths the
     * resampled pixels.
     */
    public Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Safe to call repeatedly or when the dialog was never shown, because both the null check and
     * the showing check guard the dismiss.
     */
    public void finishProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
