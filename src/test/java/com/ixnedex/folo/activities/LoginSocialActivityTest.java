/*
 * Drives the Facebook sign-in screen under Robolectric and checks where it sends a new user, a
 * returning user and a failed profile request. Before any activity is built, each test starts a
 * private FoloServer, and afterwards it starts the shared TestServer again, so the fixed Facebook
 * account is unknown to the server when every test begins. signInWithFacebook clicks the sign-in
 * button and waits on the main looper for the next screen. It returns that screen's Intent, which
 * the tests feed into the activity they build next.
 */
package com.ixnedex.folo.activities;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.ixnedex.folo.R;
import com.ixnedex.folo.TestServer;
import com.ixnedex.folo.utils.Preference;
import com.ixnedex.folo.utils.SaveLoginData;
import com.ixnedex.folo.utils.TimeStampService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;

import server.FoloServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: sign in with Facebook; a new user goes on to profile creation, a returning one with a profile to the diary. */
@RunWith(RobolectricTestRunner.class)
public class LoginSocialActivityTest {

    private FoloServer server;

    // The Facebook stand-in signs in one fixed account, so each test has a server of its own on which it is new.
    @Before
    public void startOwnServer() {
        server = FoloServer.start(0);
        // The URL goes into the folo.server property before any activity is built, so requests
        // made during the test reach this server and not the shared one.
        System.setProperty("folo.server", server.getUrl());
    }

    @After
    public void stopOwnServer() {
        server.stop();
        // Starts the shared TestServer again once the private one is stopped, so the test classes
        // that follow find it running.
        TestServer.start();
    }

    /** Signs in with the Facebook stand-in and returns the screen it led to. */
    private Intent signInWithFacebook() throws Exception {
        LoginSocialActivity login = Robolectric.buildActivity(LoginSocialActivity.class).setup().get();
        login.findViewById(R.id.btn_login_social).performClick();
        // peekNextStartedActivity only looks at the queue, so the Intent is still there for
        // getNextStartedActivity, which removes it.
        TestServer.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void newUserIsStoredAndGoesToProfileCreationWithTheAccountsNameAndBirthday() throws Exception {
        Intent next = signInWithFacebook();
        assertEquals(CreatProfileActivity.class.getName(), next.getComponent().getClassName());
        // isUserLogin and a non-empty loginToken show the sign-in was stored before profile
        // creation opened.
        assertTrue(Preference.getBoolean("isUserLogin", RuntimeEnvironment.getApplication()));
        assertFalse(Preference.getString("loginToken", RuntimeEnvironment.getApplication()).isEmpty());
        // Built from the returned Intent, so the name and birthday it carries can fill the profile
        // fields checked below.
        CreatProfileActivity profile = Robolectric.buildActivity(CreatProfileActivity.class, next).setup().get();
        assertEquals("Noa Levi", ((TextView) profile.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("14.03.2009", ((TextView) profile.findViewById(R.id.tv_birthday)).getText().toString());
    }

    @Test
    public void returningUserWithACompleteProfileSkipsProfileCreation() throws Exception {
        CreatProfileActivity profile = Robolectric.buildActivity(CreatProfileActivity.class, signInWithFacebook()).setup().get();
        // Completing the profile makes the account a returning one with a profile on the server.
        profile.findViewById(R.id.btn_profile).performClick();
        TestServer.idleUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals(DashboardActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        // Clearing the preferences removes the local sign-in, so the second sign-in can learn of
        // the profile only from the server.
        new Preference(profile).clearPreferences();
        assertEquals(DashboardActivity.class.getName(), signInWithFacebook().getComponent().getClassName());
        // The returning sign-in also starts TimeStampService, which the application's shadow
        // records as a started service.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TimeStampService.class.getName(), service.getComponent().getClassName());
        // userName is back in the preferences after they were cleared, so it was restored from the
        // server.
        assertEquals("Noa Levi", Preference.getString("userName", profile));
    }

    @Test
    public void aFailedProfileRequestIsShownAndLeavesTheUserOnSignIn() {
        // Built without a click, because the test calls displayFacebookData itself with its own
        // LoginResult.
        LoginSocialActivity login = Robolectric.buildActivity(LoginSocialActivity.class).setup().get();
        // a token that is no longer the current one: the Graph request fails and brings no object
        new SaveLoginData(login, login).displayFacebookData(new LoginResult(new AccessToken("old", "1"), new HashSet<String>()));
        // Runs the main-looper tasks queued by the failed request, so the toast has been shown
        // before the asserts run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(login.getString(R.string.somethingWentWrong), ShadowToast.getTextOfLatestToast());
        // null means no next screen was started, so the user stays on the sign-in screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
