/*
 * Signs a fresh user in, loads the standard categories, opens the dashboard and runs the
 * data-loading service it starts, then waits until today's two worth-seeing cards are stored. The
 * test taps the worth-seeing category and one of its cards on the current day page to open the
 * pager overlay. On the overlay it plays a video, switches pages and checks that the video stops
 * and its toggle icon resets. Finally it taps a page's link and checks that the web screen is
 * started with that link.
 */
package com.ixnedex.folo.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixnedex.folo.R;
import com.ixnedex.folo.TestServer;
import com.ixnedex.folo.activities.DashboardActivity;
import com.ixnedex.folo.activities.WebActivity;
import com.ixnedex.folo.apiClasses.LoginApi;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.utils.ApiService;
import com.ixnedex.folo.utils.DateHelper;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Date;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22 from the diary: the worth-seeing category's cards open in WorthSeeingPagerFragment over the day page. */
@RunWith(RobolectricTestRunner.class)
public class WorthSeeingPagerFragmentTest {

    /** A fresh user signed in through LoginApi, the diary opened and the cards its ApiService loads. */
    private DashboardActivity openDiary() throws Exception {
        TestServer.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A random user id makes each run a new user on the test server, so no cards or settings
        // carry over.
        new Preference(host).saveString("userId", "tv-" + UUID.randomUUID());
        new LoginApi(host, "facebook", "device").callLoginApi(0);
        // A non-empty login token marks the end of the asynchronous login.
        TestServer.idleUntil(() -> !Preference.getString("loginToken", host).isEmpty());
        DbHelper dbHelper = new DbHelper(host);
        FoloConstant.getStandardCategories(host);
        // Waits until all eight standard categories are stored before the dashboard is built from
        // them.
        TestServer.idleUntil(() -> dbHelper.getCategoryCount() == 8);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Robolectric only records started services, so the service intent the dashboard started
        // is taken and ApiService handles it directly on this thread.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(ApiService.class, service).handleIntent();
        String today = DateHelper.getCurrentDateString(new Date());
        // Both the two stored cards and a cleared categoryApiCalled flag are needed, so the
        // category load has finished as well.
        TestServer.idleUntil(() -> dbHelper.getCategoryData(today, "107").size() == 2
                && !Preference.getBoolean("categoryApiCalled", host));
        idle(1000);
        return dashboard;
    }

    /**
     * The page on screen is the child whose left edge, less the pager's padding, equals the scroll
     * offset. For example, a page at left 1080 is shown when scrollX is 1080 and the padding is 0.
     * Throws if no child lines up.
     */
    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() - pager.getPaddingLeft() == pager.getScrollX()) return page;
        }
        throw new AssertionError("no page shown");
    }

    /** Taps the item of a card stack that shows the text. */
    private static void tap(ViewGroup stack, String text) {
        // Clicks the first child of the stack that contains a TextView with exactly this text,
        // then idles two seconds so what it opens can attach.
        for (int i = 0; i < stack.getChildCount(); i++) {
            if (shows(stack.getChildAt(i), text)) {
                stack.getChildAt(i).performClick();
                idle(2000);
                return;
            }
        }
        throw new AssertionError("not shown: " + text);
    }

    /**
     * Depth-first search that needs the whole text to match; a TextView with a longer text
     * containing it does not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) return text.equals(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static String title(View page) {
        return ((TextView) page.findViewById(R.id.tv_worth_seeing_title)).getText().toString();
    }

    private static void idle(int milliseconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    /** A swipe stops the video on the page left (either side); the link opens in the web screen. */
    @Test
    public void diaryTvCardsStopTheVideoOfThePageSwipedAwayFromAndOpenTheirLink() throws Exception {
        DashboardActivity dashboard = openDiary();
        View day = currentPage((ViewPager) dashboard.findViewById(R.id.vp_dashboard));
        tap((ViewGroup) day.findViewById(R.id.fragment_dashboard_stackview_main), "שווה לראות");
        tap((ViewGroup) day.findViewById(R.id.fragment_dashboard_card_stackview), "חדשות הילדים");
        WorthSeeingPagerFragment overlay = (WorthSeeingPagerFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.test_container);
        ViewPager pager = overlay.getView().findViewById(R.id.vp_worth_seeing);
        assertEquals(2, pager.getAdapter().getCount());

        View first = currentPage(pager);
        assertEquals("חדשות הילדים", title(first));
        first.findViewById(R.id.iv_worth_watching_play).performClick();
        VideoView firstVideo = first.findViewById(R.id.video_view);
        assertTrue(firstVideo.isPlaying());
        // 1 - current flips between pages 0 and 1, so this works whichever page the pager opened
        // on.
        pager.setCurrentItem(1 - pager.getCurrentItem());
        idle(300);
        assertFalse(firstVideo.isPlaying());
        // After the swipe the play toggle must be built from the ic_play drawable again.
        assertEquals(R.drawable.ic_play, shadowOf(((ImageView) first.findViewById(R.id.iv_play_toggle)).getDrawable()).getCreatedFromResId());

        // Child order need not follow page order, so the second page is whichever child is not the
        // first.
        View second = pager.getChildAt(pager.getChildAt(0) == first ? 1 : 0);
        assertEquals("סיפורי לילה", title(second));
        second.findViewById(R.id.iv_worth_watching_play).performClick();
        pager.setCurrentItem(1 - pager.getCurrentItem());
        idle(300);
        assertFalse(((VideoView) second.findViewById(R.id.video_view)).isPlaying());

        // With only two pages both stay attached, so the first page's link can still be tapped
        // after the swipe.
        first.findViewById(R.id.worth_seeing_url_tv).performClick();
        Intent link = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://www.portal.example/", link.getStringExtra("url"));
    }
}
