/*
 * Signs a user in with the standard categories, builds the dashboard and long-presses the first
 * category on one day page to open the edit-categories overlay. The tests then use the overlay's
 * close, add and confirm buttons and its stack's drag listener. After confirming, the first test
 * reloads categories from the server and checks three things: the stored active order, the day
 * page's category stack and the tab strip's touch handling. The second test keeps closing the top
 * category until the overlay refuses and reports it.
 */
package com.ixnedex.folo.fragments;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixnedex.folo.R;
import com.ixnedex.folo.TestServer;
import com.ixnedex.folo.activities.DashboardActivity;
import com.ixnedex.folo.adapters.DashboardViewPagerAdapter;
import com.ixnedex.folo.apiClasses.CategoryApi;
import com.ixnedex.folo.apiResponseClasses.CategoryResultData;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.utils.DateHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.ixnedex.folo.TestServer.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: a long press on the diary's categories opens the edit-categories overlay; the diary follows its changes. */
@RunWith(RobolectricTestRunner.class)
public class EditCategoryFragmentTest {

    private Context app;
    private DashboardActivity diary;
    private ViewGroup stack;

    /**
     * The one-second idle lets the dashboard's posted work run before its stack is touched. The
     * 200 ms idle lets the overlay attach before stackview_active is looked up.
     */
    @Before
    public void signInAndOpenTheOverlay() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestServer.signInWithStandardCategories(app);
        diary = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        page().mStackView.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        stack = diary.findViewById(R.id.stackview_active);
    }

    private DashboardFragment page() {
        // Registered fragment 14 of the dashboard pager is taken as the day page; the cast fails
        // if another kind of fragment is registered there.
        return (DashboardFragment) ((DashboardViewPagerAdapter) diary.viewPager.getAdapter()).getRegisteredFragment(14);
    }

    /**
     * Returns the first overlay card whose joined texts contain the name. Throws if none does, so
     * a misspelt or missing category fails the test at once.
     */
    private View card(String name) {
        for (int i = 0; i < stack.getChildCount(); i++) {
            if (texts(stack.getChildAt(i)).contains(name)) return stack.getChildAt(i);
        }
        throw new AssertionError("no card " + name);
    }

    /**
     * Drags a card by long press onto the place of the card at index {@code to}, as the stack's drag
     * listener sees it; with -1 it is dropped before any move.
     */
    private void drag(View card, int to) {
        shadowOf(Looper.getMainLooper()).idle();
        card.performLongClick();
        // View has no public getter for its drag listener, so it is read from the view's private
        // listener info by reflection.
        View.OnDragListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(stack, "mListenerInfo"), "mOnDragListener");
        // The y for the middle of slot to, assuming equal-height children. With a height of 800
        // and 8 cards, to = 0 gives 0.5 * 800 / 8 = 50.
        float y = (to + 0.5f) * stack.getHeight() / stack.getChildCount();
        if (to >= 0)
            listener.onDrag(stack, DragEvent.obtain(DragEvent.ACTION_DRAG_LOCATION, 1, y, 0, 0, 0, card, null, null, null, null, false));
        // The drag ends with result true at the same y. When to is -1 no location was reported, so
        // the card stays where it was.
        listener.onDrag(stack, DragEvent.obtain(DragEvent.ACTION_DRAG_ENDED, 1, y, 0, 0, 0, card, null, null, null, null, true));
    }

    @Test
    public void reorderedAndSwitchedCategoriesAreStoredAndTheDiaryFollows() throws Exception {
        // Timetable stays closed. Classes is closed and then added again, which the expected list
        // shows puts it last. Countdown is dragged to the top.
        card("מערכת שעות").findViewById(R.id.category_close).performClick();
        card("חוגים").findViewById(R.id.category_close).performClick();
        card("חוגים").findViewById(R.id.category_add).performClick();
        drag(card("פתקים"), -1);
        drag(card("ספירה לאחור"), 0);
        diary.findViewById(R.id.img_confirm_edit_categoryFragment).performClick();
        // The overlay removes itself from test_container once the confirm has been handled.
        TestServer.idleUntil(() -> diary.getSupportFragmentManager().findFragmentById(R.id.test_container) == null);

        // The broadcast count is taken before the call, so the wait ends on a broadcast sent by
        // this reload.
        int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        String today = DateHelper.getCurrentDateString(new Date());
        // Reloading from the server checks that the order and switches were sent and stored there,
        // not only kept locally.
        new CategoryApi(app).callCategoryApi("standard", today, today);
        TestServer.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() > sent);
        List<String> active = new ArrayList<>();
        for (CategoryResultData data : new DbHelper(app).getActiveStandardCategories(false)) active.add(data.getCategoryName());
        assertEquals(Arrays.asList("ספירה לאחור", "פתקים", "לא לשכוח", "ימי הולדת", "שווה לראות", "פרסומת", "חוגים"), active);
        assertTrue(texts(page().mStackView).startsWith("ספירה לאחור|"));
        assertFalse(texts(page().mStackView).contains("מערכת שעות"));
        View tabStrip = ((ViewGroup) diary.findViewById(R.id.tabLayout)).getChildAt(0);
        MotionEvent touch = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0);
        // The tab strip's touch listener must return false for a down event after the overlay
        // closes, so the touch is not consumed.
        assertFalse(shadowOf(tabStrip).getOnTouchListener().onTouch(tabStrip, touch));
    }

    @Test
    public void theLastActiveCategoryCannotBeClosed() {
        // Eight presses would close all eight standard categories; the last press must be refused.
        for (int i = 0; i < 8; i++) stack.getChildAt(0).findViewById(R.id.category_close).performClick();

        assertEquals(app.getString(R.string.message_if_all_category_disable), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new DbHelper(app).getActiveStandardCategories(false).size());
    }
}
