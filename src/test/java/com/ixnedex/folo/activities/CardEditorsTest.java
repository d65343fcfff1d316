/*
 * Exercises every card editor against the server and the alarm service. Editors are built from
 * hand-made intents and filled through their views, wheel popups, dialogs and gallery results, and
 * the tests wait on the main looper for each editor to finish. What was stored is checked in two
 * ways: the user's cards are fetched straight from the API, and the alarms scheduled on the
 * application's AlarmManager are read. Edits and most deletes start from a
 * CardDetailsViewPagerActivity; returnTo must be called after an edit so the details screen
 * refreshes before its pages are searched. Each test signs in a new user, so no server cards carry
 * over.
 */
package com.ixnedex.folo.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ixnedex.folo.R;
import com.ixnedex.folo.TestServer;
import com.ixnedex.folo.apiClasses.LoginApi;
import com.ixnedex.folo.apiClients.ApiClient;
import com.ixnedex.folo.apiRequestData.GetCardsRequestData;
import com.ixnedex.folo.apiResponseClasses.GetCardsResultData;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.interfaces.ApiInterface;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.Preference;
import com.ixnedex.folo.wheelPicker.LoopView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J11–J15: each card editor adds, edits and deletes its kind of card. The adds are opened with the extras
 * the diary's add buttons send (DashboardFragment: no came_from for notes and birthdays; DashboardStackAdapter
 * and the category screen's CategoryStackAdapter: ""), as starting the diary needs the whole dashboard; the
 * edits and the details' deletes start from the card-details screen (CardDetailsViewPagerActivity with its
 * CardDetailFragment pages), which gets the editor's result back.
 */
@RunWith(RobolectricTestRunner.class)
public class CardEditorsTest {

    /**
     * Most reminders checked here fire this long before the card's time; the classes card's
     * reminder is expected at six times this, thirty minutes.
     */
    private static final long FIVE_MINUTES = 5 * 60 * 1000;
    /**
     * A bare activity used as the context for preferences, assets, strings and the content
     * resolver, and as the package for editor intents.
     */
    private Activity host;
    /**
     * An ISO date ten days from today; every card in these tests is given this day.
     */
    private final String day = LocalDate.now().plusDays(10).toString();

    @Before
    public void signIn() throws Exception {
        // start() keeps one server per run and sets its address again, which undoes any address an
        // earlier test changed.
        TestServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // A random user id gives each test a user with no cards, so serverCards sees only what
        // that test added.
        new Preference(host).saveString("userId", "cards-" + UUID.randomUUID());
        new LoginApi(host, "facebook", "").callLoginApi(0);
        // Login answers asynchronously; the token it stores is what every later direct API call
        // sends.
        TestServer.idleUntil(() -> !Preference.getString("loginToken", host).isEmpty());
    }

    /** The extras the diary's add button sends. */
    private Intent diaryAdd(String categoryId, String categoryCode, String color) {
        // Every add gets the shared day and page 0; came_from is added by each test where the
        // diary sends one.
        return new Intent().putExtra("categoryId", categoryId).putExtra("categoryCode", categoryCode)
                .putExtra("color", color).putExtra("date", day).putExtra("pagePosition", 0);
    }

    private <T extends Activity> T open(Class<T> editor, Intent intent) {
        // setClass keeps the extras but points the intent at the editor, and the built screen is
        // given the shared alarm service.
        return withDeviceAlarms(Robolectric.buildActivity(editor, intent.setClass(host, editor)).setup().get());
    }

