/*
 * Drives card reminders end to end and provides helpers that BootBroadcastReceiverTest reuses.
 * signIn logs a fresh user in and waits for categories and TV favourites. addCardOnServer writes a
 * card straight to the server through the Retrofit interface. fetch loads a day through
 * GetCardsApi until a reminder row is stored. The firing helpers trigger ShadowAlarmManager's
 * alarms, idle the main looper and read the posted notifications from the NotificationManager
 * shadow. Tapping a notification sends its content intent and returns the activity it starts.
 */
package com.ixnedex.folo.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixnedex.folo.R;
import com.ixnedex.folo.TestServer;
import com.ixnedex.folo.activities.CardDetailsViewPagerActivity;
import com.ixnedex.folo.activities.EditCountdownCardsActivity;
import com.ixnedex.folo.activities.WorthSeeingViewPagerActivity;
import com.ixnedex.folo.adapters.CardDetailViewPagerAdapter;
import com.ixnedex.folo.apiClasses.GetCardsApi;
import com.ixnedex.folo.apiClasses.GetTimeStampApi;
import com.ixnedex.folo.apiClasses.LoginApi;
import com.ixnedex.folo.apiClasses.SetUserSettingsApi;
import com.ixnedex.folo.apiClients.ApiClient;
import com.ixnedex.folo.apiRequestData.AddCardsRequestData;
import com.ixnedex.folo.apiRequestData.NotificationRequest;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.interfaces.ApiInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20: a card's reminder fires AlarmReceiver, which posts its notification; the tap opens the card's screen. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs a fresh user in through LoginApi and loads categories and settings as the splash's time-stamp check does. */
    static Activity signIn() throws Exception {
        // The steps are ordered: the login token must be stored before GetTimeStampApi can load
        // categories and settings for this user.
        TestServer.start();
        DbHelper dbHelper = new DbHelper(app());
        new Preference(app()).saveString("userId", "reminders-" + UUID.randomUUID());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new LoginApi(host, app().getString(R.string.facebook), "device").callLoginApi(0);
        TestServer.idleUntil(() -> !Preference.getString("loginToken", app()).isEmpty());
        new GetTimeStampApi(app()).getTimeStamp();
        // Waits for both categories and TV favourites, since category settings and favourite
        // series decide which reminders are shown.
        TestServer.idleUntil(() -> dbHelper.getCategoryCount() > 0 && dbHelper.getTvFavouriteCount() > 0);
        return host;
    }

    /** A day from today, as the app writes dates. */
    static String day(int fromToday) {
        // Shifts today's formatted date by the given number of days; a negative count gives a past
        // day.
        return DateHelper.getNoOfDaysDiffDates(DateHelper.getFormattedCurrentDateString(), fromToday);
    }

    /** Stores a card of the signed-in user on the server; returns its id. */
    static String addCardOnServer(String categoryId, int codeId, String title, String date, String time, String alarm) throws Exception {
        AddCardsRequestData card = new AddCardsRequestData();
        card.token = Preference.getString("loginToken", app());
        card.categoryId = categoryId;
        card.categoryCode = app().getString(codeId);
        card.cardTitle = title;
        card.text = "";
        card.scheduleDate = date;
        card.scheduleTime = time;
        card.startTime = time;
        // The repeat day is the weekday of the card's own date, as the app stores it for weekly
        // cards.
        card.repeatDayId = "" + DateHelper.getDayOfWeek(DateHelper.convertStringIntoDates(date));
        card.alarm = alarm;
        // The request runs synchronously on the test thread. A response without a body or result
        // data throws here instead of returning an id.
        return ApiClient.getClient().create(ApiInterface.class).getAddCards(card).execute().body().getResultData().getId();
    }

    /** Fetches one day's cards through GetCardsApi until the card's reminder is stored. */
    static void fetch(String date, String remindedCardId) throws Exception {
        DbHelper dbHelper = new DbHelper(app());
        // The same date is passed as both ends of the range, so only that day's cards are loaded.
        new GetCardsApi(app()).callGetCardsApi(date, date, "all");
        // Waiting on the reminded card's alarm row, not on any stored card, makes sure its alarm
        // was scheduled before the test fires it.
        TestServer.idleUntil(() -> dbHelper.isAlarmAlreadyPresentForCard(remindedCardId));
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    static long at(String dateAndTime) throws Exception {
        // Parsed in the default time zone into epoch milliseconds, the same form as
        // ScheduledAlarm.triggerAtTime.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateAndTime).getTime();
    }

    /** Fires the only scheduled alarm (checking it is due at the given time) and returns the notifications then posted. */
    static List<Notification> fireTheAlarm(long dueAt) {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        // Exactly one alarm must be armed; any extra reminder in the load fails here.
        assertEquals(1, scheduled.size());
        assertEquals(dueAt, scheduled.get(0).triggerAtTime);
        alarms().fireAlarm(scheduled.get(0));
        // The receiver's work is posted, so the looper is idled before the notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The request codes stored in the alarm table. */
    static Set<Integer> storedCodes() {
        Set<Integer> stored = new HashSet<>();
        for (AlarmList row : new DbHelper(app()).getAlarmList())
            stored.add(Integer.parseInt(row.getAlarmRequestCode()));
        return stored;
    }

    /** Fires every scheduled alarm, checking that they are armed under exactly the given codes; returns the posted texts by title. */
    static Map<String, String> fireEach(Set<Integer> codes) {
        // Two alarms armed under the same request code collapse into one entry, so the set
        // comparison fails when codes collide.
        Set<Integer> armedCodes = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            armedCodes.add(shadowOf(alarm.operation).getRequestCode());
            alarms().fireAlarm(alarm);
        }
        assertEquals(codes, armedCodes);
        shadowOf(Looper.getMainLooper()).idle();
        // Keyed by title, so two notifications with the same title would leave only one entry.
        Map<String, String> shown = new HashMap<>();
        for (Notification posted : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            shown.put(posted.extras.getString(Notification.EXTRA_TITLE), posted.extras.getString(Notification.EXTRA_TEXT));
        return shown;
    }

    static void assertShown(Notification notification, String title, String text) {
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
    }

    static Intent tap(Notification notification) throws Exception {
        // Sending the content intent starts its activity through the application; the next started
        // activity is read from the application's shadow.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void dontForgetReminderIsShownAndItsTapOpensThatCardAmongTheDaysCards() throws Exception {
        signIn();
        String date = day(3);
        // The 09:00 card has alarm "0" and the 10:00 card has alarm "1". The single due time
        // checked below is 10:00 itself, not earlier.
        addCardOnServer("105", R.string.dont_forget_category_code, "לקנות מחברת", date, "09:00", "0");
        String cardId = addCardOnServer("105", R.string.dont_forget_category_code, "להביא חולצה לבנה", date, "10:00", "1");
        fetch(date, cardId);

        List<Notification> posted = fireTheAlarm(at(date + " 10:00"));
        assertEquals(1, posted.size());
        assertShown(posted.get(0), "להביא חולצה לבנה", " לא לשכוח...");

        Intent opened = tap(posted.get(0));
        assertEquals(CardDetailsViewPagerActivity.class.getName(), opened.getComponent().getClassName());
        CardDetailsViewPagerActivity details = Robolectric.buildActivity(CardDetailsViewPagerActivity.class, opened).setup().get();
        ViewPager pager = details.findViewById(R.id.vp_card_details);
        // Both of that day's don't-forget cards are in the pager, and the current page is the
        // reminded card, titled with its time.
        assertEquals(2, pager.getAdapter().getCount());
        View card = ((CardDetailViewPagerAdapter) pager.getAdapter()).getRegisteredFragment(pager.getCurrentItem()).getView();
        assertEquals("להביא חולצה לבנה 10:00", ((android.widget.TextView) card.findViewById(R.id.fragment_card_details_title_tv)).getText().toString());

        card.findViewById(R.id.fragment_card_details_title_tv).performClick();
        assertEquals(EditCountdownCardsActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        card.findViewById(R.id.fragment_card_details_iv_delete).performClick();
        // Deleting goes through the server, so the test waits until the pager drops to one card,
        // then checks the card's alarm was cancelled.
        TestServer.idleUntil(() -> pager.getAdapter().getCount() == 1);
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        details.findViewById(R.id.dont_forget_footer).performClick();
        assertTrue(details.isFinishing());
    }

    /** The API classes are instrumented so that they read Robolectric's clock, which stands still while one load's cards are armed. */
    @Test
    @Config(instrumentedPackages = "com.ixnedex.folo.apiClasses")
    public void everyReminderOfOneLoadIsArmedUnderItsOwnStoredCodeAndShowsItsOwnTitle() throws Exception {
        signIn();
        String date = day(2);
        // All three timetable cards are stored with alarm "0", yet each still gets its own request
        // code and reminder.
        addCardOnServer("101", R.string.timetable_category_code, "חשבון", date, "08:00", "0");
        addCardOnServer("101", R.string.timetable_category_code, "אנגלית", date, "09:00", "0");
        fetch(date, addCardOnServer("101", R.string.timetable_category_code, "מדעים", date, "10:00", "0"));
        Set<Integer> stored = storedCodes();
        assertEquals(3, stored.size());

        Map<String, String> shown = fireEach(stored);
        assertEquals(new HashSet<>(Arrays.asList("חשבון", "אנגלית", "מדעים")), shown.keySet());
        // The 10:00 lesson's notice says it starts in five minutes.
        assertEquals(" מתחיל עוד 5 דקות", shown.get("מדעים"));
    }

    /** A load that brings no cards keeps the stored ones; a card whose time cannot be read is stored unsorted, not dropped with the rest. */
    @Test
    public void aLoadKeepsTheStoredCardsWhenItBringsNoneAndStoresACardWithAnUnreadableTime() throws Exception {
        signIn();
        DbHelper dbHelper = new DbHelper(app());
        // Card 402 comes from the server's own data for tomorrow; waiting on its alarm row shows
        // it is stored.
        fetch(day(1), "402");
        int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        // The day 200 ahead brings no cards. The wait ends on the broadcast sent when the load
        // finishes, after which 402 must still be stored.
        new GetCardsApi(app()).callGetCardsApi(day(200), day(200), "all");
        TestServer.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() > sent);
        assertEquals("מדע בכיף", dbHelper.getCardTitle("402"));

        String date = day(2);
        // A time of "9" has no minutes to parse. fetch then waits on the other card's reminder,
        // and the unreadable card must still be stored.
        String unreadable = addCardOnServer("105", R.string.dont_forget_category_code, "לקנות מחברת", date, "9", "0");
        fetch(date, addCardOnServer("105", R.string.dont_forget_category_code, "להביא חולצה לבנה", date, "10:00", "1"));
        assertEquals("לקנות מחברת", dbHelper.getCardTitle(unreadable));
    }

    @Test
    public void favouriteSeriesReminderOpensTheWorthSeeingPagerOnItsCard() throws Exception {
        Activity host = signIn();
        TvCard favourite = new TvCard();
        favourite.seriesId = "302";
        favourite.status = "1";
        // Marks series 302 as a favourite with status "1" through the settings API, then waits
        // until it is stored locally.
        new SetUserSettingsApi(host).setUserSettings(new ArrayList<>(), new ArrayList<>(Collections.singletonList(favourite)), "0", "");
        DbHelper dbHelper = new DbHelper(app());
        TestServer.idleUntil(() -> dbHelper.getFavouriteContentStatus("302").equals("1"));
        String date = day(1);
        fetch(date, "402");

        // The favourite's alarm is due five minutes before its 17:30 start: 5 * 60 * 1000 = 300000
        // ms earlier.
        List<Notification> posted = fireTheAlarm(at(date + " 17:30") - 5 * 60 * 1000);
        assertShown(posted.get(0), "מדע בכיף", "עוד 5 דקות בערוץ הילדים");

        Intent opened = tap(posted.get(0));
        assertEquals(WorthSeeingViewPagerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("402", opened.getStringExtra("cardId"));
        WorthSeeingViewPagerActivity worthSeeing = Robolectric.buildActivity(WorthSeeingViewPagerActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The worth-seeing pager opens with only the reminded card, found by the cardId extra.
        assertEquals(1, ((ViewPager) worthSeeing.findViewById(R.id.vp_worth_seeing)).getAdapter().getCount());
    }

    @Test
    public void noReminderIsShownWhileItsCategoryNotificationsAreOff() throws Exception {
        Activity host = signIn();
        NotificationRequest off = new NotificationRequest();
        off.categoryId = "102";
        // Turns off notifications for category 102 with no expiry, then waits until the local
        // status reads "0".
        off.status = app().getString(R.string.inactive_alarm_status);
        off.expiryDate = "0";
        new SetUserSettingsApi(host).setUserSettings(new ArrayList<>(Collections.singletonList(off)), new ArrayList<>(), "0", "");
        DbHelper dbHelper = new DbHelper(app());
        TestServer.idleUntil(() -> dbHelper.getCategoryNotificationStatusForAlarm("102").equals("0"));
        String date = day(2);
        String cardId = addCardOnServer("102", R.string.classes_category_code, "שחייה", date, "16:00", "0");
        fetch(date, cardId);

        // The alarm is still armed for 15:30, thirty minutes before the 16:00 class, but firing it
        // posts nothing.
        assertTrue(fireTheAlarm(at(date + " 15:30")).isEmpty());
    }
}
