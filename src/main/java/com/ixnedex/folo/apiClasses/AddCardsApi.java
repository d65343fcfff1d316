/*
 * Creates a new card on the server, then stores the server's copy of the card locally and
 * schedules a notification alarm for it. callAddCards builds the request, converting image file
 * paths to Base64 where needed, and enqueues it through Retrofit. On success it inserts the
 * returned fields with a computed sort time, hands the card to invokeAlarmFunctionality, which
 * picks a date-time string by category and passes it to setAlarm, and then asks the hosting edit
 * activity to close. When there is no network, no body, a non-zero result code or a transport
 * failure, the hosting edit activity is sent notifyError and a toast is shown instead. The
 * constructor's context serves as resource source, toast host, database context, alarm-service
 * source and activity callback target, so the callbacks fire only when it is one of the four edit
 * activities.
 */
package com.ixnedex.folo.apiClasses;

import android.app.Activity;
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
import com.ixnedex.folo.activities.EditBirthdayCardActivity;
import com.ixnedex.folo.activities.EditCountdownCardsActivity;
import com.ixnedex.folo.activities.EditNotesCardsActivity;
import com.ixnedex.folo.activities.EditTimeTableCardsActivity;
import com.ixnedex.folo.apiClients.ApiClient;
import com.ixnedex.folo.apiRequestData.AddCardsRequestData;
import com.ixnedex.folo.apiResponseClasses.AddCardsResponsePOJO;
import com.ixnedex.folo.apiResponseClasses.GetCardsResultData;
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

public class AddCardsApi {

    /**
     * Log tag shared by every FoloLog and Log call in this class.
     */
    private static final String TAG = AddCardsApi.class.getSimpleName();

    /**
     * Assigned on each callAddCards call rather than in the constructor.
     */
    private ApiInterface apiInterface;

    /**
     * Built once in the constructor and reused: shown before a request is enqueued and dismissed
     * first thing in both callbacks.
     */
    private ProgressDialog progressDialog;
    private Preference preference;
    private NetworkCheck networkCheck;
    private Context context;

    /**
     * Keys under which setAlarm puts the notification title and text on the alarm intent; they are
     * fields but never reassigned.
     */
    private String title = "title";
    private String text = "text";

    /**
     * Extra key for the category code on the alarm intent.
     */
    private String category_code = "category_code";

    /**
     * Extra keys for the card id and the "yyyy-MM-dd HH:mm" alarm time string on the alarm intent.
     */
    private String sendingCardId = "cardId";
    private String sendingAlarmTime = "alarmTime";

    /**
     * Used by setAlarm for the don't-forget status lookup and for alarm rows; the success callback
     * builds its own DbHelper for the card insert.
     */
    private DbHelper dbHelper;

    /**
     * The system alarm service, fetched once from the context.
     */
    private AlarmManager alarmManager;
    /**
     * Overwritten by every setAlarm call, so it only holds the most recently registered
     * PendingIntent.
     */
    private PendingIntent broadcast;

    /**
     * Extra key for the caller-supplied background colour on the alarm intent.
     */
    private String sendBackgroundColor = "backgroundColor";

    private static final int REQ_CD = 100;
    /**
     * Extra key under which the PendingIntent request code is also sent inside the intent.
     */
    private String SEND_REQUEST_CODE = "request_code";

