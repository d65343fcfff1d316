/*
 * Exercises the profile screen against the shared TestServer: editing and reloading the profile,
 * the week of timetable cards, favourite series, per-category notification settings, the dark
 * theme and log out. Every test first runs signIn, which logs in a new user through LoginApi and
 * waits until categories, settings and favourites are in the local database. The tests reach
 * screens by tapping cards of the profile stack. When a card starts another screen for a result,
 * the test builds that screen from the queued Intent and passes its result back with
 * receiveResult. Much of the state is checked after wiping local rows and reloading from the
 * server, which shows a change was stored there. Timing runs through the main looper: idle moves
 * its clock forward, and TestServer.idleUntil waits for a condition.
 */
package com.ixnedex.folo.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnedex.folo.R;
import com.ixnedex.folo.TestServer;
import com.ixnedex.folo.adapters.ProfileViewPagerAdapterForClass;
import com.ixnedex.folo.apiClasses.AddCardsApi;
import com.ixnedex.folo.apiClasses.LoginApi;
import com.ixnedex.folo.apiClients.ApiClient;
import com.ixnedex.folo.apiRequestData.GetProfileRequestData;
import com.ixnedex.folo.cardstack.CardStackView;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.fragments.ProfileFragmentForClass;
import com.ixnedex.folo.interfaces.ApiInterface;
import com.ixnedex.folo.utils.AlarmReceiver;
import com.ixnedex.folo.utils.DateHelper;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.Preference;
import com.ixnedex.folo.wheelPicker.LoopView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23–J28: the profile screen, its settings and log out, on a phone-sized screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NewProfileActivityTest {

    /**
     * Application context used for preferences, the database and resources throughout.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** A fresh user signed in through LoginApi, with the categories and settings the diary loads at start. */
    static void signIn() throws Exception {
        // signIn is static, so it fetches the application context itself instead of using the
        // instance field.
        Context app = RuntimeEnvironment.getApplication();
        TestServer.start();
        // Each call saves a new random userId before logging in, so no two tests sign in the same
        // user.
        new Preference(app).saveString("userId", "profile-" + UUID.randomUUID());
        // LoginApi and FoloConstant are given an Activity, so a bare one is built to host them.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new LoginApi(host, app.getString(R.string.facebook), "device").callLoginApi(0);
        TestServer.idleUntil(() -> !Preference.getString("loginToken", app).isEmpty());
        FoloConstant.getStandardCategories(host);
        FoloConstant.getUserSettings(host);
        DbHelper dbHelper = new DbHelper(app);
        // The wait ends only when at least eight categories, eight settings rows and three
        // favourite series are stored, which the tests below read.
        TestServer.idleUntil(() -> dbHelper.getCategoryCount() >= 8 && dbHelper.getUserSettingsCount() >= 8
                && dbHelper.getTvFavouriteCount() >= 3);
    }

    private NewProfileActivity openProfile() throws Exception {
        NewProfileActivity profile = Robolectric.buildActivity(NewProfileActivity.class).setup().get();
        // Waits until the school list is in the database, then idles 500 ms more so the screen's
        // first load and layout settle.
        TestServer.idleUntil(() -> !new DbHelper(app).getSchoolNameList().isEmpty());
        idle(500);
        return profile;
    }

    private static void idle(long millis) {
        // idleFor moves the main looper's clock forward by millis and runs each task that falls
        // due, so delayed posts and animations complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps a card of the profile stack and lets it open or close. */
    private static void tapCard(NewProfileActivity profile, int position) {
        CardStackView stack = profile.findViewById(R.id.new_profile_stack_view);
        // position is the child index in the stack: the tests use 0 for the profile, 1 for the
        // week, 3 for favourites, 5 for notifications, 6 for the theme switch and 7 for log out.
        stack.getChildAt(position).performClick();
        idle(600);
    }

    /** Adds a card in the editor the screen opened for a result, and hands the editor's result back. */
    static void addCardInEditor(Activity host, String title) throws Exception {
        // Takes out of the queue the editor Intent the host started for a result; the same Intent
        // is used again to deliver the result.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        EditTimeTableCardsActivity editor = Robolectric.buildActivity(EditTimeTableCardsActivity.class, started.intent).setup().get();
        ((EditText) editor.findViewById(R.id.et_timetable_title)).setText(title);
        // Tapping the time field opens a popup, and clicking its content view confirms the time
        // shown, so the card gets a time without turning any wheel.
        editor.findViewById(R.id.tv_timetable_time).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        editor.findViewById(R.id.btn_timetable_confirm).performClick();
        // Waits until the editor finishes after the confirm tap, instead of waiting a fixed time.
        TestServer.idleUntil(editor::isFinishing);
        // receiveResult hands the editor's result code and Intent to the host's onActivityResult,
        // as the system would when the editor closes.
        shadowOf(host).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle(500);
    }

    @Test
    public void profileLoadsFromTheServerAndItsEditsAreStoredThere() throws Exception {
        signIn();
        NewProfileActivity profile = openProfile();
        // Card 0 opens the profile editor.
        tapCard(profile, 0);

        ((EditText) profile.findViewById(R.id.et_new_profile_user_name)).setText("יעל");
        ((Spinner) profile.findViewById(R.id.spinner_new_profile_gender)).setSelection(2);
        // Opens the wheel popup for the birthday; the wheels are set directly by position below.
        profile.findViewById(R.id.tv_new_profile_user_birthday).performClick();
        PopupWindow wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View wheels = wheel.getContentView();
        ((LoopView) wheels.findViewById(R.id.picker_time_1)).setInitPosition(6);
        ((LoopView) wheels.findViewById(R.id.picker_time_2)).setInitPosition(2);
        ((LoopView) wheels.findViewById(R.id.picker_time_3)).setInitPosition(
                Arrays.asList(app.getResources().getStringArray(R.array.yearsArray)).indexOf("2012"));
        // Clicking the popup's content view confirms the three wheels and writes the date to the
        // birthday field.
        wheels.performClick();
        assertEquals("07.03.2012", ((TextView) profile.findViewById(R.id.tv_new_profile_user_birthday)).getText().toString());
        AutoCompleteTextView grade = profile.findViewById(R.id.tv_new_profile_user_grade);
        // Grade and school are set from items 2 and 1 of their adapters, so they are values the
        // lists know; the reopened screen shows them as grade, then school, in its subtitle.
        grade.setText((String) grade.getAdapter().getItem(2));
        AutoCompleteTextView school = profile.findViewById(R.id.tv_new_profile_user_school);
        school.setText((String) school.getAdapter().getItem(1));
        profile.findViewById(R.id.new_profile_confirm_iv).performClick();
        // The new name reaches the preferences only once the save has gone through.
        TestServer.idleUntil(() -> Preference.getString("userName", app).equals("יעל"));

        // forget the profile on the device: a new profile screen loads it from the server
        Preference preference = new Preference(app);
        // Only the local copies are blanked; the server still holds the saved profile.
        for (String key : new String[]{"userName", "gender", "birthday", "grade", "school"}) {
            preference.saveString(key, "");
        }
        NewProfileActivity reopened = openProfile();
        // The title is filled only after the server answers, so the test waits for it instead of
        // reading it at once.
        TestServer.idleUntil(() -> ((TextView) reopened.findViewById(R.id.new_profile_title_tv)).getText().toString().equals("יעל"));
        assertEquals("ג', בית ספר האלון", ((TextView) reopened.findViewById(R.id.new_profile_subtitle_tv)).getText().toString());
        // Spinner position 2 chosen above reads back as gender "1".
        assertEquals("1", Preference.getString("gender", app));
        // The field showed the birthday with dots in day.month.year order, while the stored value
        // is in year-month-day order with dashes.
        assertEquals("2012-03-07", Preference.getString("birthday", app));
    }

    @Test
    public void theWeekOfTimetableCardsShowsDayByDayAndACardAddedThereAppears() throws Exception {
        signIn();
        NewProfileActivity profile = openProfile();
        // Card 1 opens the week panel.
        tapCard(profile, 1);
        ViewPager week = profile.findViewById(R.id.new_profile_week_vp);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.new_profile_week_panel).getVisibility());
        // Page 301 is today; page 300 below is tomorrow, so the index falls by one for each day
        // forward.
        assertEquals(301, week.getCurrentItem());
        ProfileViewPagerAdapterForClass days = (ProfileViewPagerAdapterForClass) week.getAdapter();
        // getRegisteredFragment gives the page's fragment, whose view holds the empty-day layout
        // and the card stack.
        View today = days.getRegisteredFragment(301).getView();
        assertEquals(View.VISIBLE, today.findViewById(R.id.profile_empty_card_layout).getVisibility());

        profile.findViewById(R.id.imageViewAddCard).performClick();
        addCardInEditor(profile, "חשבון");
        assertEquals(View.GONE, today.findViewById(R.id.profile_empty_card_layout).getVisibility());
        // This is the child card stack class, not the profile's CardStackView imported above.
        assertEquals(1, ((com.ixnedex.folo.childCardStack.CardStackView) today.findViewById(R.id.profile_card_stackview)).getChildCount());

        // the next page is the next day, which has no card
        week.setCurrentItem(300);
        idle(500);
        // The day header has followed the pager to tomorrow's day name.
        assertEquals(DateHelper.getDayFromDate(DateHelper.getDateWithDiffOfDays(1, new Date())),
                ((TextView) profile.findViewById(R.id.new_profile_week_day_tv)).getText().toString());
        assertEquals(View.VISIBLE, days.getRegisteredFragment(300).getView().findViewById(R.id.profile_empty_card_layout).getVisibility());

        // a card stored meanwhile for that day, then one added there: the page shows both
        String weekday = "" + DateHelper.getDayOfWeek(DateHelper.getDateWithDiffOfDays(1, new Date()));
        // Stores a card for category 101 on tomorrow's date through AddCardsApi directly, not
        // through the editor.
        new AddCardsApi(profile).callAddCards("מדעים", "101", "", "", LocalDate.now().plusDays(1).toString(), "", "", "09:00",
                "", "", "", "11", "", weekday, "", "#000000", "", "", false);
        // Waits until the database holds exactly one weekly row for that weekday and category.
        TestServer.idleUntil(() -> new DbHelper(app).getWeeklyData(weekday, "101").size() == 1);
        profile.findViewById(R.id.imageViewAddCard).performClick();
        addCardInEditor(profile, "אנגלית");
        // Two cards, the one stored directly and the one from the editor, so the page shows rows
        // it had not shown before the add.
        assertEquals(2, ((com.ixnedex.folo.childCardStack.CardStackView) days.getRegisteredFragment(300).getView()
                .findViewById(R.id.profile_card_stackview)).getChildCount());
    }

    @Test
    public void aWeekPageTheSystemRecreatesShowsItsOwnDay() throws Exception {
        signIn();
        // The controller is kept so that the activity can be recreated.
        ActivityController<NewProfileActivity> controller = Robolectric.buildActivity(NewProfileActivity.class).setup();
        TestServer.idleUntil(() -> !new DbHelper(app).getSchoolNameList().isEmpty());
        tapCard(controller.get(), 1);
        // recreate destroys and rebuilds the activity, and the fragment manager restores the week
        // pages as the system would.
        controller.recreate();
        List<String> days = new ArrayList<>();
        // Only ProfileFragmentForClass pages carry a selectedDate; other fragments are skipped.
        for (Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
            if (page instanceof ProfileFragmentForClass)
                days.add(DateHelper.getCurrentDateString(((ProfileFragmentForClass) page).selectedDate));
        }
        // A restored page must still hold today's date, the page that was shown before recreation.
        assertTrue(days.contains(DateHelper.getCurrentDateString(new Date())));
    }

    /** A reminder of a card in the category, as the app schedules it; true when its notification shows. */
    private boolean reminderShows(String categoryId, String categoryCode, int requestCode) {
        // The extras carry the category, a card id built from requestCode and an alarm time in the
        // future.
        Intent alarm = new Intent("folo.action.DISPLAY_NOTIFICATION")
                .putExtra("title", "תזכורת").putExtra("text", "")
                .putExtra("category_code", categoryCode).putExtra("categoryId", categoryId)
                .putExtra("cardId", "card-" + requestCode).putExtra("alarmTime", "2030-01-01 08:00")
                .putExtra("request_code", requestCode);
        // The receiver is called directly, so its choice to show or hold back the reminder is
        // tested without scheduling an alarm.
        new AlarmReceiver().onReceive(app, alarm);
        // requestCode is also the notification id, so a notification under it means the reminder
        // showed.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(requestCode) != null;
    }

    /** What a fresh start loads: the stored rows are gone, categories and settings come from the server. */
    private void loadSettingsAfresh(Activity host) throws Exception {
        DbHelper dbHelper = new DbHelper(app);
        // The tables are wiped first, so anything read afterwards can only have come from the
        // server.
        dbHelper.deleteAllTables();
        // The favourite series table is cleared in a call of its own, apart from deleteAllTables.
        dbHelper.clearTvFavouriteContentTable();
        FoloConstant.getStandardCategories(host);
        FoloConstant.getUserSettings(host);
        TestServer.idleUntil(() -> dbHelper.getCategoryCount() >= 8 && dbHelper.getUserSettingsCount() >= 8
                && dbHelper.getTvFavouriteCount() >= 3);
    }

    @Test
    public void theFavouritesCardOpensTheSeriesListWhoseChoicesAreStoredOnTheServer() throws Exception {
        signIn();
        NewProfileActivity profile = openProfile();
        // Card 3 starts TvFavouriteContentActivity for a result instead of opening in place.
        tapCard(profile, 3);
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        TvFavouriteContentActivity favourites = Robolectric.buildActivity(TvFavouriteContentActivity.class, started.intent).setup().get();
        idle(500);
        RecyclerView series = favourites.findViewById(R.id.favourite_content_recycler_view);
        // Rows 0 and 2 are checked; the asserts below expect rows 0 to 2 to be series 301, 302 and
        // 303, so 301 and 303 end as "1" and 302 as "0".
        series.getChildAt(0).findViewById(R.id.checkbox).performClick();
        series.getChildAt(2).findViewById(R.id.checkbox).performClick();
        // rows scrolled off and back are bound again: they keep the user's choices
        series.getAdapter().notifyDataSetChanged();
        idle(500);
        favourites.findViewById(R.id.btn_tv_favourite_confirm).performClick();
        // The confirm tap saves the choices and finishes the screen.
        TestServer.idleUntil(favourites::isFinishing);
        shadowOf(profile).receiveResult(started.intent, shadowOf(favourites).getResultCode(), shadowOf(favourites).getResultIntent());
        idle(600);
        // Select position -1 means no card of the stack is open, so the favourites card closed
        // once the result came back.
        assertEquals(-1, ((CardStackView) profile.findViewById(R.id.new_profile_stack_view)).getSelectPosition());

        // Reloading from the server shows the choices were stored there and not only on the
        // device.
        loadSettingsAfresh(profile);
        DbHelper dbHelper = new DbHelper(app);
        assertEquals("1", dbHelper.getFavouriteContentStatus("301"));
        assertEquals("0", dbHelper.getFavouriteContentStatus("302"));
        assertEquals("1", dbHelper.getFavouriteContentStatus("303"));
    }

    @Test
    public void notificationSettingsPerCategoryAreStoredAndChangeWhichRemindersShow() throws Exception {
        signIn();
        NewProfileActivity profile = openProfile();
        // Card 5 holds the per-category notification list.
        tapCard(profile, 5);
        RecyclerView categories = profile.findViewById(R.id.new_profile_notifications_rv);
        // Each tap on a category icon steps its status: one tap leaves the first category snoozed,
        // two taps leave the second inactive, and the third, untouched, stays active.
        categories.getChildAt(0).findViewById(R.id.settings_category_icon).performClick();
        categories.getChildAt(1).findViewById(R.id.settings_category_icon).performClick();
        categories.getChildAt(1).findViewById(R.id.settings_category_icon).performClick();
        profile.findViewById(R.id.new_profile_notifications_confirm_iv).performClick();
        CardStackView stack = profile.findViewById(R.id.new_profile_stack_view);
        // The stack closes when the save ends, so waiting for select position -1 covers the
        // request.
        TestServer.idleUntil(() -> stack.getSelectPosition() == -1);

        loadSettingsAfresh(profile);
        DbHelper dbHelper = new DbHelper(app);
        assertEquals(app.getString(R.string.snooze_alarm_status), dbHelper.getCategoryNotificationStatus("101"));
        // 6 * 24 * 3600 * 1000L is six days in milliseconds, 518400000, so the snooze end must lie
        // more than six days ahead; the L makes the product a long.
        assertTrue(Long.parseLong(dbHelper.getCategorySnoozeAlarmTime("101")) > System.currentTimeMillis() + 6 * 24 * 3600 * 1000L);
        assertEquals(app.getString(R.string.inactive_alarm_status), dbHelper.getCategoryNotificationStatus("102"));
        // The snoozed and the inactive category show no reminder, and the active one does.
        assertFalse(reminderShows("101", "11", 1));
        assertFalse(reminderShows("102", "12", 2));
        assertTrue(reminderShows("103", "13", 3));
    }

    @Test
    public void anExpiredSnoozeComesBackOnWhenSavedAndWhenLoadedAtStart() throws Exception {
        signIn();
        DbHelper dbHelper = new DbHelper(app);
        // One minute in the past, in milliseconds, as the string the settings table takes.
        String past = "" + (System.currentTimeMillis() - 60000);
        // Two snoozes whose end has already passed, written straight to the database.
        dbHelper.insertIntoUserSettingsTable("101", app.getString(R.string.snooze_alarm_status), "0", past);
        dbHelper.insertIntoUserSettingsTable("102", app.getString(R.string.snooze_alarm_status), "0", past);
        NewProfileActivity profile = openProfile();
        tapCard(profile, 5);
        // Confirming without any tap saves the settings as they stand.
        profile.findViewById(R.id.new_profile_notifications_confirm_iv).performClick();
        // Saving turns an expired snooze back to active, for both categories.
        TestServer.idleUntil(() -> dbHelper.getCategoryNotificationStatus("101").equals(app.getString(R.string.active_alarm_status)));
        assertEquals(app.getString(R.string.active_alarm_status), dbHelper.getCategoryNotificationStatus("102"));

        // the server still holds the two snoozes with their past end: loaded at start, they are on
        loadSettingsAfresh(profile);
        assertEquals(app.getString(R.string.active_alarm_status), dbHelper.getCategoryNotificationStatus("101"));
        assertEquals(app.getString(R.string.active_alarm_status), dbHelper.getCategoryNotificationStatus("102"));
        // The category that is active again shows its reminder.
        assertTrue(reminderShows("101", "11", 1));
    }

    @Test
    public void theAccessibilityThemeSwitchesTheScreensToTheirDarkTheme() throws Exception {
        signIn();
        NewProfileActivity profile = openProfile();
        CardStackView stack = profile.findViewById(R.id.new_profile_stack_view);
        // Child 6 holds the accessibility check box.
        stack.getChildAt(6).findViewById(R.id.accessibilityCheck).performClick();
        idle(500);
        // Checking the box sets the theme preference to true.
        assertTrue(Preference.getBoolean("theme", app));
        assertEquals(ContextCompat.getColor(app, R.color.color_black),
                ((ColorDrawable) profile.findViewById(R.id.new_profile_parent_layout).getBackground()).getColor());
        // getCreatedFromResId tells which resource a drawable was loaded from; child 1's card uses
        // the accessibility shape.
        assertEquals(R.drawable.accessibility_cards_shape, shadowOf(stack.getChildAt(1)
                .findViewById(R.id.profile_list_card_item_fl).getBackground()).getCreatedFromResId());

        // a screen opened from now on is dark too
        tapCard(profile, 3);
        TvFavouriteContentActivity favourites = Robolectric.buildActivity(TvFavouriteContentActivity.class,
                shadowOf(profile).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(R.drawable.accessibility_cards_shape, shadowOf(favourites
                .findViewById(R.id.rl_favourite_content_footer).getBackground()).getCreatedFromResId());
    }

    @Test
    public void logOutClearsTheLocalDataAndReturnsToSignIn() throws Exception {
        signIn();
        // The token is read before log out clears it, so the server can be asked about it
        // afterwards.
        String token = Preference.getString("loginToken", app);
        NewProfileActivity profile = openProfile();
        // A card timed for tomorrow leads to a scheduled alarm, so log out has one to cancel.
        new AddCardsApi(profile).callAddCards("חשבון", "101", "", "", LocalDate.now().plusDays(1).toString(), "", "", "10:00",
                "", "", "", "11", "", "", "", "#000000", "", "", false);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) profile.getSystemService(Context.ALARM_SERVICE));
        TestServer.idleUntil(() -> !alarms.getScheduledAlarms().isEmpty());
        CardStackView stack = profile.findViewById(R.id.new_profile_stack_view);
        // Child 7 is the log-out card; the click goes to its item layout.
        stack.getChildAt(7).findViewById(R.id.profile_list_last_card_item_fl).performClick();
        TestServer.idleUntil(profile::isFinishing);
        // Log out cancelled every scheduled alarm.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        assertEquals(LoginSocialActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertNoUserDataOnTheDevice();
        // Asks the server for the profile with the old token in a synchronous call; a nonzero
        // result code means the server no longer accepts that token.
        GetProfileRequestData request = new GetProfileRequestData();
        request.requestId = app.getString(R.string.get_profile_api_request_data);
        request.token = token;
        assertTrue(ApiClient.getClient().create(ApiInterface.class).getProfile(request).execute().body().getResultCode() != 0);
    }

    @Test
    public void logOutWithoutANetworkLeavesNoUserDataBehindEither() throws Exception {
        signIn();
        // A stored name gives the check below a value that must be cleared.
        new Preference(app).saveString("userName", "יעל");
        NewProfileActivity profile = openProfile();
        // With no active network info, the app sees no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CardStackView stack = profile.findViewById(R.id.new_profile_stack_view);
        stack.getChildAt(7).findViewById(R.id.profile_list_last_card_item_fl).performClick();
        // A short idle and no wait on the server, since the log out is expected to finish on the
        // device.
        idle(100);

        assertEquals(LoginSocialActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertNoUserDataOnTheDevice();
    }

    private void assertNoUserDataOnTheDevice() {
        for (String key : new String[]{"loginToken", "userId", "userName", "gender", "birthday", "grade", "school"}) {
            // The key is the failure message, so a failed assert names the preference that kept a
            // value.
            assertEquals(key, "", Preference.getString(key, app));
        }
        assertFalse(Preference.getBoolean("isUserLogin", app));
        DbHelper dbHelper = new DbHelper(app);
        assertEquals(0, dbHelper.getCategoryCount());
        assertEquals(0, dbHelper.getUserSettingsCount());
        assertEquals(0, dbHelper.getTvFavouriteCount());
        // The alarm table must be empty as well.
        assertTrue(dbHelper.getAlarmList().isEmpty());
    }
}