    /** Robolectric gives each screen an AlarmManager of its own; on a device they are all one service. */
    private static <T extends Activity> T withDeviceAlarms(T activity) {
        // Unwraps to the innermost base context, whose shadow lets the alarm service be replaced.
        Context base = activity;
        while (base instanceof ContextWrapper) base = ((ContextWrapper) base).getBaseContext();
        ((ShadowContextImpl) Shadow.extract(base)).setSystemService(Context.ALARM_SERVICE,
                RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        return activity;
    }

    private void send(CardEditorActivity editor, String title, String text) throws Exception {
        ((EditText) editor.findViewById(R.id.card_editor_title)).setText(title);
        ((EditText) editor.findViewById(R.id.card_editor_text)).setText(text);
        editor.findViewById(R.id.card_editor_confirm).performClick();
        // The editor finishes only after the server's answer is handled, so this wait covers the
        // whole round trip.
        TestServer.idleUntil(editor::isFinishing);
    }

    /** Fills the timetable editor (title, an icon from the grid, a time from the wheel), confirms and waits. */
    private void sendTimetable(EditTimeTableCardsActivity editor, String title, String icon, int hour, int minute) throws Exception {
        ((EditText) editor.findViewById(R.id.et_timetable_title)).setText(title);
        // With a null icon the grid is left alone, so an edit keeps the icon already stored, as
        // the timetable test checks.
        if (icon != null) {
            editor.findViewById(R.id.iv_timetable_add_icon).performClick();
            GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.grid_view);
            // Matches grid items by their icon file name and clicks the image in the view the
            // adapter builds for the match.
            for (int i = 0; i < grid.getAdapter().getCount(); i++)
                if (grid.getAdapter().getItem(i).equals(icon))
                    grid.getAdapter().getView(i, null, grid).findViewById(R.id.iv_grid_icons).performClick();
        }
        editor.findViewById(R.id.tv_timetable_time).performClick();
        // Hour and minute go to the first two wheels of the popup that the time field opened.
        pick(hour, minute);
        editor.findViewById(R.id.btn_timetable_confirm).performClick();
        TestServer.idleUntil(editor::isFinishing);
    }

    /** Turns the open wheel to these positions and taps it, which hands the values to the editor. */
    private static void pick(int... positions) {
        // The wheels sit in the latest popup window the app has shown.
        View wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int[] ids = {R.id.picker_time_1, R.id.picker_time_2, R.id.picker_time_3};
        // Only as many wheels are set as positions are given, in order, so pick(8, 0) leaves the
        // third wheel as it was.
        for (int i = 0; i < positions.length; i++)
            ((LoopView) wheel.findViewById(ids[i])).setInitPosition(positions[i]);
        // Clicking the popup's content hands the wheels' current positions to the editor.
        wheel.performClick();
    }

    private static void pickDate(LocalDate date) {
        // Every position is zero-based and the year counts from 1900, so 2030-01-15 becomes (14,
        // 0, 130).
        pick(date.getDayOfMonth() - 1, date.getMonthValue() - 1, date.getYear() - 1900);
    }

