/*
 * Takes one own category through its life against TestServer. It is added for today through
 * AddCategoryCardActivity, found as the last card of the diary's page 14, opened into its detail
 * screen, renamed through UpdateCategoryCardActivity and then deleted. Results between the
 * separately built activities are handed over by hand through shadowOf(...).receiveResult. After
 * each change the server's copy is fetched again through CategoryApi into the local database, so
 * each check covers both the shown title and what the server kept.
 */
package com.ixnedex.folo.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnedex.folo.R;
import com.ixnedex.folo.TestServer;
import com.ixnedex.folo.apiClasses.CategoryApi;
import com.ixnedex.folo.apiResponseClasses.CategoryResultData;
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
import java.util.List;

import static com.ixnedex.folo.TestServer.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J18: a category of one's own is opened from the diary, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class UserCategoryCardDetailActivityTest {

    /** The names of today's categories of one's own, fetched again from the server through the app. */
    private static String ownCategoriesOnTheServer(Context app, String today) throws Exception {
        // Broadcasts sent so far are counted first, so the wait ends on the broadcast this fetch
        // triggers and not on an earlier one.
        int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        new CategoryApi(app).callCategoryApi("userCategory", today, today);
        TestServer.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() > sent);
        List<CategoryResultData> own = new DbHelper(app).getAllUserCategories(today);
        // An empty string stands for no own category left on that day; otherwise only the first
        // one's name is returned.
        return own.isEmpty() ? "" : own.get(0).getCategoryName();
    }

    @Test
    public void ownCategoryIsOpenedEditedAndDeleted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestServer.signInWithStandardCategories(app);
        String today = DateHelper.getCurrentDateString(new Date());
        AddCategoryCardActivity form = Robolectric.buildActivity(AddCategoryCardActivity.class,
                new Intent(app, AddCategoryCardActivity.class).putExtra("selectedDate", today)).setup().get();
        ((EditText) form.findViewById(R.id.add_category_card_title)).setText("טיול שנתי");
        form.findViewById(R.id.add_category_card_confirm).performClick();
        TestServer.idleUntil(form::isFinishing);
        DashboardActivity diary = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second of looper time lets the diary build its pages before the fragment registered
        // at 14 is taken from the adapter.
        DashboardFragment page = (DashboardFragment) diary.dashboardViewPagerAdapter.getRegisteredFragment(14);

        ViewGroup stack = page.mStackView;
        // The new own category is expected as the last child of the stack; its list item is
        // clicked, which starts the detail screen for result.
        stack.getChildAt(stack.getChildCount() - 1).findViewById(R.id.last_frame_list_card_item).performClick();
        Intent cardIntent = shadowOf(diary).getNextStartedActivityForResult().intent;
        UserCategoryCardDetailActivity card = Robolectric.buildActivity(UserCategoryCardDetailActivity.class, cardIntent).setup().get();
        assertEquals("טיול שנתי", ((TextView) card.findViewById(R.id.user_category_detail_title)).getText().toString());

        card.findViewById(R.id.user_category_detail_edit).performClick();
        Intent editIntent = shadowOf(card).getNextStartedActivityForResult().intent;
        UpdateCategoryCardActivity edit = Robolectric.buildActivity(UpdateCategoryCardActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.add_category_card_title)).setText("טיול לים");
        String server = System.getProperty("folo.server");
        // With "missing/" added to the server address the first save is expected to fail; waiting
        // for the confirm button to be enabled again checks that the form lets the user retry, and
        // the address is restored before the second click succeeds.
        System.setProperty("folo.server", server + "missing/");
        edit.findViewById(R.id.add_category_card_confirm).performClick();
        TestServer.idleUntil(() -> edit.findViewById(R.id.add_category_card_confirm).isEnabled());
        System.setProperty("folo.server", server);
        edit.findViewById(R.id.add_category_card_confirm).performClick();
        TestServer.idleUntil(edit::isFinishing);
        shadowOf(card).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("טיול לים", ((TextView) card.findViewById(R.id.user_category_detail_title)).getText().toString());
        assertEquals("טיול לים", ownCategoriesOnTheServer(app, today));

        card.findViewById(R.id.user_category_detail_delete).performClick();
        TestServer.idleUntil(card::isFinishing);
        // The detail screen's result code goes back to the diary with no data, after which the
        // page's stack must no longer show any title containing the word.
        shadowOf(diary).receiveResult(cardIntent, shadowOf(card).getResultCode(), null);
        assertFalse(texts(page.mStackView).contains("טיול"));
        assertEquals("", ownCategoriesOnTheServer(app, today));
    }
}