    /**
     * Every collaborator is built from the given context here, and the context is kept for the
     * object's whole life, including the asynchronous callbacks.
     */
    public AddCardsApi(Context context) {
        this.context = context;
        preference = new Preference(context);
        progressDialog = new ProgressDialog(context, R.style.progress_dialog_theme);
        networkCheck = new NetworkCheck(context);
        dbHelper = new DbHelper(context);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * imageUrl and bgImage are local file paths, not URLs; every other argument goes into the
     * request as given. imageUrl, bgImage and categoryCode must not be null because isEmpty and
     * equalsIgnoreCase are called on them. backgroundColor is final because the callback forwards
     * it to the alarm; categoryCode is shadowed inside the callback by the server's value.
     */
    public void callAddCards(String cardTitle, String categoryId, String text, String imageUrl,
                             String scheduleDate, String scheduleTime, String subTitle, String startTime,
                             String endTime, String videoUrl, String repeat, final String categoryCode, String iconId, String repeatDayId,
                             String expiryDate, final String backgroundColor, String alarm, String bgImage, boolean celebrityCard) {

        // When offline nothing is sent and no dialog is shown; control goes straight to the error
        // branch at the end.
        if (networkCheck.isConnectedToInternet()) {
            FoloLog.d(TAG, "dontForgetDebug, before scheduleDate : " + scheduleDate);
            FoloLog.d(TAG, "dontForgetDebug, before expiryDate : " + expiryDate);

            progressDialog.setMessage(" מוסיף כרטיס ....");
            // Not cancelable, so the user cannot dismiss the dialog before a callback closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Stays empty unless there is a path and the card is a birthday card, so other
            // categories never upload imageUrl.
            String base64String = "";

            if (!imageUrl.isEmpty() && categoryCode.equalsIgnoreCase(context.getString(R.string.birthday_category_code))) {
                base64String = convertImageFileToBase64String(imageUrl);
            }

            // A background image is encoded for any category whenever a path is given; an empty
            // path or an undecodable file both send an empty string.
            String base64CardBgImage = "";
            if (!bgImage.isEmpty()) {
                base64CardBgImage = convertImageFileToBase64String(bgImage);
            }
            FoloLog.d(TAG, "bgImageDebug, callAddCards(), base64CardBgImage : " + base64CardBgImage);

            apiInterface = ApiClient.getClient().create(ApiInterface.class);

            AddCardsRequestData addCardsRequestData = new AddCardsRequestData();
            addCardsRequestData.requestId = context.getString(R.string.add_cards_request_id);
            // The session token is read from preferences under the key "loginToken".
            addCardsRequestData.token = Preference.getString("loginToken", context);
            // Concatenating with an empty string turns a null title or text into the
            // four-character text "null" rather than sending null.
            addCardsRequestData.cardTitle = "" + cardTitle;
            addCardsRequestData.categoryId = categoryId;
            addCardsRequestData.text = "" + text;
            addCardsRequestData.imageUrl = base64String;
            addCardsRequestData.scheduleDate = scheduleDate;
            addCardsRequestData.scheduleTime = scheduleTime;
            addCardsRequestData.subTitle = subTitle;
            addCardsRequestData.startTime = startTime;
            addCardsRequestData.endTime = endTime;
            addCardsRequestData.videoUrl = videoUrl;
            addCardsRequestData.repeat = repeat;
            addCardsRequestData.categoryCode = categoryCode;
            addCardsRequestData.cardIcon = iconId;
            addCardsRequestData.repeatDayId = repeatDayId;
            addCardsRequestData.expiryDate = expiryDate;
            addCardsRequestData.alarm = alarm;
            addCardsRequestData.bgImage = base64CardBgImage;
            addCardsRequestData.celebrityCard = celebrityCard;

            // enqueue returns at once; Retrofit on Android delivers onResponse or onFailure on the
            // main thread, which the toasts and activity calls below rely on.
            Call<AddCardsResponsePOJO> call = apiInterface.getAddCards(addCardsRequestData);
            call.enqueue(new Callback<AddCardsResponsePOJO>() {
                @Override
                public void onResponse(Call<AddCardsResponsePOJO> call, Response<AddCardsResponsePOJO> response) {
                    // body() is null for a non-2xx HTTP status or an empty body, which the else
                    // branch below handles.
                    AddCardsResponsePOJO mResponse = response.body();
                    // Dismissed before any branching so every outcome closes the dialog.
                    dismissProgressDialog();
                    if (mResponse != null) {
                        int resultCode = mResponse.getResultCode();
                        // A result code of 0 is the only case treated as success; any other value
                        // goes to the error branch.
                        if (resultCode == 0) {

                            Toast.makeText(context, "" + mResponse.getResultMessage(), Toast.LENGTH_SHORT).show();
                            // Card fields below come from the server's copy and shadow the
                            // method's own parameters of the same names.
                            GetCardsResultData cardResultData = mResponse.getResultData();
                            DbHelper dbHelper = new DbHelper(context);

                            String id = cardResultData.getId();
                            String categoryId = cardResultData.getCategoryId();
                            String categoryCode = cardResultData.getCategoryCode();
                            String cardTitle = cardResultData.getCardTitle();
                            String text = cardResultData.getText();
                            String imageUrl = cardResultData.getImageUrl();
                            String videoUrl = cardResultData.getVideoUrl();
                            String scheduleTime = cardResultData.getScheduleTime();
                            String scheduleDate = cardResultData.getScheduleDate();
                            String subTitle = cardResultData.getSubTitle();
                            String startTime = cardResultData.getStartTime();
                            String endTime = cardResultData.getEndTime();
                            String updatedAt = cardResultData.getUpdatedAt();
                            String createdAt = cardResultData.getCreatedAt();
                            String repeat = cardResultData.getRepeat();
                            String cardIcon = cardResultData.getCardIcon();
                            String expiryDate = cardResultData.getExpiryDate();
                            String repeatDayId = cardResultData.getRepeatedDayId();
                            String alarm = cardResultData.getAlarm();
                            String bgImage = cardResultData.getBgImage();
                            boolean isCelebrityCard = cardResultData.isCelebrityCard();

                            DateHelper dateHelper = new DateHelper();

                            FoloLog.d(TAG, "dontForgetDebug, api response scheduleDate : " + scheduleDate);
                            FoloLog.d(TAG, "dontForgetDebug, api response  expiryDate : " + expiryDate);


                            // Sort key stored with the card; it stays 0 for categories not listed
                            // below and when the date or time is empty.
                            long startTimeInMillis = 0;
                            if (categoryCode.equalsIgnoreCase(context.getString(R.string.timetable_category_code)) ||
                                    categoryCode.equalsIgnoreCase(context.getString(R.string.classes_category_code))) {

                                // Timetable and classes cards sort by schedule date plus start
                                // time, parsed by DateHelper.
                                String date = scheduleDate + " " + startTime;
                                Date mDate = DateHelper.getTimeTableDateObjectForSort(date);
                                startTimeInMillis = mDate.getTime();

                                Log.w(TAG, "sortingDebug,              date : " + date);
                                Log.w(TAG, "sortingDebug, startTimeInMillis : " + startTimeInMillis);


                            } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.worth_seeing_category_code)) ||
                                    categoryCode.equalsIgnoreCase(context.getString(R.string.countdown_category_code)) ||
                                    categoryCode.equalsIgnoreCase(context.getString(R.string.dont_forget_category_code))) {

                                // Worth-seeing, countdown and don't-forget cards sort by schedule
                                // date plus schedule time instead.
                                String date = scheduleDate + " " + scheduleTime;

                                // Parsing is skipped when either part is empty, leaving the key at
                                // 0 instead of parsing a bare date or time.
                                if (!scheduleDate.isEmpty() && !scheduleTime.isEmpty()) {
                                    Date mDate = DateHelper.getTimeTableDateObjectForSort(date);
                                    startTimeInMillis = mDate.getTime();
                                }
                            }

                            // scheduleDate fills two columns, a day name is derived from it, and
                            // the last argument is an empty string.
                            dbHelper.insertIntoGetCardsTable(id, categoryId, categoryCode, cardTitle, text, imageUrl, videoUrl,
                                    scheduleTime, scheduleDate, subTitle, startTime, endTime, updatedAt, createdAt, repeat,
                                    repeatDayId, scheduleDate, dateHelper.getDayNameWithDateStr(scheduleDate), cardIcon, expiryDate,
                                    alarm, bgImage, startTimeInMillis, isCelebrityCard, "");

                            // Runs after the insert, so the card is already in the database when
                            // setAlarm queries dbHelper by this id. backgroundColor is the
                            // caller's argument; the server does not return one.
                            invokeAlarmFunctionality(categoryCode, scheduleDate, scheduleTime, startTime, endTime,
                                    expiryDate, id, categoryId, cardTitle, backgroundColor, cardIcon);


                            // Closes whichever of the four edit activities launched the request;
                            // any other context is left as it is.
                            if (context instanceof EditNotesCardsActivity) {
                                EditNotesCardsActivity editNotesCardsActivity = (EditNotesCardsActivity) context;
                                editNotesCardsActivity.removeActivity();
                            } else if (context instanceof EditTimeTableCardsActivity) {
                                EditTimeTableCardsActivity editTimeTableCardsActivity = (EditTimeTableCardsActivity) context;
                                editTimeTableCardsActivity.removeActivity();
                            } else if (context instanceof EditCountdownCardsActivity) {
                                EditCountdownCardsActivity editCountdownCardsActivity = (EditCountdownCardsActivity) context;
                                editCountdownCardsActivity.removeActivity();
                            } else if (context instanceof EditBirthdayCardActivity) {
                                EditBirthdayCardActivity editBirthdayCardActivity = (EditBirthdayCardActivity) context;
                                editBirthdayCardActivity.removeActivity();
                            }

                        } else {

                            // A non-zero result code: the activity is notified and the server's
                            // own message is shown.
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
                            }

                            Toast.makeText(context, "" + mResponse.getResultMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // No body: the activity is notified and a generic error string is shown.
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
                        }

                        FoloConstant.showToast(context, context.getString(R.string.somethingWentWrong));
                    }
                }

                @Override
                public void onFailure(Call<AddCardsResponsePOJO> call, Throwable t) {
                    // Transport failure: a timeout gets its own message, any other throwable the
                    // generic one, then the activity is notified.
                    dismissProgressDialog();
                    if (t instanceof SocketTimeoutException) {
                        FoloConstant.showToast(context, context.getString(R.string.timeOut));
                    } else {
                        FoloConstant.showToast(context, context.getString(R.string.somethingWentWrong));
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
                    }
                }
            });
        } else {
            // Offline branch: the activity is notified and asked to show the connect-to-internet
            // message.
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
            }

            FoloConstant.showToast(context, context.getString(R.string.connect_to_internet));
        }
    }

    /**
     * Both branches dismiss the dialog; the try/catch keeps a dismiss that throws, for example
     * when the dialog's window is already gone, from crashing the callback.
     */
    private void dismissProgressDialog() {
        try {
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Decodes the image file into a bitmap, fixes its orientation,
     * compresses it as JPEG and returns it as a Base64 string.
     */
    private String convertImageFileToBase64String(String mFilePath) {
        // Default options decode the image at full size; decodeFile returns null for a file it
        // cannot read or decode.
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();

        Bitmap mBitmap = BitmapFactory.decodeFile(mFilePath, bmOptions);
        FoloLog.d(TAG, "imageDebug, mBitmap : " + mBitmap);
        // A null bitmap makes rotateImage throw inside changeOrientation, which catches it and
        // returns null, so the method returns an empty string.
        mBitmap = changeOrientation(mFilePath, mBitmap);

        String imgString;
        if (mBitmap != null) {
            FoloLog.d(TAG, "imageDebug, convertIntoBase64, bitmap is NOT Null");
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Re-encodes as JPEG at quality 70, whatever the source format, then Base64-encodes
            // with NO_WRAP so the string has no line breaks.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
            byte[] byteFormat = stream.toByteArray();
            // get the base 64 string
            imgString = Base64.encodeToString(byteFormat, Base64.NO_WRAP);
            FoloLog.d(TAG, "imageDebug, convertIntoBase64, imgString : " + imgString);
        } else {
            FoloLog.d(TAG, "imageDebug, convertIntoBase64, bitmap is Null");
            // An empty string matches what callAddCards sends when no image was chosen.
            imgString = "";
        }
        return imgString;
    }

    /**
     * Only EXIF rotations of 90, 180 and 270 are applied. Every other orientation value, and a missing
     * tag, falls to the 0-degree case, which still returns a new bitmap. Returns null if reading
     * EXIF or rotating throws.
     */
    public Bitmap changeOrientation(String path, Bitmap mBitmap) {
        Log.e(TAG, "imageDebug, Orientation, path is : " + path);
        Bitmap bm = null;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.e(TAG, "imageDebug, Orientation, Value is : " + orientation);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    Log.e(TAG, "imageDebug, changeOrientation, ExifInterface.ORIENTATION_ROTATE_90");
                    bm = rotateImage(mBitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    Log.e(TAG, "imageDebug, changeOrientation, ExifInterface.ORIENTATION_ROTATE_180");
                    bm = rotateImage(mBitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bm = rotateImage(mBitmap, 270);
                    break;
                default:
                    Log.e(TAG, "imageDebug,changeOrientation, Default");
                    bm = rotateImage(mBitmap, 0);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * The source must not be null. createBitmap with filtering on returns a rotated copy; for 90
     * or 270 degrees width and height swap, so a 4000 by 3000 bitmap comes back 3000 by 4000.
     */
    public Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Builds a "yyyy-MM-dd HH:mm" string per category for setAlarm to parse. Any category code not
     * matched here, worth-seeing included, gets no alarm. Only the timetable and classes branch
     * forwards cardIcon; the others pass an empty string.
     */
    private void invokeAlarmFunctionality(String categoryCode, String scheduleDate, String scheduleTime,
                                          String startTime, String endtime, String expiryDate, String cardId, String categoryId, String cardTitle,
                                          String backgroundColor, String cardIcon) {
        if (categoryCode.equalsIgnoreCase(context.getString(R.string.timetable_category_code)) ||
                categoryCode.equalsIgnoreCase(context.getString(R.string.classes_category_code))) {

            FoloLog.d(TAG, "alarmDebug, scheduleDate : " + scheduleDate);
            FoloLog.d(TAG, "alarmDebug, scheduleTime : " + scheduleTime);
            FoloLog.d(TAG, "alarmDebug, startTime : " + startTime);
            FoloLog.d(TAG, "alarmDebug, endTime : " + endtime);
            FoloLog.d(TAG, "alarmDebug, expiryDate : " + expiryDate);

            // Timetable and classes alarms are keyed to the class start time; setAlarm subtracts
            // the lead time.
            String alarmTime = scheduleDate + " " + startTime;
            setAlarm(categoryCode, alarmTime, cardId, categoryId, cardTitle, backgroundColor, cardIcon);
        } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.birthday_category_code))) {

            FoloLog.d(TAG, "alarmDebug, scheduleDate : " + scheduleDate);
            FoloLog.d(TAG, "alarmDebug, scheduleTime : " + scheduleTime);
            FoloLog.d(TAG, "alarmDebug, startTime : " + startTime);
            FoloLog.d(TAG, "alarmDebug, endTime : " + endtime);
            FoloLog.d(TAG, "alarmDebug, expiryDate : " + expiryDate);


            // Birthday alarms use 07:30 on the coming birthday and pass an empty icon. scheduleDate
            // is the birth date, so its day and month are taken in this year, or next year once
            // passed. The card's own times are not used.
            String alarmTime = DateHelper.getComingBirthday(scheduleDate) + " 07:30";
            setAlarm(categoryCode, alarmTime, cardId, categoryId, cardTitle, backgroundColor, "");
        } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.countdown_category_code))) {

            FoloLog.d(TAG, "alarmDebug, scheduleDate : " + scheduleDate);
            FoloLog.d(TAG, "alarmDebug, scheduleTime : " + scheduleTime);
            FoloLog.d(TAG, "alarmDebug, startTime : " + startTime);
            FoloLog.d(TAG, "alarmDebug, endTime : " + endtime);
            FoloLog.d(TAG, "alarmDebug, expiryDate : " + expiryDate);

            // Countdown alarms fall on the expiry date, not the schedule date: with scheduleTime
            // "18:00" the string is expiryDate + " 18:00", and with no time it falls back to
            // 07:30. scheduleTime must not be null here.
            String alarmTime;
            if (!scheduleTime.isEmpty()) {
                alarmTime = expiryDate + " " + scheduleTime;
            } else {
                alarmTime = expiryDate + " 07:30";
            }

            setAlarm(categoryCode, alarmTime, cardId, categoryId, cardTitle, backgroundColor, "");
        } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.dont_forget_category_code))) {
            FoloLog.d(TAG, "alarmDebug, scheduleDate : " + scheduleDate);
            FoloLog.d(TAG, "alarmDebug, scheduleTime : " + scheduleTime);
            FoloLog.d(TAG, "alarmDebug, startTime : " + startTime);
            FoloLog.d(TAG, "alarmDebug, endTime : " + endtime);
            FoloLog.d(TAG, "alarmDebug, expiryDate : " + expiryDate);

            String alarmTime;
            // Don't-forget cards accept a null time as well as an empty one and default to 09:05
            // on the schedule date.
            if (scheduleTime != null && !scheduleTime.isEmpty()) {
                alarmTime = scheduleDate + " " + scheduleTime;
            } else {
                alarmTime = scheduleDate + " 09:05";
            }
            setAlarm(categoryCode, alarmTime, cardId, categoryId, cardTitle, backgroundColor, "");
        }
    }

    /**
     * Parses alarmTime, skips it if the trigger is already past, otherwise records an alarm row
     * and registers an exact wake-up broadcast to AlarmReceiver. Any parse or scheduling exception
     * is caught and printed, leaving no alarm. Don't-forget alarms fire at the exact time; every
     * other category fires early by a lead time.
     */
    private void setAlarm(String categoryCode, String alarmTime, String cardId, String categoryId
            , String cardTitle, String backgroundColor, String cardIcon) {

        String alarmTitle = "";
        String alarmText = "";

        long currentTimeInMillis = System.currentTimeMillis();

        if (categoryCode.equalsIgnoreCase(context.getString(R.string.dont_forget_category_code))) {
            FoloLog.d(TAG, "cardNotificationDebug, setAlarm, cardId : " + cardId);

            // Only a status of "1" schedules; any other value is logged and nothing is set. The
            // status must not be null for the comparison.
            String dnfCardStatus = dbHelper.getDontForgetCardAlarmStatus(cardId);
            FoloLog.d(TAG, "cardNotificationDebug, setAlarm, dnfCardStatus : " + dnfCardStatus);

            if (dnfCardStatus.equalsIgnoreCase("1")) {
                FoloLog.d(TAG, "cardNotificationDebug, dnf, Card Alarm Status Active : " + dnfCardStatus);

                String pattern = "yyyy-MM-dd HH:mm";
                // The pattern uses 24-hour HH, and the default time zone applies, so the trigger
                // follows the device clock.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);

                try {
                    Date eventTime = simpleDateFormat.parse(alarmTime);
                    long triggerTimeInMillis = eventTime.getTime();

                    Log.d(TAG, "cardNotificationDebug, timeDifference : " + triggerTimeInMillis);

                    // Past times are dropped silently with only a log line; no row is written and
                    // no alarm is set.
                    if (currentTimeInMillis > triggerTimeInMillis) {
                        FoloLog.d(TAG, "cardNotificationDebug, timeDifference less then currentTimeInMillis");
                    } else {
                        Intent intent = new Intent("folo.action.DISPLAY_NOTIFICATION");
                        intent.setClass(context, AlarmReceiver.class);

                        alarmTitle = cardTitle;
                        // Every don't-forget alarm shares the same fixed text; only the title
                        // varies with the card.
                        alarmText = " לא לשכוח...";

                        intent.putExtra(title, alarmTitle);
                        intent.putExtra(text, alarmText);

                        intent.putExtra(sendBackgroundColor, backgroundColor);
                        intent.putExtra(category_code, categoryCode);
                        intent.putExtra(sendingCardId, cardId);
                        intent.putExtra(sendingAlarmTime, alarmTime);

                        intent.putExtra("categoryId", categoryId);

                        long currentTimeMillis = System.currentTimeMillis();
                        // The request code is the current time in milliseconds cast to int,
                        // keeping only the low 32 bits: 4294967301 ms casts to 5, and the result
                        // can be negative.
                        int UNIQUE_REQ_CODE = (int) currentTimeMillis;

                        intent.putExtra(SEND_REQUEST_CODE, UNIQUE_REQ_CODE);

                        FoloLog.d(TAG, "cardNotificationDebug, currentTimeMillis : " + currentTimeMillis);
                        FoloLog.d(TAG, "cardNotificationDebug, UNIQUE_REQ_CODE : " + UNIQUE_REQ_CODE);

                        // The row links the card id to the request code used for the PendingIntent
                        // and stores the title and text actually shown.
                        dbHelper.insertIntoAlarmTable(cardId, String.valueOf(UNIQUE_REQ_CODE), categoryCode, categoryId, alarmTime,
                                alarmTitle, alarmText);

                        // With FLAG_UPDATE_CURRENT an existing PendingIntent with the same request
                        // code keeps its identity but gets these extras; distinct codes give
                        // separate alarms.
                        broadcast = PendingIntent.getBroadcast(context, UNIQUE_REQ_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // RTC_WAKEUP with setExact fires at the wall-clock time and wakes the
                        // device if it is asleep.
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTimeInMillis, broadcast);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                FoloLog.d(TAG, "cardNotificationDebug, dnf, Card Alarm Status inactivie : " + dnfCardStatus);
        } else {
            // Every category except don't-forget is scheduled here without a status check.
            String pattern = "yyyy-MM-dd HH:mm";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);

            try {
                Date eventTime = simpleDateFormat.parse(alarmTime);
                long triggerTimeInMillis;
                // Classes fire 30 minutes early (1,800,000 ms) and the rest 5 minutes early
                // (300,000 ms): a class at 16:00 triggers at 15:30, a timetable entry at 16:00 at
                // 15:55.
                if (categoryCode.equalsIgnoreCase(context.getString(R.string.classes_category_code))) {
                    triggerTimeInMillis = (eventTime.getTime() - 30 * 60 * 1000);
                } else {
                    triggerTimeInMillis = (eventTime.getTime() - 5 * 60 * 1000);
                }

                Log.d(TAG, "alarmDebug, timeDifference : " + triggerTimeInMillis);

                // The lead time can move the trigger into the past: a timetable card starting in 3
                // minutes gets no alarm at all.
                if (currentTimeInMillis > triggerTimeInMillis) {
                    FoloLog.d(TAG, "alarmSplashDebug, timeDifference less then currentTimeInMillis");
                } else {

                    Intent intent = new Intent("folo.action.DISPLAY_NOTIFICATION");
                    intent.setClass(context, AlarmReceiver.class);

                    // Title and text are chosen per category; the classes and birthday titles add
                    // fixed text to the card title, while timetable and countdown use the card
                    // title alone.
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

                        alarmTitle = "היום יום הולדת ל !" + cardTitle;
                        alarmText = "לחצו כדי לשלוח ברכת מזל טוב ביומן האמיתי";

                        intent.putExtra(title, alarmTitle);
                        intent.putExtra(text, alarmText);
                    } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.countdown_category_code))) {

                        alarmTitle = cardTitle;
                        alarmText = "הגיע הזמן!";

                        intent.putExtra(title, alarmTitle);
                        intent.putExtra(text, alarmText);
                    }

                    // These extras are attached the same way for every category in this branch.
                    intent.putExtra(sendBackgroundColor, backgroundColor);
                    intent.putExtra(category_code, categoryCode);
                    intent.putExtra(sendingCardId, cardId);
                    intent.putExtra(sendingAlarmTime, alarmTime);

                    intent.putExtra("categoryId", categoryId);

                    long currentTimeMillis = System.currentTimeMillis();
                    // Same millisecond-derived request code as the don't-forget branch, with the
                    // same 32-bit truncation.
                    int UNIQUE_REQ_CODE = (int) currentTimeMillis;

                    intent.putExtra(SEND_REQUEST_CODE, UNIQUE_REQ_CODE);

                    FoloLog.d(TAG, "alarmInsertDebug, currentTimeMillis : " + currentTimeMillis);
                    FoloLog.d(TAG, "alarmInsertDebug, UNIQUE_REQ_CODE : " + UNIQUE_REQ_CODE);

                    FoloLog.w(TAG, "multipleAlarmDebug, addCard UNIQUE_REQ_CODE : " + UNIQUE_REQ_CODE);
                    FoloLog.w(TAG, "multipleAlarmDebug, addCard cardId : " + cardId);

                    // The row is written before the alarm is registered, so it exists even if the
                    // setExact call below throws.
                    dbHelper.insertIntoAlarmTable(cardId, String.valueOf(UNIQUE_REQ_CODE), categoryCode, categoryId,
                            alarmTime, alarmTitle, alarmText);

                    broadcast = PendingIntent.getBroadcast(context, UNIQUE_REQ_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // Registered as an exact wake-up alarm at the lead-adjusted trigger time.
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTimeInMillis, broadcast);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
