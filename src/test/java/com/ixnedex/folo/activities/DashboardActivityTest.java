/*
 * Exercises DashboardActivity under Robolectric against TestServer after a real sign-in through
 * LoginApi. Most tests add cards on the server with the app's own request class, then open the
 * diary. Opening it runs the ApiService that the activity starts, so the cards land in the local
 * database. Tests then work with the day pages through the pager adapter's registered fragments.
 * Page 14 is the centre day, and each step to a higher index is one day earlier. Because the
 * looper is driven by hand, every tap is followed by idle() or a TestServer.idleUntil wait before
 * the results are read.
 */
package com.ixnedex.folo.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnedex.folo.R;
import com.ixnedex.folo.TestServer;
import com.ixnedex.folo.apiClasses.LoginApi;
import com.ixnedex.folo.apiClients.ApiClient;
import com.ixnedex.folo.apiRequestData.AddCardsRequestData;
import com.ixnedex.folo.apiRequestData.GetCardsRequestData;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.fragments.CardDetailsPagerFragment;
import com.ixnedex.folo.fragments.DashboardFragment;
import com.ixnedex.folo.interfaces.ApiInterface;
import com.ixnedex.folo.utils.ApiService;
import com.ixnedex.folo.utils.DateHelper;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The diary as a signed-in user opens it, on the stand-in server: J5 the day pages, J6 the welcome
 * dialog, J7 a category's cards and their details, J8 sharing a card, J9 a card's link; and the
 * pager's ends, the open worth-seeing colour and the empty panel after a failed category load.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    /**
     * Application context used for preferences, strings, the database helper and system services.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Signs a fresh user in through LoginApi and loads the standard categories, as profile creation does. */
    private void signIn(String userId) throws Exception {
        // Each test calls this first, because it starts the server and every later call needs the
        // login token it stores.
        TestServer.start();
        new Preference(app).saveString("userId", userId);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The login answer arrives asynchronously, so the wait below ends only once a non-empty
        // loginToken has been saved.
        new LoginApi(host, app.getString(R.string.facebook), "device").callLoginApi(0);
        TestServer.idleUntil(() -> !Preference.getString("loginToken", app).isEmpty());
        DbHelper dbHelper = new DbHelper(app);
        // Loading the standard categories fills the local database, and the tests rely on all
        // eight being present before the diary opens.
        FoloConstant.getStandardCategories(host);
        TestServer.idleUntil(() -> dbHelper.getCategoryCount() == 8);
    }

    /** A card the user adds, stored on the server through the app's own request class; answers its id. */
    private String addCard(String categoryId, String categoryCode, String title, String text, String scheduleDate,
                           String scheduleTime, String repeatDayId) throws Exception {
        // Every field is set, with empty strings where a card has no value, so that the request is
        // sent complete.
        AddCardsRequestData card = new AddCardsRequestData();
        card.token = Preference.getString("loginToken", app);
        card.requestId = app.getString(R.string.add_cards_request_id);
        card.categoryId = categoryId;
        card.categoryCode = categoryCode;
        card.cardTitle = title;
        card.text = text;
        card.scheduleDate = scheduleDate;
        card.scheduleTime = scheduleTime;
        card.startTime = "08:00";
        card.endTime = "";
        card.expiryDate = "";
        card.repeatDayId = repeatDayId;
        card.alarm = "0";
        card.imageUrl = "";
        card.bgImage = "";
        // The request is executed synchronously on the test thread, so the card exists on the
        // server before the diary first loads.
        return ApiClient.getClient().create(ApiInterface.class).getAddCards(card).execute().body().getResultData().getId();
    }

    /** Starts the diary and runs the ApiService it starts, until the cards have arrived. */
    private DashboardActivity openDiary() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The diary's first act is to start ApiService, and the assertion fails early if something
        // else was started.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ApiService.class.getName(), service.getComponent().getClassName());
        // The intent service is run directly, since Robolectric does not run started services by
        // itself.
        Robolectric.buildIntentService(ApiService.class, service).handleIntent();
        // The load is treated as finished once a card span start date is saved and the
        // categoryApiCalled flag is back to false.
        TestServer.idleUntil(() -> !Preference.getString("cardApiStartDate", app).isEmpty()
                && !Preference.getBoolean("categoryApiCalled", app));
        idle();
        return dashboard;
    }

    private static void idle() {
        // Advances the main looper one second, so posted and briefly delayed UI work runs before
        // the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static DashboardFragment page(DashboardActivity dashboard, int position) {
        // Only fragments the adapter has registered are returned, so a page that has not been
        // created gives null.
        return (DashboardFragment) dashboard.dashboardViewPagerAdapter.getRegisteredFragment(position);
    }

    /** Whether the centre page, page 14, is the given day, as after a reload around it. */
    private static boolean centredOn(DashboardActivity dashboard, String day) {
        // Used as an idleUntil condition, so it tolerates a missing page 14 instead of failing
        // while the reload is in progress.
        return dashboard.viewPager.getCurrentItem() == 14 && page(dashboard, 14) != null
                && day.equals(page(dashboard, 14).currentFragmentDate());
    }

    /** Taps the category at the given place of the day's stack and then its first card, and answers the details page. */
    private static View openCard(DashboardActivity dashboard, int categoryPlace) {
        // Within a day's stack, place 2 is the category whose id is 101 and place 6 is the one
        // whose id is 105, as the card-adding tests use them.
        DashboardFragment today = page(dashboard, 14);
        today.mStackView.getChildAt(categoryPlace).performClick();
        idle();
        // Each caller adds exactly one card to the opened category, so the list must show exactly
        // one child.
        assertEquals(View.VISIBLE, today.cardListStackView.getVisibility());
        assertEquals(1, today.cardListStackView.getChildCount());
        today.cardListStackView.getChildAt(0).performClick();
        idle();
        // The card details open as a fragment in test_container, on top of the pages.
        Fragment overlay = dashboard.getSupportFragmentManager().findFragmentById(R.id.test_container);
        assertTrue(overlay instanceof CardDetailsPagerFragment);
        return overlay.getView();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only visible TextViews count, and EditTexts are included since they are TextViews. A
        // hidden text or a view that is neither a text nor a group adds nothing.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            // Children are visited depth first, so texts come out in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static String day(int daysFromToday) {
        // A positive offset gives a later day and a negative offset an earlier one, formatted the
        // way the app stores dates. For example, day(-14) is two weeks ago.
        return DateHelper.getCurrentDateString(DateHelper.getDateWithDiffOfDays(daysFromToday, new Date()));
    }

    @Test
    public void dayPagesShowTheServersCategoriesAndEachCardOnItsDay() throws Exception {
        signIn("diary-days");
        // Category 101 with no repeat day puts this card on tomorrow only.
        addCard("103", "13", "להביא ספר", "", day(1), "", "");
        DashboardActivity dashboard = openDiary();

        // Page 13 is one day after the centre, which is why it is tomorrow.
        DashboardFragment today = page(dashboard, 14), tomorrow = page(dashboard, 13);
        assertEquals(day(0), today.currentFragmentDate());
        // the two open cards of the day and the eight standard categories
        assertEquals(10, today.mStackView.getChildCount());
        assertTrue(texts(tomorrow.mStackView).contains("להביא ספר"));
        assertFalse(texts(today.mStackView).contains("להביא ספר"));

        // the tab strip names each page's weekday, and a tap moves to that day
        ViewGroup strip = (ViewGroup) ((ViewGroup) dashboard.findViewById(R.id.tabLayout)).getChildAt(0);
        // Tab 17 matches page 17, three days before today, so it must carry the weekday name of
        // day(-3).
        assertEquals(FoloConstant.convertDayName(app, DateHelper.getDayOfWeek(DateHelper.getDateWithDiffOfDays(-3, new Date()))),
                ((TextView) strip.getChildAt(17)).getText().toString());
        // Two pixels inside the tab's left edge keeps the touch on that tab. A down at time 0 and
        // an up at time 10 ms form one tap.
        float x = strip.getChildAt(17).getLeft() + 2;
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 5, 0));
        idle();
        assertEquals(17, dashboard.viewPager.getCurrentItem());

        // a category opened and closed again gives the footer back, whose picker reloads the pages around a date
        View notes = page(dashboard, 17).mStackView.getChildAt(4);
        notes.performClick();
        idle();
        assertTrue(dashboard.isFooterHidden);
        notes.performClick();
        idle();
        assertFalse(dashboard.isFooterHidden);
        assertEquals(0f, dashboard.dashboardFooter.getTranslationY(), 0f);
        // This footer item opens a DatePickerDialog, which is then read back as the latest dialog.
        dashboard.findViewById(R.id.ll_dashboard_diary).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar picked = Calendar.getInstance();
        picked.setTime(DateHelper.getDateWithDiffOfDays(40, new Date()));
        // Picking the date 40 days ahead makes the pager reload around it. The card span starts 14
        // days before the new centre, at day(26), since 40 - 14 = 26.
        picker.updateDate(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        TestServer.idleUntil(() -> centredOn(dashboard, day(40)));
        assertEquals(day(26), Preference.getString("cardApiStartDate", app));
    }

    @Test
    public void dayPagesTheSystemRecreatesShowTheirOwnDays() throws Exception {
        signIn("diary-recreated");
        // The activity is recreated without opening the diary or running the service. Restored
        // pages must therefore work out their dates by themselves: page 14 is today and page 13 is
        // tomorrow.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().recreate().get();
        idle();
        assertEquals(day(0), page(dashboard, 14).currentFragmentDate());
        assertEquals(day(1), page(dashboard, 13).currentFragmentDate());
    }

    @Test
    public void swipingPastEitherEndLoadsTheNextSpanAndBackToTodayReturns() throws Exception {
        signIn("diary-ends");
        DashboardActivity dashboard = openDiary();
        ViewPager pager = dashboard.viewPager;

        // the last page is 14 days before the centre; dragging on past it loads the span around the day before it
        pager.setCurrentItem(28, false);
        idle();
        pager.beginFakeDrag();
        // A negative drag at the last page pushes beyond it, which is what triggers the reload.
        pager.fakeDragBy(-60);
        pager.endFakeDrag();
        TestServer.idleUntil(() -> centredOn(dashboard, day(-15)));
        assertEquals(day(-29), Preference.getString("cardApiStartDate", app));
        assertEquals(day(-1), Preference.getString("cardApiEndDate", app));

        // page 1 is 13 days after the centre; dragging on to the first page loads the span around the day after it
        pager.setCurrentItem(1, false);
        idle();
        pager.beginFakeDrag();
        pager.fakeDragBy(60);
        pager.endFakeDrag();
        TestServer.idleUntil(() -> centredOn(dashboard, day(-1)));
        assertEquals(day(-15), Preference.getString("cardApiStartDate", app));
        assertEquals(day(13), Preference.getString("cardApiEndDate", app));

        // The back-to-current button returns the pages to today at position 14.
        dashboard.findViewById(R.id.activity_dashboard_back_to_current_tv).performClick();
        idle();
        assertTrue(centredOn(dashboard, day(0)));
    }

    @Test
    public void theWelcomeDialogGreetsTheUserOnce() throws Exception {
        signIn("diary-welcome");
        new Preference(app).saveString("userName", "נועה");
        new Preference(app).saveString("gender", "1");
        openDiary();
        // Three seconds are advanced, more than idle() gives, so the dialog has time to appear
        // after the diary opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());
        // The welcome text is expected to contain the user name saved above.
        assertTrue(((TextView) welcome.findViewById(R.id.tv_introduction_welcome_dialog)).getText().toString().contains("נועה"));
        welcome.findViewById(R.id.btn__welcome_dialog).performClick();
        assertFalse(welcome.isShowing());

        // Dialog history is cleared, so a second greeting would have to come from the newly built
        // activity.
        ShadowDialog.reset();
        Robolectric.buildActivity(DashboardActivity.class).setup();
        // Four seconds give the second activity at least as long as the first had. Any dialog it
        // shows must not be the welcome one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == null || latest.findViewById(R.id.btn__welcome_dialog) == null);
    }

    @Test
    public void aCategoryShowsItsCardsWhoseDetailsTickHomeworkDoneAndOpenTheEditor() throws Exception {
        signIn("diary-homework");
        // The repeat day is today's weekday number as text, so this card of category 101 shows
        // today.
        String cardId = addCard("101", "11", "חשבון", "עמוד 12", day(0), "", "" + DateHelper.getDayOfWeek(new Date()));
        DashboardActivity dashboard = openDiary();
        View details = openCard(dashboard, 2);
        assertEquals("עמוד 12", ((TextView) details.findViewById(R.id.fragment_card_details_text_tv)).getText().toString());

        // Ticking the checkbox is expected to leave the card's text empty in the local database
        // after the server call. The wait polls that database and then refreshes the view.
        details.findViewById(R.id.cb_fragment_card_details).performClick();
        DbHelper dbHelper = new DbHelper(app);
        TestServer.idleUntil(() -> dbHelper.getCardDataForCardId(cardId).getText().isEmpty());
        idle();
        assertEquals("", ((TextView) details.findViewById(R.id.fragment_card_details_text_tv)).getText().toString());

        // Tapping the title opens the timetable editor, with the card id passed as card_id.
        details.findViewById(R.id.fragment_card_details_title_tv).performClick();
        Intent editor = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(EditTimeTableCardsActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(cardId, editor.getStringExtra("card_id"));
    }

    @Test
    public void theDetailsOfADontForgetCardTurnItsAlarmOnAndOffOpenItsEditorAndDeleteIt() throws Exception {
        signIn("diary-dont-forget");
        // This card of category 105 has schedule time 07:30 and no repeat day, and that time is
        // expected again in the editor's time extra.
        String cardId = addCard("105", "15", "תלבושת ספורט", "", day(0), "07:30", "");
        DashboardActivity dashboard = openDiary();
        View details = openCard(dashboard, 6);
        DbHelper dbHelper = new DbHelper(app);

        // The notifications icon toggles the card's alarm, first to "1" and then back to "0", as
        // saved in the local database after each server answer.
        details.findViewById(R.id.fragment_card_details_iv_notifications).performClick();
        TestServer.idleUntil(() -> "1".equals(dbHelper.getCardDataForCardId(cardId).getAlarm()));
        idle();
        details.findViewById(R.id.fragment_card_details_iv_notifications).performClick();
        TestServer.idleUntil(() -> "0".equals(dbHelper.getCardDataForCardId(cardId).getAlarm()));
        idle();

        details.findViewById(R.id.fragment_card_details_text_tv).performClick();
        Intent editor = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(EditCountdownCardsActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("07:30", editor.getStringExtra("time"));

        // Deleting closes the details overlay and removes the card from today's local data for
        // category 105. It is checked separately that the server reports the id among today's
        // deleted cards.
        details.findViewById(R.id.fragment_card_details_iv_delete).performClick();
        TestServer.idleUntil(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.test_container) == null);
        assertEquals(0, dbHelper.getCategoryData(day(0), "105").size());
        GetCardsRequestData request = new GetCardsRequestData();
        request.token = Preference.getString("loginToken", app);
        request.startDate = day(0);
        request.endDate = day(0);
        assertTrue(ApiClient.getClient().create(ApiInterface.class).getCardsData(request).execute().body().getDeletedCards().contains(cardId));
    }

    @Test
    public void sharingACardAsksForStorageShowsTheRefusalDialogAndSharesItsScreenshot() throws Exception {
        signIn("diary-share");
        addCard("101", "11", "אנגלית", "", day(0), "", "" + DateHelper.getDayOfWeek(new Date()));
        DashboardActivity dashboard = openDiary();
        View details = openCard(dashboard, 2);

        details.findViewById(R.id.fragment_card_details_share).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(dashboard).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Every permission asked for is answered PERMISSION_DENIED, which must bring up the
        // refusal dialog.
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        dashboard.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertTrue(refusal.isShowing());

        // The retry button asks again, and this time the permissions are granted both in the
        // shadow application and in the result.
        refusal.findViewById(R.id.retryBtn).performClick();
        asked = shadowOf(dashboard).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED.
        int[] granted = new int[asked.requestedPermissions.length];
        dashboard.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose stream URI must open to a bitmap of nonzero
        // width.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri screenshot = share.getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap image = BitmapFactory.decodeStream(app.getContentResolver().openInputStream(screenshot));
        assertTrue(image.getWidth() > 0);
    }

    @Test
    public void theCelebrityCardsLinkOpensInTheWebScreen() throws Exception {
        signIn("diary-link");
        DashboardActivity dashboard = openDiary();
        // Stack place 1 on today's page holds the card with the celeb birthday button.
        page(dashboard, 14).mStackView.getChildAt(1).findViewById(R.id.rl_button_celeb_birthday).performClick();
        Intent web = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        // The link must be the server's base URL followed by files/share.html.
        assertEquals(TestServer.start().getUrl() + "files/share.html", url);

        WebActivity webActivity = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals("127.0.0.1", ((TextView) webActivity.findViewById(R.id.titleWebview)).getText().toString());
        assertEquals(url, shadowOf((WebView) webActivity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void anOpenedWorthSeeingCategoryShowsItsColourBehindItsCards() throws Exception {
        signIn("diary-colour");
        DashboardActivity dashboard = openDiary();
        DashboardFragment today = page(dashboard, 14);
        // Stack place 8 is the worth-seeing category. When it is opened, its background image must
        // be a plain colour drawable of tvCardBackgroundColor.
        View worthSeeing = today.mStackView.getChildAt(8);
        worthSeeing.performClick();
        idle();
        Drawable background = ((ImageView) worthSeeing.findViewById(R.id.card_bg_Image)).getDrawable();
        assertTrue(background instanceof ColorDrawable);
        assertEquals(app.getResources().getColor(R.color.tvCardBackgroundColor), ((ColorDrawable) background).getColor());
    }

    @Test
    public void afterAFailedCategoryLoadAnEmptyCategoryShowsItsEmptyPanelNotAProgressPanel() throws Exception {
        signIn("diary-offline");
        DashboardActivity dashboard = openDiary();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before the date picker triggers a
        // reload.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        dashboard.findViewById(R.id.ll_dashboard_diary).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Confirming the picker without changing the date still reloads around it, and the
        // category load fails offline.
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();

        DashboardFragment today = page(dashboard, 14);
        // Opening stack place 4 after that failure must show the empty panel, with the progress
        // panel gone.
        today.mStackView.getChildAt(4).performClick();
        idle();
        assertEquals(View.VISIBLE, today.getView().findViewById(R.id.fragment_dashboard_empty_card_layout).getVisibility());
        assertEquals(View.GONE, today.getView().findViewById(R.id.fragment_dashboard_progress_bar_layout).getVisibility());
    }

    @Test
    public void theAdCategoryShowsTheServersAdBetweenItsScheduleAndExpiryDates() throws Exception {
        signIn("diary-ad");
        DashboardActivity dashboard = openDiary();
        DashboardFragment today = page(dashboard, 14);
        // Stack place 9 is the ad category. It is expected to list one card, titled as the
        // server's ad.
        today.mStackView.getChildAt(9).performClick();
        idle();
        assertEquals(1, today.cardListStackView.getChildCount());
        assertEquals("ספרים חדשים בספרייה", ((TextView) today.cardListStackView.getChildAt(0).findViewById(R.id.tv_adv_card_title)).getText().toString());
    }

    /** On a phone-sized screen each card of an opened category shows its time and title whole, inside the page. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anOpenedCategoryShowsEachCardsTimeAndTitleWhole() throws Exception {
        signIn("diary-titles");
        String weekday = "" + DateHelper.getDayOfWeek(new Date());
        addCard("101", "11", "מתמטיקה", "", day(0), "", weekday);
        addCard("101", "11", "מדעים", "", day(0), "", weekday);
        DashboardActivity dashboard = openDiary();
        DashboardFragment today = page(dashboard, 14);
        today.mStackView.getChildAt(2).performClick();
        idle();

        // Both cards added to category 101 for today must be listed.
        assertEquals(2, today.cardListStackView.getChildCount());
        for (int i = 0; i < 2; i++) {
            for (int id : new int[]{R.id.tv_timetable_card_time, R.id.tv_timetable_card_title}) {
                TextView text = today.cardListStackView.getChildAt(i).findViewById(id);
                Rect shown = new Rect();
                // The text must be on screen, and its visible rectangle must be as tall as the
                // view, so nothing is clipped by the page.
                assertTrue(text.getGlobalVisibleRect(shown));
                assertEquals(text.getHeight(), shown.height());
                // The laid-out text must fit in the view's height minus its top and bottom
                // padding, so no line is cut off.
                assertTrue(text.getLayout().getHeight() <= text.getHeight() - text.getTotalPaddingTop() - text.getTotalPaddingBottom());
            }
        }
    }
}
