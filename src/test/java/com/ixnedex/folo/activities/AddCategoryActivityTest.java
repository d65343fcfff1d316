/*
 * Drives the category screen from a signed-in diary and checks what ends up on the server, in the
 * local database and on the diary's page. Setup signs a fresh user in through TestServer, which
 * also stores the standard categories, then builds DashboardActivity. openCategoryScreen has to
 * run before any card lookup, because it records the intent the diary started for a result. Tests
 * later replay that intent with receiveResult, as Android does when the screen finishes.
 * inactiveOnTheServer fetches the categories again through CategoryApi and waits for a new
 * broadcast before it reads the database.
 */
package com.ixnedex.folo.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnedex.folo.R;
import com.ixnedex.folo.TestServer;
import com.ixnedex.folo.apiClasses.CategoryApi;
import com.ixnedex.folo.apiClients.ApiClient;
import com.ixnedex.folo.apiRequestData.AddCategoryRequestData;
import com.ixnedex.folo.apiRequestData.DeleteCategoryApiRequest;
import com.ixnedex.folo.apiResponseClasses.CategoryResultData;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.fragments.DashboardFragment;
import com.ixnedex.folo.interfaces.ApiInterface;
import com.ixnedex.folo.utils.DateHelper;
import com.ixnedex.folo.utils.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.ixnedex.folo.TestServer.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16: the category screen turns standard categories on and off, stores them and the diary follows. */
@RunWith(RobolectricTestRunner.class)
public class AddCategoryActivityTest {

    private Context app;
    /**
     * The diary built in setup; it starts the category screen and later receives its result.
     */
    private DashboardActivity diary;
    /**
     * Set by openCategoryScreen and passed back to receiveResult, so the diary matches the result
     * to the request it made.
     */
    private Intent categoryScreenIntent;

    @Before
    public void signInAndOpenTheDiary() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Returns only after a login token and the standard categories are stored, because it
        // idles the main looper until both are present.
        TestServer.signInWithStandardCategories(app);
        diary = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Gives the diary's pager a second to register its fragments, which diaryPage reads later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private AddCategoryActivity openCategoryScreen() {
        diary.findViewById(R.id.btn_dashboard_add).performClick();
        // The diary's add button starts the screen for a result; its intent is kept so the extras
        // the diary sets reach the screen built below.
        categoryScreenIntent = shadowOf(diary).getNextStartedActivityForResult().intent;
        AddCategoryActivity screen = Robolectric.buildActivity(AddCategoryActivity.class, categoryScreenIntent).setup().get();
        // Runs work posted while the screen was set up, so its cards exist before card() searches
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The card of the category with that name on the category screen. */
    private View card(AddCategoryActivity screen, String name) {
        ViewGroup stack = screen.findViewById(R.id.add_category_stack_view);
        for (int i = 0; i < stack.getChildCount(); i++) {
            TextView title = stack.getChildAt(i).findViewById(R.id.add_category_last_tv_card_title);
            // Uses contentEquals because getText returns a CharSequence that need not be a String.
            if (name.contentEquals(title.getText())) return stack.getChildAt(i);
        }
        // Throws instead of returning null, so a missing category fails at the lookup and names
        // the card.
        throw new AssertionError("no card " + name);
    }

    private String diaryPage() {
        // Position 14 is the page these tests treat as today; AddCategoryCardActivityTest reads 13
        // and 15 as the days around it.
        DashboardFragment page = (DashboardFragment) diary.dashboardViewPagerAdapter.getRegisteredFragment(14);
        return texts(page.mStackView);
    }

