/*
 * Follows the add-a-category path end to end: diary, category screen, then the form opened by the
 * stack's last card, with each result handed back up the chain by hand. The first confirm goes to
 * a broken server address and must leave the form usable; the retry succeeds. The new category
 * must show on today's page, both after the results come back and in a freshly built diary, and
 * must not show on the pages next to it.
 */
package com.ixnedex.folo.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixnedex.folo.R;
import com.ixnedex.folo.TestServer;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.fragments.DashboardFragment;
import com.ixnedex.folo.utils.DateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Date;

import static com.ixnedex.folo.TestServer.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17: a category of one's own is created from the category screen and shown on its date only. */
@RunWith(RobolectricTestRunner.class)
public class AddCategoryCardActivityTest {

    private static DashboardActivity openTheDiary() {
        DashboardActivity diary = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Gives the pager a second to register the fragments that page() reads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return diary;
    }

    private static String page(DashboardActivity diary, int position) {
        // Gets the text of the registered fragment at that position; the test treats 14 as today
        // and 13 and 15 as the days around it.
        return texts(((DashboardFragment) diary.dashboardViewPagerAdapter.getRegisteredFragment(position)).mStackView);
    }

    @Test
    public void aNewCategoryIsStoredAndShownOnItsDateOnly() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestServer.signInWithStandardCategories(app);
        DashboardActivity diary = openTheDiary();

        diary.findViewById(R.id.btn_dashboard_add).performClick();
        Intent screenIntent = shadowOf(diary).getNextStartedActivityForResult().intent;
        AddCategoryActivity screen = Robolectric.buildActivity(AddCategoryActivity.class, screenIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup stack = screen.findViewById(R.id.add_category_stack_view);
        // The stack's last child holds the button that opens the form for a new category.
        stack.getChildAt(stack.getChildCount() - 1).findViewById(R.id.iv_add_category).performClick();
        Intent formIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        AddCategoryCardActivity form = Robolectric.buildActivity(AddCategoryCardActivity.class, formIntent).setup().get();
        ((EditText) form.findViewById(R.id.add_category_card_title)).setText("טיול שנתי");
        ((EditText) form.findViewById(R.id.add_category_card_text)).setText("להביא כובע");
        String server = System.getProperty("folo.server");
        // Adding a path to the address makes the first confirm fail; the test counts on the app
        // reading the property on each call, so restoring it lets the retry through.
        System.setProperty("folo.server", server + "missing/");
        form.findViewById(R.id.add_category_card_confirm).performClick();
        // Waits until the confirm button is enabled again, which marks the failed answer as
        // handled.
        TestServer.idleUntil(() -> form.findViewById(R.id.add_category_card_confirm).isEnabled());
        System.setProperty("folo.server", server);
        form.findViewById(R.id.add_category_card_confirm).performClick();
        // The second confirm reaches the server, and the form finishes once the answer is handled.
        TestServer.idleUntil(form::isFinishing);

        shadowOf(screen).receiveResult(formIntent, shadowOf(form).getResultCode(), null);
        // The category screen finishes as soon as it gets the form's result, with no further tap.
        assertTrue(screen.isFinishing());
        shadowOf(diary).receiveResult(screenIntent, shadowOf(screen).getResultCode(), null);
        // Once the screen's result comes back, the diary shows the new title on today's page.
        assertTrue(page(diary, 14).contains("טיול שנתי"));
        String today = DateHelper.getCurrentDateString(new Date());
        // The text is stored locally under today's date, although the page is checked only for the
        // title.
        assertEquals("להביא כובע", new DbHelper(app).getAllUserCategories(today).get(0).getCategoryText());

        // A new diary has to load the category from storage, not from the first diary's views.
        DashboardActivity reopened = openTheDiary();
        assertTrue(page(reopened, 14).contains("טיול שנתי"));
        // The category is dated today, so the pages for the days before and after must not show
        // it.
        assertFalse(page(reopened, 13).contains("טיול שנתי") || page(reopened, 15).contains("טיול שנתי"));
    }
}
