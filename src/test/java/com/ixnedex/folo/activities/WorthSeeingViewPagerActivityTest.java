/*
 * Exercises the pager of TV cards opened as from a reminder, for a fresh user whose day of cards
 * comes from TestServer. Setup registers the first TV card's video with ShadowMediaPlayer as a
 * 60000 ms clip, so a real MediaPlayer built in prepare can be prepared and handed to a
 * VideoView's listener. Helpers find the page actually shown, read icons by resource id and drive
 * seek bars through their stop-tracking callback. They also replay the lifecycle order of going to
 * and coming back from VideoLandScapeActivity, whose result is passed back by hand. The tests
 * cover playback in place, full screen both ways, the web link, recreation, play state across
 * backgrounding and the end of seek-bar polling once a player is destroyed.
 */
package com.ixnedex.folo.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixnedex.folo.R;
import com.ixnedex.folo.TestServer;
import com.ixnedex.folo.apiClasses.GetCardsApi;
import com.ixnedex.folo.apiClasses.LoginApi;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.utils.DateHelper;
import com.ixnedex.folo.utils.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J22 from a TV reminder's tap: the pager of the day's TV cards, the video in place and full screen,
 * the link. Under Robolectric the VideoView only records calls; the test stands in for the player
 * being prepared (a MediaPlayer handed to its prepared listener) and for the clip's length.
 */
@RunWith(RobolectricTestRunner.class)
public class WorthSeeingViewPagerActivityTest {

    /**
     * Today's date string, used for the card fetch, the database lookups and the reminder intent.
     */
    private String today;
    /**
     * URL of the first TV card in the database, registered with the media shadows so players built
     * from it can prepare.
     */
    private String videoUrl;
    /**
     * Plain activity used as context for the APIs, preferences and intents.
     */
    private Activity host;