    /** The standard categories the server holds as inactive, fetched again through the app. */
    private List<String> inactiveOnTheServer() throws Exception {
        // Counts the broadcasts sent so far; the wait below ends only once CategoryApi has sent
        // another one after handling the fetch.
        int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        String today = DateHelper.getCurrentDateString(new Date());
        new CategoryApi(app).callCategoryApi("standard", today, today);
        TestServer.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() > sent);
        List<String> names = new ArrayList<>();
        // Reads the database that the fetch has just refreshed, so the order is DbHelper's and not
        // the order of toggling.
        for (CategoryResultData data : new DbHelper(app).getInActiveStandardCategories()) names.add(data.getCategoryName());
        return names;
    }

    private static void toggle(View card) {
        // Clicks the checkbox instead of setting it, so the screen's own click handling runs as it
        // does for a user.
        card.findViewById(R.id.cb_add_category).performClick();
    }

    @Test
    public void uncheckedCategoriesAreStoredAndLeaveTheDiary() throws Exception {
        AddCategoryActivity screen = openCategoryScreen();
        toggle(card(screen, "פתקים"));
        toggle(card(screen, "חוגים"));
        screen.findViewById(R.id.btn_add_category_close).performClick();
        // Closing is handled asynchronously, so the main looper is idled until the screen
        // finishes.
        TestServer.idleUntil(screen::isFinishing);

        // Replays what Android does on finish: the diary gets the screen's result code for the
        // intent it started, with no data.
        shadowOf(diary).receiveResult(categoryScreenIntent, shadowOf(screen).getResultCode(), null);
        // The two toggled categories come back inactive; the second one toggled is listed first
        // because the database decides the order.
        assertEquals(Arrays.asList("חוגים", "פתקים"), inactiveOnTheServer());
        String page = diaryPage();
        // The standard categories that were left on must still show on today's page.
        assertTrue(page.contains("מערכת שעות") && page.contains("ספירה לאחור"));
        assertFalse(page.contains("פתקים") || page.contains("חוגים"));
    }

    @Test
    public void everyCategoryUncheckedIsRefusedWithTheScreensMessage() {
        AddCategoryActivity screen = openCategoryScreen();
        ViewGroup stack = screen.findViewById(R.id.add_category_stack_view);
        // Stops one short of the end because the stack's last child is the add-a-category card,
        // not a standard category; every category card ends up unchecked.
        for (int i = 0; i < stack.getChildCount() - 1; i++) toggle(stack.getChildAt(i));
        screen.findViewById(R.id.btn_add_category_close).performClick();

        // With everything unchecked, the screen refuses to close: it shows its own message and
        // does not finish.
        assertEquals(app.getString(R.string.message_if_all_category_disable), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    /** After a date change the screen reloads: a card is added for the new date, and each category is sent once. */
    @Test
    public void afterADateChangeCardsGoToTheNewDateAndEachCategoryIsSentOnce() throws Exception {
        AddCategoryActivity screen = openCategoryScreen();
        screen.findViewById(R.id.ll_add_category_diary).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month is zero-based, so 0 is January and the editor's date below reads
        // 2030-01-15.
        picker.updateDate(2030, 0, 15);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        // Confirming the date reloads the screen's cards; waiting for the dialog to close keeps
        // the toggle below off the old cards.
        TestServer.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        toggle(card(screen, "חוגים"));
        // The notes card's add button opens the notes editor for the picked date and that
        // category's id.
        card(screen, "פתקים").findViewById(R.id.iv_add_category).performClick();
        Intent editor = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(EditNotesCardsActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("2030-01-15", editor.getStringExtra("date"));
        assertEquals("103", editor.getStringExtra("categoryId"));

        screen.findViewById(R.id.btn_add_category_close).performClick();
        TestServer.idleUntil(screen::isFinishing);
        // Only the single toggled category is stored as inactive after the reload.
        assertEquals(Arrays.asList("חוגים"), inactiveOnTheServer());
    }

    /** Stores a category of one's own for the date on the server, as the adding form does; answers its id. */
    private String createOnTheServer(String name, String date) throws Exception {
        CategoryResultData category = new CategoryResultData();
        category.setCategoryName(name);
        category.setCategoryDate(date);
        category.setBackgroundColor("#ff2957");
        AddCategoryRequestData request = new AddCategoryRequestData();
        request.setToken(Preference.getString("loginToken", app));
        request.setRequestData(category);
        // Calls the API directly and blocks on execute, skipping the app's database, so the app
        // learns of the category only through a later fetch.
        return ApiClient.getClient().create(ApiInterface.class).createCategory(request).execute().body().getResultData().getCategoryId();
    }

    /** Picking a date reloads that date's own categories alone: the other days' and the open cards stay. */
    @Test
    public void pickingADateKeepsTheDiarysOpenCardsAndOtherDaysAndDropsWhatTheServerDeleted() throws Exception {
        LocalDate today = LocalDate.now(), tomorrow = today.plusDays(1);
        // Today's category stays on the server; tomorrow's is fetched into the database and then
        // deleted on the server only.
        createOnTheServer("טיול", today.toString());
        String party = createOnTheServer("מסיבה", tomorrow.toString());
        // Fetches both days' own categories so the database holds tomorrow's row before the server
        // drops it.
        new CategoryApi(app).callCategoryApi("userCategory", today.toString(), tomorrow.toString());
        DbHelper dbHelper = new DbHelper(app);
        // Waits for tomorrow's row, so the delete below comes after the fetch has been handled.
        TestServer.idleUntil(() -> dbHelper.getAllUserCategories(tomorrow.toString()).size() == 1);
        DeleteCategoryApiRequest delete = new DeleteCategoryApiRequest();
        delete.token = Preference.getString("loginToken", app);
        delete.categoryId = party;
        // The delete skips the app, so the local row stays until the screen reloads that date.
        ApiClient.getClient().create(ApiInterface.class).deleteCategory(delete).execute();

        AddCategoryActivity screen = openCategoryScreen();
        screen.findViewById(R.id.ll_add_category_diary).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // getMonthValue counts from 1 but the picker counts from 0, hence the minus one.
        picker.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        TestServer.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Reloading the picked date removed the row that the server no longer has.
        assertTrue(dbHelper.getAllUserCategories(tomorrow.toString()).isEmpty());

        screen.findViewById(R.id.btn_add_category_close).performClick();
        TestServer.idleUntil(screen::isFinishing);
        shadowOf(diary).receiveResult(categoryScreenIntent, shadowOf(screen).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String page = diaryPage();
        // The page text is the failure message; today's own category and the diary's other
        // expected cards must all survive the reload.
        assertTrue(page, page.contains("טיול") && page.contains("הפתעה") && page.contains("יום הולדת לכוכב"));
    }
}
