/*
 * Routes from the splash screen are checked by seeding Preference with the login flag, name and
 * gender, building the activity and advancing the main looper four seconds so its delayed step
 * runs. The started activity, and in one case the started service, are read from Robolectric's
 * shadows. A new user sees the login panel and a pager with an adapter. A signed-in user with a
 * name and gender goes to the diary and starts TimeStampService, while empty name and gender lead
 * to profile creation. A login tap before the delay ends must start just one screen and no
 * service.
 */
package com.ixnedex.folo.activities;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ixnedex.folo.R;
import com.ixnedex.folo.utils.Preference;
import com.ixnedex.folo.utils.TimeStampService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J1: the splash routes a new user to the login panel, a signed-in user to the diary or to profile creation. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private SplashActivity startSplash() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Four seconds of looper time lets the splash's delayed routing run; with a shorter idle
        // nothing would be started yet and the assertions would read null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return activity;
    }

    private void signIn(String name, String gender) {
        // The flag, name and gender go into the application's preferences, which the splash reads
        // when it starts; empty name and gender count as no profile in the last test.
        Preference preference = new Preference(RuntimeEnvironment.getApplication());
        preference.saveBoolean("isUserLogin", true);
        preference.saveString("userName", name);
        preference.saveString("gender", gender);
    }

    @Test
    public void newUserSeesTheLoginPanelWhoseButtonOpensSignIn() {
        SplashActivity splash = startSplash();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.bottomTextLayout).getVisibility());
        assertNotNull(((android.support.v4.view.ViewPager) splash.findViewById(R.id.splash_viewPager)).getAdapter());
        splash.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginSocialActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInUserWithNameAndGenderGoesToTheDiary() {
        signIn("נועה", "1");
        SplashActivity splash = startSplash();
        assertEquals(DashboardActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TimeStampService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void aTapOnTheLoginButtonBeforeTheSplashEndsOpensOnlyTheScreenItChose() {
        signIn("נועה", "1");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The first read consumes the screen the tap chose; the null that follows shows the
        // delayed routing did not start the diary as well, and no TimeStampService was started
        // either.
        assertEquals(CreatProfileActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void signedInUserWithoutAProfileGoesToProfileCreation() {
        signIn("", "");
        SplashActivity splash = startSplash();
        assertEquals(CreatProfileActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