    /** A fresh user signed in through LoginApi, with the day's cards fetched by GetCardsApi. */
    @Before
    public void signInAndFetchTheDaysCards() throws Exception {
        TestServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // A random id makes each test sign in as a new user.
        new Preference(host).saveString("userId", "tv-" + UUID.randomUUID());
        new LoginApi(host, "facebook", "device").callLoginApi(0);
        // The wait ends once a login token is stored, so the card fetch below runs signed in.
        TestServer.idleUntil(() -> !Preference.getString("loginToken", host).isEmpty());
        today = DateHelper.getCurrentDateString(new Date());
        DbHelper dbHelper = new DbHelper(host);
        new GetCardsApi(host).callGetCardsApi(today, today, "all");
        // The wait needs exactly two cards in category 107, the two pages the pager is later
        // expected to hold.
        TestServer.idleUntil(() -> dbHelper.getCategoryData(today, "107").size() == 2);
        videoUrl = dbHelper.getCategoryData(today, "107").get(0).getVideoUrl();
        // MediaInfo(60000, 0) gives the source a 60000 ms duration and no preparation delay, so
        // prepare() in the helper returns at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoUrl), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** The intent AlarmReceiver's notification opens for a TV card. */
    private ActivityController<WorthSeeingViewPagerActivity> openFromReminder(String cardId) {
        // The test expects cardId to pick the page shown first: 401 and 403 open on different
        // titles.
        Intent intent = new Intent(host, WorthSeeingViewPagerActivity.class);
        intent.putExtra("color", "#50e3c2");
        intent.putExtra("selectedDateStr", today);
        intent.putExtra("categoryCode", "17");
        intent.putExtra("categoryId", "107");
        intent.putExtra("cameFrom", "alarmReceiver");
        intent.putExtra("cardId", cardId);
        return Robolectric.buildActivity(WorthSeeingViewPagerActivity.class, intent).setup();
    }

    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A page is current when its left edge less the pager's left padding equals the scroll
            // offset, e.g. with padding 0 and scrollX 720 it is the page laid out at left 720;
            // throwing rather than returning null makes a missing page fail at once.
            if (page.getLeft() - pager.getPaddingLeft() == pager.getScrollX()) return page;
        }
        throw new AssertionError("no page shown");
    }

    private static String title(View page) {
        return ((TextView) page.findViewById(R.id.tv_worth_seeing_title)).getText().toString();
    }

    private static int icon(View page, int id) {
        // getCreatedFromResId yields the resource id the drawable came from, so icons are compared
        // with R.drawable ids and not by pixels.
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The player the VideoView would prepare (at full volume), handed to its prepared listener, with the clip's length. */
    private MediaPlayer prepare(VideoView videoView) throws Exception {
        // Volume starts at 1 on both channels so that a later mute shows as 0. The VideoView's own
        // prepared listener then gets the player as if the view had prepared it, the view reports
        // a 60000 ms duration, and idle() runs the UI work that follows.
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(videoUrl);
        mediaPlayer.prepare();
        mediaPlayer.setVolume(1f, 1f);
        shadowOf(videoView).getOnPreparedListener().onPrepared(mediaPlayer);
        shadowOf(videoView).setDuration(60000);
        idle();
        return mediaPlayer;
    }

    private static void seek(SeekBar seekBar, int position) {
        seekBar.setProgress(position);
        // setProgress alone does not end a drag, so onStopTrackingTouch is called by hand with the
        // new progress, as a user's release would trigger it.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    private static void idle() {
        // 300 ms of looper time spans three rounds of the 100 ms seek-bar polling plus any short
        // posted UI work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void tvReminderOpensItsCardWhoseVideoPlaysInPlaceAndFullScreenAndWhoseLinkOpensTheWebScreen() throws Exception {
        Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        // A 16x9 frame registered at 2000000 µs for this URL lets the thumbnail check below tell
        // it apart by its width of 16.
        ShadowMediaMetadataRetriever.addFrame(videoUrl, new HashMap<String, String>(), 2000000, frame);
        WorthSeeingViewPagerActivity activity = openFromReminder("401").get();
        ViewPager pager = activity.findViewById(R.id.vp_worth_seeing);
        // Two pages, matching the two category 107 cards fetched in setup.
        assertEquals(2, pager.getAdapter().getCount());
        View page = currentPage(pager);
        assertEquals("חדשות הילדים", title(page));
        ImageView frameView = page.findViewById(R.id.iv_video_frame_thumbnail);
        TestServer.idleUntil(() -> frameView.getDrawable() != null);
        assertEquals(16, ((BitmapDrawable) frameView.getDrawable()).getBitmap().getWidth());

        VideoView videoView = page.findViewById(R.id.video_view);
        page.findViewById(R.id.iv_worth_watching_play).performClick();
        assertTrue(videoView.isPlaying());
        assertEquals(videoUrl, shadowOf(videoView).getVideoURIString());
        MediaPlayer mediaPlayer = prepare(videoView);
        // The first toggle pauses and swaps the icon to ic_play; the second resumes play before
        // the volume and seek checks.
        page.findViewById(R.id.iv_play_toggle).performClick();
        assertFalse(videoView.isPlaying());
        assertEquals(R.drawable.ic_play, icon(page, R.id.iv_play_toggle));
        page.findViewById(R.id.iv_play_toggle).performClick();
        page.findViewById(R.id.iv_volume_toggle).performClick();
        // Muting sets the prepared player's left volume to 0, which is why prepare starts it at 1.
        assertEquals(0f, shadowOf(mediaPlayer).getLeftVolume(), 0f);
        seek(page.findViewById(R.id.seek_bar), 30000);
        // The 30000 ms position reached here is what full screen must then go on from.
        assertEquals(30000, videoView.getCurrentPosition());

        page.findViewById(R.id.iv_fullscreen_toggle).performClick();
        // Full screen is started for result, so its intent comes from the for-result queue and the
        // activity is built from it separately.
        Intent fullScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(VideoLandScapeActivity.class.getName(), fullScreen.getComponent().getClassName());
        VideoLandScapeActivity landscape = Robolectric.buildActivity(VideoLandScapeActivity.class, fullScreen).setup().get();
        VideoView landscapeVideo = landscape.findViewById(R.id.video_view);
        assertTrue(landscapeVideo.isPlaying());
        assertEquals(30000, landscapeVideo.getCurrentPosition());

        page.findViewById(R.id.worth_seeing_url_tv).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, link).setup().get();
        // The link goes through WebActivity, whose WebView must load the card's URL.
        assertEquals("http://www.portal.example/", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /**
     * Full screen hands back the position reached there (by the back key or the full-screen toggle),
     * playing or paused as it was left; opened muted, it mutes only its own player.
     */
    @Test
    public void comingBackFromFullScreenGoesOnAtThePositionAndStateReachedThere() throws Exception {
        // Card 403 opens on the second TV card's page, not the first.
        ActivityController<WorthSeeingViewPagerActivity> controller = openFromReminder("403");
        View page = currentPage((ViewPager) controller.get().findViewById(R.id.vp_worth_seeing));
        assertEquals("סיפורי לילה", title(page));
        VideoView videoView = page.findViewById(R.id.video_view);
        page.findViewById(R.id.iv_worth_watching_play).performClick();
        prepare(videoView);
        page.findViewById(R.id.iv_volume_toggle).performClick();
        seek(page.findViewById(R.id.seek_bar), 10000);

        ActivityController<VideoLandScapeActivity> player = fullScreen(controller, page);
        VideoLandScapeActivity landscape = player.get();
        AudioManager audioManager = (AudioManager) landscape.getSystemService(Context.AUDIO_SERVICE);
        MediaPlayer landscapePlayer = prepare(landscape.findViewById(R.id.video_view));
        // The device's music stream stays unmuted while the landscape player, opened muted from a
        // muted page, starts at volume 0; its own toggle brings it back to 1.
        assertFalse(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
        assertEquals(0f, shadowOf(landscapePlayer).getLeftVolume(), 0f);
        landscape.findViewById(R.id.iv_volume_toggle).performClick();
        assertEquals(1f, shadowOf(landscapePlayer).getLeftVolume(), 0f);
        seek(landscape.findViewById(R.id.seek_bar), 45000);
        // Leaving by the back key must hand back 45000 and the playing state, with the pause icon
        // on the page.
        landscape.onBackPressed();
        back(controller, player);
        assertEquals(45000, videoView.getCurrentPosition());
        assertTrue(videoView.isPlaying());
        assertEquals(R.drawable.ic_pause, icon(page, R.id.iv_play_toggle));

        player = fullScreen(controller, page);
        landscape = player.get();
        prepare(landscape.findViewById(R.id.video_view));
        // This round pauses in full screen and leaves by the full-screen toggle; the page must
        // come back paused at 50000 with the play icon.
        landscape.findViewById(R.id.iv_play_toggle).performClick();
        seek(landscape.findViewById(R.id.seek_bar), 50000);
        landscape.findViewById(R.id.iv_fullscreen_toggle).performClick();
        back(controller, player);
        assertEquals(50000, videoView.getCurrentPosition());
        assertFalse(videoView.isPlaying());
        assertEquals(R.drawable.ic_play, icon(page, R.id.iv_play_toggle));

        // leaving the app and coming back later is no return from full screen: no spinner waits for the player
        controller.pause().stop().restart().resume();
        idle();
        assertEquals(View.GONE, page.findViewById(R.id.worth_seeing_progress_bar).getVisibility());
    }

    @Test
    public void aPageTheSystemRecreatesStillOpensFullScreen() {
        // recreate() rebuilds the pager as a configuration change would; its current page must
        // still start full screen for result.
        WorthSeeingViewPagerActivity activity = openFromReminder("401").recreate().get();
        currentPage((ViewPager) activity.findViewById(R.id.vp_worth_seeing)).findViewById(R.id.iv_fullscreen_toggle).performClick();
        assertEquals(VideoLandScapeActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** Full screen opened paused plays at the first tap, and a trip to the background keeps the user's play or pause. */
    @Test
    public void fullScreenKeepsThePlayStateItWasOpenedWithAndTheUsersChoice() {
        // Opened paused at 20000 ms with sound on, as a paused page would hand it over.
        Intent paused = new Intent(host, VideoLandScapeActivity.class).putExtra("videoUrl", videoUrl).putExtra("videoTime", 20000)
                .putExtra("isPlaying", false).putExtra("isVolumeOn", true);
        ActivityController<VideoLandScapeActivity> player = Robolectric.buildActivity(VideoLandScapeActivity.class, paused).setup();
        // Controls are looked up from the decor view, which covers the whole window.
        View screen = player.get().getWindow().getDecorView();
        VideoView videoView = screen.findViewById(R.id.video_view);
        assertFalse(videoView.isPlaying());
        screen.findViewById(R.id.iv_play_toggle).performClick();
        assertTrue(videoView.isPlaying());
        screen.findViewById(R.id.iv_play_toggle).performClick();
        // After a pause by hand, a pause-stop-restart-resume round must not restart playback; a
        // play tap before the next round must survive it and keep the pause icon.
        player.pause().stop().restart().resume();
        assertFalse(videoView.isPlaying());
        assertEquals(R.drawable.ic_play, icon(screen, R.id.iv_play_toggle));
        screen.findViewById(R.id.iv_play_toggle).performClick();
        player.pause().stop().restart().resume();
        assertTrue(videoView.isPlaying());
        assertEquals(R.drawable.ic_pause, icon(screen, R.id.iv_play_toggle));
    }

    /** Once a player is gone its seek bar no longer follows the video: the 100 ms polling stops with it. */
    @Test
    public void aClosedPlayerStopsFollowingItsVideo() {
        for (Class<? extends Activity> type : Arrays.asList(VideoLandScapeActivity.class, VideoPortraitActivity.class)) {
            // Each player starts playing the same URL and gets a 60000 ms duration, so its seek
            // bar can show a position.
            ActivityController<? extends Activity> player = Robolectric.buildActivity(type, new Intent(host, type).putExtra("videoUrl", videoUrl).putExtra("isPlaying", true)).setup();
            VideoView videoView = player.get().findViewById(R.id.video_view);
            SeekBar seekBar = player.get().findViewById(R.id.seek_bar);
            shadowOf(videoView).setDuration(60000);
            videoView.seekTo(10000);
            idle();
            // After idling, the polling has moved the seek bar to 10000; after destroy, a seek to
            // 20000 must leave it at 10000.
            assertEquals(10000, seekBar.getProgress());
            player.pause().stop().destroy();
            videoView.seekTo(20000);
            idle();
            assertEquals(10000, seekBar.getProgress());
        }
    }

    private static ActivityController<VideoLandScapeActivity> fullScreen(ActivityController<WorthSeeingViewPagerActivity> controller, View page) {
        // peek leaves the intent queued so that back can consume it later; pausing and stopping
        // the pager mirrors it going behind the full-screen player.
        page.findViewById(R.id.iv_fullscreen_toggle).performClick();
        Intent intent = shadowOf(controller.get()).peekNextStartedActivityForResult().intent;
        controller.pause().stop();
        return Robolectric.buildActivity(VideoLandScapeActivity.class, intent).setup();
    }

    /** As on a device: the player pauses, the pager restarts, gets the result and resumes; then the player stops. */
    private static void back(ActivityController<WorthSeeingViewPagerActivity> controller, ActivityController<VideoLandScapeActivity> player) {
        // The player must already be finishing before anything is handed back; the intent consumed
        // here is the one fullScreen only peeked at.
        assertTrue(player.get().isFinishing());
        Intent started = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        player.pause();
        controller.restart();
        // The result arrives between restart and resume, as on a device. The player is stopped and
        // destroyed only after the pager has resumed, and the final idle lets posted updates apply
        // before the assertions.
        shadowOf(controller.get()).receiveResult(started, shadowOf(player.get()).getResultCode(), shadowOf(player.get()).getResultIntent());
        controller.resume();
        player.stop().destroy();
        idle();
    }
}
