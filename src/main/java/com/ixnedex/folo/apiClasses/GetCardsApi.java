/*
 * Fetches the cards for a date range from the server, stores them in the local database and
 * schedules reminder alarms for them. callGetCardsApi first reads a stored sync time for each date
 * from DbHelper and sends the earliest one with the request. The asynchronous Retrofit callback
 * then does four things in turn: it writes the server's new timestamp for every date, deletes the
 * cards the server lists, inserts the returned cards, and passes each stored card with no alarm
 * through invokeSetAlarmFunctionality to setAlarm. setAlarm registers an exact AlarmManager
 * broadcast to AlarmReceiver. Each handled outcome, including no network, ends in a
 * DASHBOARD_ACTIVITY broadcast carrying a result message, and the categoryApiCalled preference
 * marks whether a request is in flight.
 */
package com.ixnedex.folo.apiClasses;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.ixnedex.folo.R;
import com.ixnedex.folo.apiClients.ApiClient;
import com.ixnedex.folo.apiRequestData.GetCardsRequestData;
import com.ixnedex.folo.apiResponseClasses.GetCardsApiResponsePOJO;
import com.ixnedex.folo.apiResponseClasses.GetCardsResultData;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.interfaces.ApiInterface;
import com.ixnedex.folo.utils.AlarmReceiver;
import com.ixnedex.folo.utils.DateHelper;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.NetworkCheck;
import com.ixnedex.folo.utils.Preference;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetCardsApi
{
    private final String TAG = GetCardsApi.class.getSimpleName();


    /**
     * Every system call here goes through this context: resources, preferences, database, alarm
     * service, broadcasts and Toasts. The response callback still uses it after callGetCardsApi
     * has returned.
     */
    private Context context;
    private NetworkCheck networkCheck;
    private ProgressDialog progressDialog;
    private Preference preference;
    private DbHelper dbHelper;


    /**
     * These three are recreated on each callGetCardsApi call. getCardsApiResponse holds the last
     * body received and is read only inside onResponse.
     */
    private ApiInterface apiInterface;
    private GetCardsApiResponsePOJO getCardsApiResponse;
    private GetCardsRequestData getCardsRequestData;
    private AlarmManager alarmManager;
    /**
     * Holds the PendingIntent of the most recently set alarm; each setAlarm call that schedules
     * one overwrites it.
     */
    private PendingIntent broadcast;
    /**
     * Static, so every instance shares it: the last value handed out by nextRequestCode, kept as a
     * full millisecond count so the next call can compare against it.
     */
    private static long lastRequestMillis;

    /**
     * Keys for the extras that setAlarm puts on the alarm intent; whatever reads that intent has
     * to use these same key strings.
     */
    private String title = "title";
    private String text = "text";
    private String category_code = "category_code";
    private String sendingCardId = "cardId";
    private String sendingAlarmTime = "alarmTime";
    private String sendBackgroundColor = "backgroundColor";
    private String SEND_REQUEST_CODE = "request_code";


    /**
     * Builds its helpers from the given context once. alarmManager comes from the system alarm
     * service and is used by setAlarm for every alarm this instance schedules.
     */
    public GetCardsApi(Context context)
    {
        this.context = context;
        networkCheck = new NetworkCheck(context);
        preference = new Preference(context);
        dbHelper = new DbHelper(context);
        progressDialog = new ProgressDialog(context, R.style.progress_dialog_theme);

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    }

    /**
     * Requests the cards for startDate through endDate, both inclusive, in the given category; the
     * dates are strings that DateHelper.convertStringIntoDates parses. The method returns at once,
     * and the response is handled later in the callback, so the dashboard learns the result only
     * through the broadcast.
     */
    public void callGetCardsApi(final String startDate, final String endDate, String category)
    {

        // Without a connection nothing is sent: the else branch clears the in-flight flag, shows a
        // Toast and broadcasts the connect-to-internet message.
        if (networkCheck.isConnectedToInternet() == true)
        {

            FoloLog.d(TAG, "0123 callGetCardsApi, called , startDate is : " + startDate + " , endDate is : " + endDate);
            Preference preference = new Preference(context);
            // Marks a request as in flight; the response, failure and no-network paths, and
            // sendBroadcastToDashboard, all set it back to false.
            preference.saveBoolean("categoryApiCalled", true);
            preference.saveString("cardApiStartDate", startDate);
            preference.saveString("cardApiEndDate", endDate);

            // convert startDate and endDate to Date
            // start from startDate , and find each Date's time stamp, and then find the minimum
            Date timeStamp = null;
            Date start_Date = DateHelper.convertStringIntoDates(startDate);
            Date end_Date = DateHelper.convertStringIntoDates(endDate);

            // Walks the dates one day at a time, end_Date included. Example: if three dates have
            // stored times T2, T1 and T3, timeStamp ends as T1, the earliest. If any date has no
            // stored time, the loop stops with timeStamp null.
            while(true)
            {
                if(start_Date.after(end_Date))
                {
                    break;
                }

                // Looks up the stored sync time for this date, keyed by the string
                // DateHelper.getCurrentDateString makes from it.
                Date date = dbHelper.getCardTimestampForDate(DateHelper.getCurrentDateString(start_Date));

                FoloLog.d(TAG, "0123 callGetCardsApi, called , date is : " + date + " , timeStamp is : " + timeStamp);

                // A single date with no stored time forces timeStamp back to null, so the request
                // carries an empty timestamp even when other dates in the range have one.
                if(date == null)
                {
                    timeStamp = null;
                    break;
                }
                else if(timeStamp != null)
                {
                    if (date.before(timeStamp))
                    {
                        timeStamp = date;
                    }
                }
                else
                {
                    timeStamp = date;
                }

                // go to next date
                start_Date = DateHelper.getNextDate(start_Date);
            }

            // An empty string when there is no timestamp to send. Otherwise this is the
            // Date.toString() form, which is written in the device's default time zone.
            String timeStampStr = "";
            if(timeStamp != null)
            {
                timeStampStr ="" + timeStamp;
            }

            // Each call creates a new ApiInterface from the shared ApiClient Retrofit client.
            apiInterface = ApiClient.getClient().create(ApiInterface.class);

            getCardsRequestData = new GetCardsRequestData();
            getCardsRequestData.requestId = context.getString(R.string.request_id_get_cards);
            // The server gets whatever is stored in preferences under loginToken, read through the
            // static helper.
            getCardsRequestData.token = Preference.getString("loginToken", context);
            getCardsRequestData.startDate = startDate;
            getCardsRequestData.endDate = endDate;
            getCardsRequestData.category = category;
            getCardsRequestData.timeStamp = timeStampStr;

            Call<GetCardsApiResponsePOJO> call = apiInterface.getCardsData(getCardsRequestData);

            // enqueue sends the request off the calling thread. Retrofit on Android delivers
            // onResponse and onFailure on the main thread, and the Toasts and database work inside
            // them run there.
            call.enqueue(new Callback<GetCardsApiResponsePOJO>()
            {
                @Override
                public void onResponse(Call<GetCardsApiResponsePOJO> call, Response<GetCardsApiResponsePOJO> response)
                {
                    Preference preference = new Preference(context);
                    // The request is finished either way, so the in-flight flag is cleared before
                    // the body is even checked.
                    preference.saveBoolean("categoryApiCalled", false);

                    // body() is null when the HTTP status is not successful or the body could not
                    // be converted; that case takes the somethingWentWrong branch below.
                    getCardsApiResponse = response.body();
                    if (getCardsApiResponse != null)
                    {
                        // Result code 0 is the only one treated as success. Any other code shows
                        // the server's result message and broadcasts cardError.
                        if (getCardsApiResponse.getResultCode() == 0)
                        {
                            // The new sync time from the server, stored exactly as given for each
                            // date of the requested range.
                            String timeStamp = getCardsApiResponse.getTimeStamp();

                            // update timestamp for all the dates
                            Date start_Date = DateHelper.convertStringIntoDates(startDate);
                            Date end_Date = DateHelper.convertStringIntoDates(endDate);

                            while (true)
                            {
                                if (start_Date.after(end_Date))
                                {
                                    break;
                                }

                                // Every date in the range gets the same server timestamp, so a
                                // later call over this same range finds a stored time for each
                                // date.
                                dbHelper.insertInToCardTimestampTable(DateHelper.getCurrentDateString(start_Date), timeStamp);
                                // go to next date
                                start_Date = DateHelper.getNextDate(start_Date);
                            }

                            // delete those cards which are mentioned in deletedCards List.
                            List<String> deletedCardsList = getCardsApiResponse.getDeletedCards();
                            FoloLog.e(TAG, "deletedCardsList size is : " + deletedCardsList.size());
                            // Deletions run before inserts, so a card id that appears in both
                            // lists is removed and then stored again from the result data, as long
                            // as it has a schedule date.
                            for(int j=0;j< deletedCardsList.size();j++)
                            {
                                FoloLog.d(TAG, "bdayLogoutDebug, deletedCardsList("+j+") : " + deletedCardsList.get(j));
                                dbHelper.deleteCard(deletedCardsList.get(j));
                            }

                            List<GetCardsResultData> listCardsResultData = getCardsApiResponse.getResultData();

                            // if no cards come back, the stored cards stay as they are: deletions
                            // come in deletedCards
                            if(listCardsResultData != null && listCardsResultData.size() > 0)
                            {
                                // Each returned card is read field by field and given defaults and
                                // a sorting value. It is then stored and, if it has no alarm yet,
                                // given one.
                                for (int i = 0; i < listCardsResultData.size(); i++)
                                {
                                    String id = listCardsResultData.get(i).getId();
                                    String categoryId = listCardsResultData.get(i).getCategoryId();
                                    String categoryCode = listCardsResultData.get(i).getCategoryCode();
                                    String cardTitle = listCardsResultData.get(i).getCardTitle();
                                    String text = listCardsResultData.get(i).getText();
                                    String imageUrl = listCardsResultData.get(i).getImageUrl();
                                    String videoUrl = listCardsResultData.get(i).getVideoUrl();
                                    String scheduleTime = listCardsResultData.get(i).getScheduleTime();
                                    String scheduleDate = listCardsResultData.get(i).getScheduleDate();
                                    String subTitle = listCardsResultData.get(i).getSubTitle();
                                    String startTime = listCardsResultData.get(i).getStartTime();
                                    String endTime = listCardsResultData.get(i).getEndTime();
                                    String updatedAt = listCardsResultData.get(i).getUpdatedAt();
                                    String createdAt = listCardsResultData.get(i).getCreatedAt();
                                    String repeat = listCardsResultData.get(i).getRepeat();
                                    String cardIcon = listCardsResultData.get(i).getCardIcon();
                                    String repeatDayId = listCardsResultData.get(i).getRepeatedDayId();
                                    String expiryDate = listCardsResultData.get(i).getExpiryDate();
                                    String alarm = listCardsResultData.get(i).getAlarm();
                                    String bgImage = listCardsResultData.get(i).getBgImage();
                                    boolean isCelebrityCard = listCardsResultData.get(i).isCelebrityCard();
                                    String seriesId = listCardsResultData.get(i).getSeriesId();

                                    // A missing repeat day id defaults to 1 and a missing expiry
                                    // date to an empty string before the card is stored.
                                    if (repeatDayId == null)
                                    {
                                        repeatDayId = "1";
                                    }

                                    if (expiryDate == null)
                                    {
                                        expiryDate = "";
                                    }

                                    DateHelper dateHelper = new DateHelper();
                                    // sortingVal is an event time in epoch milliseconds. Timetable
                                    // and class cards use scheduleDate plus startTime;
                                    // worth-seeing, countdown and don't-forget cards use
                                    // scheduleDate plus scheduleTime. Every other category keeps
                                    // 0, as does any time that yields no Date.
                                    long sortingVal = 0;
                                    if (categoryCode.equalsIgnoreCase(context.getString(R.string.timetable_category_code)) || categoryCode.equalsIgnoreCase(context.getString(R.string.classes_category_code)))
                                    {
                                        Date mDate = dateHelper.getTimeTableDateObjectForSort(scheduleDate + " " + startTime);
                                        if (mDate != null)
                                        {
                                            sortingVal = mDate.getTime();
                                        }
                                    }
                                    else if (categoryCode.equalsIgnoreCase(context.getString(R.string.worth_seeing_category_code)) || categoryCode.equalsIgnoreCase(context.getString(R.string.countdown_category_code)) || categoryCode.equalsIgnoreCase(context.getString(R.string.dont_forget_category_code)))
                                    {
                                        String date = scheduleDate + " " + scheduleTime;

                                        // A missing or empty date or time leaves the sorting value
                                        // at 0, rather than parsing a string that contains null or
                                        // blanks.
                                        if (scheduleDate == null || scheduleTime == null || scheduleDate.isEmpty() || scheduleTime.isEmpty())
                                        {
                                            sortingVal = 0;
                                        }
                                        else
                                        {
                                            Date mDate = dateHelper.getTimeTableDateObjectForSort(date);
                                            if (mDate != null)
                                            {
                                                sortingVal = mDate.getTime();
                                            }
                                        }

                                    }

                                    // Cards without a schedule date are skipped entirely: they are
                                    // not stored and get no alarm, even though their sortingVal
                                    // was already computed.
                                    if (scheduleDate == null)
                                    {
                                        continue;
                                    }
                                    else if (scheduleDate.isEmpty())
                                    {
                                        continue;
                                    }
                                    else
                                    {
                                        // A missing series id is stored as an empty string.
                                        if(seriesId == null)
                                        {
                                            seriesId = "";
                                        }

                                        FoloLog.d(TAG, "seriesDebug, categoryCode : " + categoryCode);
                                        FoloLog.d(TAG, "seriesDebug,     seriesId : " + seriesId);

                                        // The card is stored before the alarm check, so it is
                                        // saved even when its alarm already exists or cannot be
                                        // set.
                                        dbHelper.insertIntoGetCardsTable(id, categoryId, categoryCode, cardTitle, text, imageUrl, videoUrl, scheduleTime, scheduleDate, subTitle, startTime, endTime, updatedAt, createdAt, repeat, repeatDayId, scheduleDate, DateHelper.getDayNameWithDateStr(scheduleDate), cardIcon, expiryDate, alarm, bgImage, sortingVal, isCelebrityCard, seriesId);
                                        boolean isAlarmAlreadyPresent = dbHelper.isAlarmAlreadyPresentForCard(id);

                                        FoloLog.d(TAG, "alarmSplashDebug, storingAlarmSplash, isAlarmAlreadyPresent : " + isAlarmAlreadyPresent);
                                        FoloLog.d(TAG, "alarmSplashDebug, storingAlarmSplash, id : " + id);

                                        // An alarm is attempted only when DbHelper reports none
                                        // for this card id. Existing alarms are left as they are,
                                        // even if the card's time has changed.
                                        if (isAlarmAlreadyPresent == false)
                                        {
                                            invokeSetAlarmFunctionality(categoryCode, scheduleDate, scheduleTime, startTime, endTime, expiryDate, id, categoryId, cardTitle, cardIcon);
                                        }
                                        else
                                        {
                                            FoloLog.d(TAG, "alarmSplashDebug, alarm Already present : " + id);

                                        }
                                    }
                                }
                            }
                            // Sent once after all cards are processed, even if some were skipped
                            // or got no alarm.
                            sendBroadcastToDashboard(context.getString(R.string.cardSuccess));
                        }
                        else
                        {
                            // Adding the result message to an empty string turns a null message
                            // into the text null instead of throwing.
                            Toast.makeText(context, ""+getCardsApiResponse.getResultMessage(), Toast.LENGTH_SHORT).show();

                            sendBroadcastToDashboard(context.getString(R.string.cardError));
                        }
                    }
                    else
                    {
                        // No usable body: a generic message, and the same cardError broadcast as a
                        // non-zero result code.
                        FoloConstant.showToast(context, context.getString(R.string.somethingWentWrong));
                        sendBroadcastToDashboard(context.getString(R.string.cardError));
                    }
                }

                @Override
                public void onFailure(Call<GetCardsApiResponsePOJO> call, Throwable t)
                {
                    Preference preference = new Preference(context);
                    preference.saveBoolean("categoryApiCalled", false);

                    // A timeout gets its own message and any other failure gets the generic one.
                    // Both end in a cardFailure broadcast, which is distinct from the cardError
                    // sent when a response arrives but is unusable.
                    if (t instanceof SocketTimeoutException)
                    {
                        FoloConstant.showToast(context, context.getString(R.string.timeOut));
                    }
                    else
                    {
                        FoloConstant.showToast(context, context.getString(R.string.somethingWentWrong));
                        FoloLog.w(TAG, "wentWrongDebug, getCards onFailure");
                    }
                    t.printStackTrace();
                    sendBroadcastToDashboard(context.getString(R.string.cardFailure));
                }
            });
        } else
        {
            Preference preference = new Preference(context);
            // Clears the flag set only on the connected path, so a stale true from an earlier run
            // does not survive a failed attempt.
            preference.saveBoolean("categoryApiCalled", false);

            Toast.makeText(context, context.getString(R.string.connect_to_internet), Toast.LENGTH_SHORT).show();
            sendBroadcastToDashboard(context.getString(R.string.connect_to_internet));
        }
    }

    /**
     * Reports the outcome through an implicit broadcast with action DASHBOARD_ACTIVITY and the
     * text under the extra "message". The text of one of the string resources passed in is all
     * that tells the outcomes apart. It also clears categoryApiCalled, so every path that reaches
     * here ends the in-flight state.
     */
    private void sendBroadcastToDashboard(String message)
    {
        Preference preference = new Preference(context);
        preference.saveBoolean("categoryApiCalled", false);


        FoloLog.e(TAG, "sendBroadcastToDashboard  sending brodcast......");
        Intent intent = new Intent();
        intent.setAction("DASHBOARD_ACTIVITY");
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }

    /**
     * Builds a card's alarm time from its fields, choosing which fields by category, and hands it
     * to setAlarm. setAlarm parses the result with the pattern yyyy-MM-dd HH:mm, so the parts
     * joined here have to fit that pattern or no alarm is set.
     */
    private void invokeSetAlarmFunctionality(String categoryCode, String scheduleDate, String scheduleTime, String startTime, String endTime, String expiryDate, String cardId, String categoryId, String cardTitle, String cardIcon)
    {
        // Six categories get alarms; any other code is only logged.
        if (categoryCode.equalsIgnoreCase(context.getString(R.string.timetable_category_code)) || categoryCode.equalsIgnoreCase(context.getString(R.string.classes_category_code)) || categoryCode.equalsIgnoreCase(context.getString(R.string.worth_seeing_category_code)) || categoryCode.equalsIgnoreCase(context.getString(R.string.birthday_category_code)) || categoryCode.equalsIgnoreCase(context.getString(R.string.countdown_category_code)) || categoryCode.equalsIgnoreCase(context.getString(R.string.dont_forget_category_code)))
        {
            if (categoryCode.equalsIgnoreCase(context.getString(R.string.timetable_category_code)) || categoryCode.equalsIgnoreCase(context.getString(R.string.classes_category_code)))
            {
                // Timetable and class alarms are based on startTime. setAlarm later moves classes
                // 30 minutes earlier and timetables 5 minutes earlier, so a start of 16:00 fires
                // at 15:30 for a class and at 15:55 for a timetable.
                String alarmTime = scheduleDate + " " + startTime;

                setAlarm(categoryCode, alarmTime, cardId, categoryId, cardTitle, cardIcon);
            }
            else if (categoryCode.equalsIgnoreCase(context.getString(R.string.worth_seeing_category_code)))
            {
                FoloLog.d(TAG, "alarmSplashDebug, worthSeeing, scheduleDate : " + scheduleDate);
                FoloLog.d(TAG, "alarmSplashDebug, worthSeeing, scheduleTime : " + scheduleTime);
                FoloLog.d(TAG, "alarmSplashDebug, worthSeeing, startTime : " + startTime);
                FoloLog.d(TAG, "alarmSplashDebug, worthSeeing, endTime : " + endTime);
                FoloLog.d(TAG, "alarmSplashDebug, worthSeeing, expiryDate : " + expiryDate);

                FoloLog.d(TAG, "fevAlarmStatusDebug, alarm active for cardiD : " + cardId + ", cardTitle : " + cardTitle);

                // Worth-seeing cards use scheduleTime and fire 5 minutes early in setAlarm. Only
                // timetable and class cards pass their icon; this and the later branches pass an
                // empty one.
                String alarmTime = scheduleDate + " " + scheduleTime;
                setAlarm(categoryCode, alarmTime, cardId, categoryId, cardTitle, "");
            }
            else if (categoryCode.equalsIgnoreCase(context.getString(R.string.birthday_category_code)))
            {
                // scheduleDate is the birth date: the reminder goes to the coming birthday
                String alarmTime = DateHelper.getComingBirthday(scheduleDate) + " " + "07:30";
                // With the fixed 07:30 time and setAlarm's 5-minute offset, the birthday alarm
                // fires at 07:25 on the day DateHelper.getComingBirthday returns.
                setAlarm(categoryCode, alarmTime, cardId, categoryId, cardTitle, "");
            }
            else if (categoryCode.equalsIgnoreCase(context.getString(R.string.countdown_category_code)))
            {
                FoloLog.d(TAG, "alarmDebug, scheduleDate : " + scheduleDate);
                FoloLog.d(TAG, "alarmDebug, scheduleTime : " + scheduleTime);
                FoloLog.d(TAG, "alarmDebug, startTime : " + startTime);
                FoloLog.d(TAG, "alarmDebug, endTime : " + endTime);
                FoloLog.d(TAG, "alarmDebug, expiryDate : " + expiryDate);

                // Countdown alarms use the expiry date, not the schedule date, together with
                // scheduleTime if set or 07:30 otherwise. After the 5-minute offset, a 07:30
                // default fires at 07:25.
                String alarmTime = "";
                if (scheduleTime != null && scheduleTime.isEmpty() == false)
                {
                    alarmTime = expiryDate + " " + scheduleTime;
                }
                else
                {
                    alarmTime = expiryDate + " " + "07:30";
                }

                setAlarm(categoryCode, alarmTime, cardId, categoryId, cardTitle, "");
            }
            else if (categoryCode.equalsIgnoreCase(context.getString(R.string.dont_forget_category_code)))
            {

                // Don't-forget alarms default to 09:05 when no time is given. setAlarm applies no
                // offset for this category, so the alarm fires at exactly 09:05.
                String alarmTime = "";
                if (scheduleTime != null && scheduleTime.isEmpty() == false)
                {
                    alarmTime = scheduleDate + " " + scheduleTime;
                }
                else
                {
                    alarmTime = scheduleDate + " " + "09:05";
                }

                setAlarm(categoryCode, alarmTime, cardId, categoryId, cardTitle, "");
            }

        }
        else
        {
            FoloLog.w(TAG, "alarmSplashDebug, No alarm For this category, code : " + categoryCode);
        }
    }

    /** The clock's millisecond, or one more than the last one handed out when the clock has not moved past it. */
    private static synchronized int nextRequestCode(long currentTimeMillis)
    {
        // Example: two calls in the same millisecond 1000 return 1000, then 1001. A third call
        // with the clock at 1001 returns 1002, because lastRequestMillis is already 1001. Since
        // the method is static and synchronized, every instance and thread draws from one
        // sequence.
        lastRequestMillis = Math.max(currentTimeMillis, lastRequestMillis + 1);
        return (int) lastRequestMillis;
    }

    /**
     * Parses alarmTime in the default time zone and computes the trigger time. If the trigger is
     * not in the past, it records the alarm under a fresh request code and registers an exact
     * wake-up alarm that broadcasts to AlarmReceiver. Don't-forget cards need an active status and
     * fire exactly at alarmTime; other categories fire early. Any exception is caught and printed,
     * and the card is left without an alarm.
     */
    private void setAlarm(String categoryCode, String alarmTime, String cardId, String categoryId, String cardTitle, String cardIcon)
    {
        String alarmTitle = "";
        String alarmText = "";
        // Read once before parsing; a trigger earlier than this instant counts as past and is
        // skipped.
        long currentTimeInMillis = System.currentTimeMillis();

        if (categoryCode.equalsIgnoreCase(context.getString(R.string.dont_forget_category_code)))
        {

            // if status of the cardId is 1, that is active, only then we perform alarm functionality
            FoloLog.d(TAG, "cardNotificationDebug, setAlarm, cardId : " + cardId);
            String dnfCardStatus = dbHelper.getDontForgetCardAlarmStatus(cardId);
            FoloLog.d(TAG, "cardNotificationDebug, setAlarm, dnfCardStatus : " + dnfCardStatus);

            // Only a stored status of 1 counts as active; any other value leaves the card without
            // an alarm.
            if (dnfCardStatus.equalsIgnoreCase("1"))
            {
                FoloLog.d(TAG, "cardNotificationDebug, dnf, Card Alarm Status Active : " + dnfCardStatus);

                // A new SimpleDateFormat for each call, parsing in the device's default time zone,
                // so the trigger follows local wall-clock time.
                String pattern = "yyyy-MM-dd HH:mm";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                long triggerTimeInMillis = 0;
                try
                {
                    Date eventTime = simpleDateFormat.parse(alarmTime);
                    triggerTimeInMillis = eventTime.getTime();
                    Log.d(TAG, "cardNotificationDebug, timeDifference : " + triggerTimeInMillis);
                    // A trigger in the past is only logged. A trigger equal to the current time
                    // still gets an alarm, because the test is strictly greater than.
                    if (currentTimeInMillis > triggerTimeInMillis)
                    {
                        FoloLog.d(TAG, "cardNotificationDebug, timeDifference less then currentTimeInMillis");
                    }
                    else
                    {
                        // Setting alarm
                        Intent intent = new Intent("folo.action.DISPLAY_NOTIFICATION");
                        // setClass makes the intent explicit to AlarmReceiver, and the custom
                        // action is kept on it as well.
                        intent.setClass(context, AlarmReceiver.class);

                        alarmTitle = cardTitle;
                        alarmText = " לא לשכוח...";

                        intent.putExtra(title, alarmTitle);
                        intent.putExtra(text, alarmText);
                        intent.putExtra(category_code, categoryCode);
                        intent.putExtra(sendingCardId, cardId);
                        intent.putExtra(sendingAlarmTime, alarmTime);
                        intent.putExtra("categoryId", categoryId);

                        long currentTimeMillis = System.currentTimeMillis();
                        // The millisecond clock is cut to its low 32 bits. For example
                        // 1,700,000,000,123 ms becomes -807,049,093, so codes can be negative.
                        // nextRequestCode keeps alarms set in one millisecond apart.
                        int UNIQUE_REQ_CODE = nextRequestCode(currentTimeMillis);
                        intent.putExtra(SEND_REQUEST_CODE, UNIQUE_REQ_CODE);
                        FoloLog.d(TAG, "cardNotificationDebug, currentTimeMillis : " + currentTimeMillis);
                        FoloLog.d(TAG, "cardNotificationDebug, UNIQUE_REQ_CODE : " + UNIQUE_REQ_CODE);

                        // The alarm is recorded before it is registered, with its request code as
                        // a string. That code identifies the PendingIntent, because getBroadcast
                        // matches on request code together with the intent.
                        dbHelper.insertIntoAlarmTable(cardId, String.valueOf(UNIQUE_REQ_CODE), categoryCode, categoryId, alarmTime, alarmTitle, alarmText);

                        // FLAG_UPDATE_CURRENT replaces the extras if a matching PendingIntent
                        // already exists. setExact with RTC_WAKEUP fires at that wall-clock time
                        // and wakes the device.
                        broadcast = PendingIntent.getBroadcast(context, UNIQUE_REQ_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTimeInMillis, broadcast);
                    }
                }
                catch (Exception e)
                {
                    // A parse failure lands here, before anything is recorded, so the card gets
                    // neither an alarm-table row nor an alarm.
                    e.printStackTrace();
                }
            }
            else
            {
                FoloLog.d(TAG, "cardNotificationDebug, dnf, Card Alarm Status inactivie : " + dnfCardStatus);
            }
        }
        else
        {
            String pattern = "yyyy-MM-dd HH:mm";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            try
            {
                // alarm fires 30 mins before a class, 5 mins before anything else
                Date eventTime = simpleDateFormat.parse(alarmTime);
                long triggerTimeInMillis = 0;
                // Example: an event at 10:00 triggers at 09:30 for a class and at 09:55 for any
                // other category. The offsets are 1,800,000 and 300,000 milliseconds.
                if (categoryCode.equalsIgnoreCase(context.getString(R.string.classes_category_code)))
                {

                    long thirtymins = 30 * 60 * 1000;
                    triggerTimeInMillis = eventTime.getTime() - thirtymins;
                }
                else
                {
                    long fivemins = 5 * 60 * 1000;
                    triggerTimeInMillis = eventTime.getTime() - fivemins;
                }

                Log.d(TAG, "alarmDebug, timeDifference : " + triggerTimeInMillis);
                // Same strict comparison as the don't-forget branch: only a trigger already passed
                // is skipped.
                if (currentTimeInMillis > triggerTimeInMillis)
                {
                    FoloLog.d(TAG, "alarmSplashDebug, timeDifference less then currentTimeInMillis");
                }
                else
                {
                    // Setting alarm
                    Intent intent = new Intent("folo.action.DISPLAY_NOTIFICATION");
                    intent.setClass(context, AlarmReceiver.class);

                    // The five categories that reach this branch each get their own fixed title
                    // and text. The class title puts a fixed word before the card title.
                    if (categoryCode.equalsIgnoreCase(context.getString(R.string.timetable_category_code)))
                    {
                        alarmTitle = cardTitle;
                        alarmText = " מתחיל עוד 5 דקות";
                        intent.putExtra(title, alarmTitle);
                        intent.putExtra(text, alarmText);
                    }
                    else if (categoryCode.equalsIgnoreCase(context.getString(R.string.classes_category_code)))
                    {
                        alarmTitle = "חוג " + cardTitle;
                        alarmText = "מתחיל עוד 30 דקות";
                        intent.putExtra(title, alarmTitle);
                        intent.putExtra(text, alarmText);
                    }
                    else if (categoryCode.equalsIgnoreCase(context.getString(R.string.birthday_category_code)))
                    {
                        alarmTitle = "היום יום הולדת ל !" + cardTitle;
                        alarmText = "לחצו כדי לשלוח ברכת מזל טוב ביומן האמיתי";
                        intent.putExtra(title, alarmTitle);
                        intent.putExtra(text, alarmText);
                    }
                    else if (categoryCode.equalsIgnoreCase(context.getString(R.string.countdown_category_code)))
                    {
                        alarmTitle = cardTitle;
                        alarmText = "הגיע הזמן!";
                        intent.putExtra(title, alarmTitle);
                        intent.putExtra(text, alarmText);
                    }
                    else if (categoryCode.equalsIgnoreCase(context.getString(R.string.worth_seeing_category_code)))
                    {
                        alarmTitle = cardTitle;
                        alarmText = "עוד 5 דקות בערוץ הילדים";
                        intent.putExtra(title, alarmTitle);
                        intent.putExtra(text, alarmText);
                    }

                    // These extras are set for every category, whatever title was chosen above.
                    intent.putExtra(category_code, categoryCode);
                    intent.putExtra(sendingCardId, cardId);
                    intent.putExtra(sendingAlarmTime, alarmTime);
                    intent.putExtra("categoryId", categoryId);

                    long currentTimeMillis = System.currentTimeMillis();
                    // The same request-code scheme as the don't-forget branch, drawing from the
                    // same shared sequence.
                    int UNIQUE_REQ_CODE = nextRequestCode(currentTimeMillis);
                    intent.putExtra(SEND_REQUEST_CODE, UNIQUE_REQ_CODE);
                    FoloLog.d(TAG, "alarmInsertDebug, currentTimeMillis : " + currentTimeMillis);
                    FoloLog.d(TAG, "alarmInsertDebug, UNIQUE_REQ_CODE : " + UNIQUE_REQ_CODE);

                    FoloLog.w(TAG, "multipleAlarmDebug, addCard UNIQUE_REQ_CODE : " + UNIQUE_REQ_CODE);
                    FoloLog.w(TAG, "multipleAlarmDebug, addCard cardId : " + cardId);
                    // Recorded before registration, so the stored row and the PendingIntent share
                    // the request code.
                    dbHelper.insertIntoAlarmTable(cardId, String.valueOf(UNIQUE_REQ_CODE), categoryCode, categoryId, alarmTime, alarmTitle, alarmText);

                    // each card has its own request code, so no card's pendingIntent replaces another's
                    broadcast = PendingIntent.getBroadcast(context, UNIQUE_REQ_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTimeInMillis, broadcast);
                }
            }
            catch (Exception e)
            {
                // Parse and scheduling failures end here. If setExact itself throws, the alarm row
                // written above stays in the table.
                e.printStackTrace();
            }
        }
    }
}