    /** A picture in the gallery, with the storage permission the pickers ask for granted. */
    private File galleryPhoto() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Copies a bundled asset into a temp file, so the gallery result can point at a real file
        // through a file URI.
        File photo = File.createTempFile("photo", ".png");
        try (InputStream in = host.getAssets().open("assets_icon/art.png")) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return photo;
    }

    /** Picks the photo in the gallery the editor has just opened. */
    private static void pickFromGallery(Activity editor, File photo) {
        // Takes the intent the editor started and answers it with OK and the photo's URI, as a
        // gallery app would.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** The card-details screen of a category on the day, as the diary opens it. */
    private CardDetailsViewPagerActivity details(String categoryId, String categoryCode, String color) {
        // The details screen reads the day from selectedDateStr, while the editors read it from
        // date.
        Intent intent = new Intent(host, CardDetailsViewPagerActivity.class).putExtra("selectedDateStr", day)
                .putExtra("categoryCode", categoryCode).putExtra("categoryId", categoryId).putExtra("color", color);
        return withDeviceAlarms(Robolectric.buildActivity(CardDetailsViewPagerActivity.class, intent).setup().get());
    }

    /** The details page whose view with this id shows the title. */
    private static View page(Activity details, int id, String title) {
        // Idling first attaches any pages that a result has just added before the pager's children
        // are searched.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = details.findViewById(R.id.vp_card_details);
        // Only the pages the pager currently holds are searched, and matching uses contains, so a
        // title also matches a longer title that includes it.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView view = pager.getChildAt(i).findViewById(id);
            // Pages that lack the view id are skipped by the null check.
            if (view != null && view.getText().toString().contains(title)) return pager.getChildAt(i);
        }
        throw new AssertionError("no page shows " + title);
    }

    /** Taps the view on the page that shows the title and opens the editor that tap starts. */
    private <T extends Activity> T editFromDetails(Activity details, int titleId, String title, int tapId, Class<T> editor) {
        page(details, titleId, title).findViewById(tapId).performClick();
        // The details screen starts the editor for a result with the card's extras; open builds it
        // and gives it the shared alarms.
        return open(editor, shadowOf(details).getNextStartedActivityForResult().intent);
    }

    private <T extends Activity> T editFromDetails(Activity details, int titleId, String title, Class<T> editor) {
        // Taps the title view itself.
        return editFromDetails(details, titleId, title, titleId, editor);
    }

    /** Hands the editor's result to the details screen, as Android does when the editor finishes. */
    private static void returnTo(Activity details, Activity editor) {
        // Uses the editor's own intent as the request and passes its result code and data on
        // unchanged.
        shadowOf(details).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** The user's cards of the category on the server, by title, through the app's get-cards call. */
    private Map<String, GetCardsResultData> serverCards(String categoryId) throws Exception {
        GetCardsRequestData request = new GetCardsRequestData();
        request.token = Preference.getString("loginToken", host);
        request.requestId = host.getString(R.string.request_id_get_cards);
        Map<String, GetCardsResultData> cards = new HashMap<>();
        // Blocks on a direct call and keeps only this category's cards, keyed by title, so a
        // second card with the same title would replace the first.
        for (GetCardsResultData card : ApiClient.getClient().create(ApiInterface.class).getCardsData(request).execute().body().getResultData())
            if (card.getCategoryId().equals(categoryId)) cards.put(card.getCardTitle(), card);
        return cards;
    }

    /** Card id → the time its reminder is set for. */
    private static Map<String, Long> reminders() {
        // The application's AlarmManager, which every screen was given through withDeviceAlarms.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        Map<String, Long> reminders = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            reminders.put(shadowOf(alarm.operation).getSavedIntent().getStringExtra("cardId"), alarm.triggerAtTime);
        return reminders;
    }

    private static long at(String dateAndTime) throws Exception {
        // Local wall-clock time in milliseconds, so day + " 08:00" is eight in the morning on the
        // test day.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateAndTime).getTime();
    }

    @Test
    public void timetableCardsAreAddedEditedAndDeleted() throws Exception {
        // Timetable category: id 101, code 11, with an empty came_from as the diary's stack
        // adapter sends.
        EditTimeTableCardsActivity first = open(EditTimeTableCardsActivity.class, diaryAdd("101", "11", "#4a90e2").putExtra("came_from", ""));
        File photo = galleryPhoto();
        // The gallery card opens the picker; the picked photo becomes the card's background, which
        // the server later shows as an http URL.
        first.findViewById(R.id.cv_gallery).performClick();
        pickFromGallery(first, photo);
        sendTimetable(first, "חשבון", "math.png", 8, 0);
        // Adding answers with the timetable result code; the delete below answers RESULT_OK.
        assertEquals(FoloConstant.TIME_TABLE_RESULT_CODE, shadowOf(first).getResultCode());
        sendTimetable(open(EditTimeTableCardsActivity.class, diaryAdd("101", "11", "#4a90e2").putExtra("came_from", "")), "אנגלית", "english.png", 10, 0);
        Map<String, GetCardsResultData> cards = serverCards("101");
        String math = cards.get("חשבון").getId(), english = cards.get("אנגלית").getId();
        assertEquals("math.png", cards.get("חשבון").getCardIcon());
        assertTrue(cards.get("חשבון").getBgImage().startsWith("http"));
        // An 08:00 class gets a reminder at 07:55 on the day.
        assertEquals(at(day + " 08:00") - FIVE_MINUTES, (long) reminders().get(math));

        CardDetailsViewPagerActivity details = details("101", "11", "#4a90e2");
        EditTimeTableCardsActivity editor = editFromDetails(details, R.id.fragment_card_details_title_tv, "חשבון", EditTimeTableCardsActivity.class);
        // Only the time changes; the null icon and the untouched background must keep their stored
        // values, as checked below.
        sendTimetable(editor, "חשבון", null, 8, 45);
        returnTo(details, editor);
        assertEquals("08:45", page(details, R.id.fragment_card_details_title_tv, "חשבון").<TextView>findViewById(R.id.fragment_class_start_time).getText().toString());
        assertEquals("math.png", serverCards("101").get("חשבון").getCardIcon());
        assertEquals(cards.get("חשבון").getBgImage(), serverCards("101").get("חשבון").getBgImage());
        // The same card id's reminder moves from 07:55 to 08:40.
        assertEquals(at(day + " 08:45") - FIVE_MINUTES, (long) reminders().get(math));

        EditTimeTableCardsActivity deleting = editFromDetails(details, R.id.fragment_card_details_title_tv, "אנגלית", EditTimeTableCardsActivity.class);
        deleting.findViewById(R.id.classes_iv_delete).performClick();
        // Delete removes the card on the server and finishes the editor once the answer is
        // handled.
        TestServer.idleUntil(deleting::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(deleting).getResultCode());
        assertEquals(Collections.singleton("חשבון"), serverCards("101").keySet());
        // Deleting the card also cancels its reminder.
        assertFalse(reminders().containsKey(english));
    }

    @Test
    public void classesCardIsEditedFromTheCardDetails() throws Exception {
        // Classes category 102 gets two cards through the timetable editor.
        sendTimetable(open(EditTimeTableCardsActivity.class, diaryAdd("102", "12", "#f5a623").putExtra("came_from", "")), "שחייה", null, 16, 0);
        sendTimetable(open(EditTimeTableCardsActivity.class, diaryAdd("102", "12", "#f5a623").putExtra("came_from", "")), "ציור", null, 17, 30);
        CardDetailsViewPagerActivity details = details("102", "12", "#f5a623");
        // Tapping the text view, not the title, is what opens ClassesEditCardActivity from the
        // details page.
        ClassesEditCardActivity editor = editFromDetails(details, R.id.fragment_card_details_title_tv, "ציור", R.id.fragment_card_details_text_tv, ClassesEditCardActivity.class);
        // The classes editor opens showing the card's stored time.
        assertEquals("17:30", ((TextView) editor.findViewById(R.id.tv_timetable_time)).getText().toString());
        sendTimetable(editor, "ציור ופיסול", null, 18, 0);
        // Editing a classes card answers RESULT_OK, unlike adding through the timetable editor.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        returnTo(details, editor);
        page(details, R.id.fragment_card_details_title_tv, "ציור ופיסול");
        Map<String, GetCardsResultData> cards = serverCards("102");
        // Still two cards, so the edit renamed the card instead of adding one.
        assertEquals(2, cards.size());
        assertEquals("18:00", cards.get("ציור ופיסול").getStartTime());
        // 18:00 gives a reminder at 17:30, thirty minutes before.
        assertEquals(at(day + " 18:00") - 6 * FIVE_MINUTES, (long) reminders().get(cards.get("ציור ופיסול").getId()));
    }

    @Test
    public void cameFromTellsAddingFromEditing() throws Exception {
        // the profile's add (ProfileClassesCardActivity, NewProfileActivity) sends "profile"
        EditTimeTableCardsActivity adding = open(EditTimeTableCardsActivity.class, diaryAdd("101", "11", "#4a90e2").putExtra("came_from", "profile"));
        sendTimetable(adding, "היסטוריה", null, 12, 0);
        // Adding from the profile also answers with the timetable result code.
        assertEquals(FoloConstant.TIME_TABLE_RESULT_CODE, shadowOf(adding).getResultCode());
        String id = serverCards("101").get("היסטוריה").getId();
        // the card details send "CardDetailsViewPagerActivity" with the card: the same editor then edits it
        sendTimetable(open(EditTimeTableCardsActivity.class, diaryAdd("101", "11", "#4a90e2").putExtra("came_from", "CardDetailsViewPagerActivity")
                .putExtra("card_id", id).putExtra("title", "היסטוריה").putExtra("time", "12:00").putExtra("drawable_string", "")), "היסטוריה", null, 13, 0);
        // With came_from naming the details screen and a card_id, the editor updates that card:
        // still one card, now at 13:00.
        assertEquals(Collections.singleton("היסטוריה"), serverCards("101").keySet());
        assertEquals("13:00", serverCards("101").get("היסטוריה").getStartTime());
    }

    @Test
    public void aMissingTitleTimeOrDateIsRefusedWithTheEditorsMessage() throws Exception {
        EditTimeTableCardsActivity timetable = open(EditTimeTableCardsActivity.class, diaryAdd("101", "11", "#4a90e2").putExtra("came_from", ""));
        timetable.findViewById(R.id.btn_timetable_confirm).performClick();
        // The title is checked first: an empty form gets the title error.
        assertRefused(timetable, R.string.error_enter_title);
        ((EditText) timetable.findViewById(R.id.et_timetable_title)).setText("חשבון");
        timetable.findViewById(R.id.btn_timetable_confirm).performClick();
        // With a title but no time, the time error follows.
        assertRefused(timetable, R.string.error_time_selection);

        EditNotesCardsActivity notes = open(EditNotesCardsActivity.class, diaryAdd("103", "13", "#7ed321"));
        notes.findViewById(R.id.card_editor_confirm).performClick();
        // An empty notes form is also refused for its title.
        assertRefused(notes, R.string.error_enter_title);
        CardEditorActivity countdown = open(EditCountdownCardsActivity.class, diaryAdd("104", "14", "#bd10e0").putExtra("came_from", ""));
        CardEditorActivity birthday = open(EditBirthdayCardActivity.class, diaryAdd("106", "16", "#f06292"));
        // The countdown and birthday editors share CardEditorActivity, and both refuse a titled
        // card that has no date.
        for (CardEditorActivity editor : new CardEditorActivity[]{countdown, birthday}) {
            ((EditText) editor.findViewById(R.id.card_editor_title)).setText("בלי תאריך");
            editor.findViewById(R.id.card_editor_confirm).performClick();
            assertRefused(editor, R.string.card_editor_error_date_selection);
        }
        // Nothing was sent for the refused countdown.
        assertFalse(serverCards("104").containsKey("בלי תאריך"));
    }

    @Test
    public void aGalleryPictureWithoutAFilePathIsRefusedAndTheCardIsStillAdded() throws Exception {
        EditTimeTableCardsActivity editor = open(EditTimeTableCardsActivity.class, diaryAdd("101", "11", "#4a90e2").putExtra("came_from", ""));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a gallery app whose picture has a name but no DATA column
        Uri picture = Uri.parse("content://gallery.example/pictures/1");
        // A one-row cursor with only a display name, registered for that URI on the shared content
        // resolver.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Collections.singletonList(OpenableColumns.DISPLAY_NAME));
        row.setResults(new Object[][]{{"picture.jpg"}});
        shadowOf(host.getContentResolver()).setCursor(picture, row);
        editor.findViewById(R.id.cv_gallery).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picture));
        // The editor shows its image error but stays open.
        assertEquals(editor.getString(R.string.error_image_selection), ShadowToast.getTextOfLatestToast());
        sendTimetable(editor, "מדעים", null, 9, 0);
        // The card is still added, with an empty background image.
        assertEquals("", serverCards("101").get("מדעים").getBgImage());
    }

    private static void assertRefused(Activity editor, int message) {
        // Idles first so that toasts posted during validation have been shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(editor.getString(message), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void notesCardsAreAddedEditedAndDeleted() throws Exception {
        EditNotesCardsActivity first = open(EditNotesCardsActivity.class, diaryAdd("103", "13", "#7ed321"));
        // Notes category 103, added with no came_from, as the diary sends it.
        send(first, "שיעורי בית", "עמוד 12");
        assertEquals(FoloConstant.EDIT_NOTES_RESULT_CODE, shadowOf(first).getResultCode());
        // The notes editor answers with its own result code and sends back the card's day as the
        // date extra.
        assertEquals(day, shadowOf(first).getResultIntent().getStringExtra("date"));
        // A second notes add with an empty came_from, as the category screen's adapter sends it.
        send(open(EditNotesCardsActivity.class, diaryAdd("103", "13", "#7ed321").putExtra("came_from", "")), "מבחן", "פרק 3");

        CardDetailsViewPagerActivity details = details("103", "13", "#7ed321");
        EditNotesCardsActivity editor = editFromDetails(details, R.id.edit_notes_title_et, "מבחן", EditNotesCardsActivity.class);
        // The editor opens with the card's stored text.
        assertEquals("פרק 3", ((TextView) editor.findViewById(R.id.card_editor_text)).getText().toString());
        String server = System.getProperty("folo.server");
        // Nothing listens on port 1 on loopback, so the connection is refused and the confirm
        // fails.
        System.setProperty("folo.server", "http://127.0.0.1:1/");
        editor.findViewById(R.id.card_editor_confirm).performClick();
        // The failure shows the general error toast and closes the progress dialog, leaving the
        // editor open for the retry.
        TestServer.idleUntil(() -> editor.getString(R.string.somethingWentWrong).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        System.setProperty("folo.server", server);
        // The retry against the real server saves the new title and text together.
        send(editor, "מבחן בחשבון", "פרק 4");
        returnTo(details, editor);
        page(details, R.id.edit_notes_title_et, "מבחן בחשבון");

        EditNotesCardsActivity deleting = editFromDetails(details, R.id.edit_notes_title_et, "שיעורי בית", EditNotesCardsActivity.class);
        // This delete starts from the editor; the countdown test deletes from the details page
        // instead.
        deleting.findViewById(R.id.card_editor_delete).performClick();
        TestServer.idleUntil(deleting::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(deleting).getResultCode());
        assertEquals(Collections.singleton("מבחן בחשבון"), serverCards("103").keySet());
        assertEquals("פרק 4", serverCards("103").get("מבחן בחשבון").getText());
    }

    @Test
    public void countdownAndDontForgetCardsAreAddedEditedAndDeleted() throws Exception {
        // Expiry is set ten days after the card day.
        LocalDate expiry = LocalDate.parse(day).plusDays(10);
        for (String title : new String[]{"טיול שנתי", "מסיבת סיום"}) {
            EditCountdownCardsActivity editor = open(EditCountdownCardsActivity.class, diaryAdd("104", "14", "#bd10e0").putExtra("came_from", ""));
            editor.findViewById(R.id.card_editor_date).performClick();
            pickDate(expiry);
            editor.findViewById(R.id.card_editor_time).performClick();
            // An 08:00 time gives a reminder at 07:55 on the expiry date, not on the card day.
            pick(8, 0);
            send(editor, title, "");
            assertEquals(FoloConstant.COUNTDOWN_RESULT_CODE, shadowOf(editor).getResultCode());
        }
        Map<String, GetCardsResultData> countdowns = serverCards("104");
        // Both countdowns are kept by id, so their reminders can be checked separately.
        String trip = countdowns.get("טיול שנתי").getId(), party = countdowns.get("מסיבת סיום").getId();
        assertEquals(expiry.toString(), countdowns.get("טיול שנתי").getExpiryDate());
        assertEquals(at(expiry + " 08:00") - FIVE_MINUTES, (long) reminders().get(trip));

        // the time wheel moves the edited card's reminder; the details screen's delete cancels the other's
        CardDetailsViewPagerActivity details = details("104", "14", "#bd10e0");
        EditCountdownCardsActivity editor = editFromDetails(details, R.id.fragment_card_details_title_tv, "מסיבת סיום", EditCountdownCardsActivity.class);
        editor.findViewById(R.id.card_editor_time).performClick();
        // Changing the time to 09:15 moves the party card's reminder to 09:10.
        pick(9, 15);
        send(editor, "מסיבת סיום", "באולם");
        returnTo(details, editor);
        assertEquals(at(expiry + " 09:15") - FIVE_MINUTES, (long) reminders().get(party));
        // The details page's delete icon deletes without opening an editor.
        page(details, R.id.fragment_card_details_title_tv, "טיול שנתי").findViewById(R.id.fragment_card_details_iv_delete).performClick();
        // Waits until DbHelper returns a card with no id for the deleted card, which shows it is
        // gone locally.
        TestServer.idleUntil(() -> new DbHelper(host).getCardDataForCardId(trip).getId() == null);
        assertFalse(serverCards("104").containsKey("טיול שנתי"));
        assertFalse(reminders().containsKey(trip));
        // The edit's new text is shown on the remaining card's page.
        assertEquals("באולם", page(details, R.id.fragment_card_details_title_tv, "מסיבת סיום").<TextView>findViewById(R.id.fragment_card_details_text_tv).getText().toString());

        // a don't-forget card reminds at its own time while its alarm is switched on
        EditCountdownCardsActivity dontForget = open(EditCountdownCardsActivity.class, diaryAdd("105", "15", "#d0021b").putExtra("came_from", ""));
        // Don't-forget category 105 picks only a time, so its reminder falls on the card day.
        dontForget.findViewById(R.id.card_editor_time).performClick();
        pick(18, 30);
        ((CheckBox) dontForget.findViewById(R.id.card_editor_alarm)).setChecked(false);
        send(dontForget, "להביא אישור", "");
        String note = serverCards("105").get("להביא אישור").getId();
        assertFalse(reminders().containsKey(note));
        // Each pass opens a fresh details screen and editor for the same card.
        for (boolean on : new boolean[]{true, false}) {
            EditCountdownCardsActivity switching = editFromDetails(details("105", "15", "#d0021b"), R.id.fragment_card_details_title_tv, "להביא אישור", EditCountdownCardsActivity.class);
            ((CheckBox) switching.findViewById(R.id.card_editor_alarm)).setChecked(on);
            send(switching, "להביא אישור", "");
            // Switching the alarm on schedules it exactly at 18:30 on the day, with no five-minute
            // offset; switching it off cancels it.
            assertEquals(on ? (Long) at(day + " 18:30") : null, reminders().get(note));
        }
    }

    @Test
    public void birthdayCardsAreAddedWithPhotoAndDateEditedAndDeleted() throws Exception {
        File photo = galleryPhoto();
        // Born twelve years before the card day.
        LocalDate born = LocalDate.parse(day).minusYears(12);
        for (String name : new String[]{"נועה", "איתי"}) {
            EditBirthdayCardActivity editor = open(EditBirthdayCardActivity.class, diaryAdd("106", "16", "#f06292"));
            editor.findViewById(R.id.card_editor_date).performClick();
            pickDate(born);
            editor.findViewById(R.id.card_editor_photo_picker).performClick();
            pickFromGallery(editor, photo);
            send(editor, name, "מזל טוב");
            // Each birthday add answers with the birthday result code.
            assertEquals(FoloConstant.BIRTHDAY_RESULT_CODE, shadowOf(editor).getResultCode());
        }
        Map<String, GetCardsResultData> birthdays = serverCards("106");
        String noa = birthdays.get("נועה").getId();
        assertEquals(born.toString(), birthdays.get("נועה").getScheduleDate());
        // The uploaded photo is stored on the server as an http URL.
        assertTrue(birthdays.get("נועה").getImageUrl().startsWith("http"));
        // The reminder falls on the card day at 07:25, five minutes before 07:30, whatever the
        // birth year.
        assertEquals(at(day + " 07:30") - FIVE_MINUTES, (long) reminders().get(noa));

        CardDetailsViewPagerActivity details = details("106", "16", "#f06292");
        // Birthday pages show the name in their own view, not in the shared title view.
        EditBirthdayCardActivity editor = editFromDetails(details, R.id.tv_birthday_view_name, "איתי", EditBirthdayCardActivity.class);
        editor.findViewById(R.id.card_editor_date).performClick();
        pickDate(born.minusYears(1));
        send(editor, "איתי כהן", "מזל טוב");
        returnTo(details, editor);
        page(details, R.id.tv_birthday_view_name, "איתי כהן");
        // Moving the date back a year is stored as the new schedule date.
        assertEquals(born.minusYears(1).toString(), serverCards("106").get("איתי כהן").getScheduleDate());

        EditBirthdayCardActivity deleting = editFromDetails(details, R.id.tv_birthday_view_name, "נועה", EditBirthdayCardActivity.class);
        deleting.findViewById(R.id.card_editor_delete).performClick();
        TestServer.idleUntil(deleting::isFinishing);
        assertFalse(serverCards("106").containsKey("נועה"));
        // Deleting from the editor removes the card on the server and cancels its reminder.
        assertFalse(reminders().containsKey(noa));
    }
}
