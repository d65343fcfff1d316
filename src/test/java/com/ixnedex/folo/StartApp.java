package com.ixnedex.folo;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnedex.folo.activities.CreatProfileActivity;
import com.ixnedex.folo.activities.LoginSocialActivity;
import com.ixnedex.folo.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from SplashActivity against the server named by -Dfolo.server (without it, against the
 * stand-in server started in-process) and prints each screen it reaches: a new user signs in with the
 * Facebook stand-in and fills the profile form if asked, then the app is started again as that
 * signed-in user and must reach the diary. Not a test of its own
 * (the default `mvn test` leaves it out); run it with `mvn -B test -Dtest=StartApp [-Dfolo.server=...]`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void startTheApp() throws Exception {
        if (System.getProperty("folo.server") == null)
            TestServer.start();
        System.out.println("StartApp: server " + System.getProperty("folo.server"));
        if (startSplash() == null) {
            LoginSocialActivity login = Robolectric.buildActivity(LoginSocialActivity.class).setup().get();
            login.findViewById(R.id.btn_login_social).performClick();
            Intent next = reached(login);
            if (next.getComponent().getClassName().equals(CreatProfileActivity.class.getName())) {
                CreatProfileActivity profile = Robolectric.buildActivity(CreatProfileActivity.class, next).setup().get();
                TextView name = profile.findViewById(R.id.tv_username);
                if (name.getText().length() == 0)
                    name.setText("נועה");
                ((Spinner) profile.findViewById(R.id.sp_gender)).setSelection(2);
                profile.findViewById(R.id.btn_profile).performClick();
                reached(profile);
            }
        }
        Intent diary = startSplash();
        assertEquals("DashboardActivity", diary == null ? "the login panel" : screen(diary));
    }

    /** Starts SplashActivity; returns the screen it goes on to, or null when it shows the login panel. */
    private static Intent startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        boolean loginPanel = splash.findViewById(R.id.bottomTextLayout).getVisibility() == View.VISIBLE;
        System.out.println("StartApp: SplashActivity -> " + (next != null ? screen(next) : loginPanel ? "the login panel" : "nothing"));
        return next;
    }

    /** Waits for the server's answer that moves the screen on; prints and returns the next screen. */
    private static Intent reached(android.app.Activity from) throws Exception {
        TestServer.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        System.out.println("StartApp: " + from.getClass().getSimpleName() + " -> " + screen(next));
        return next;
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName().substring(intent.getComponent().getClassName().lastIndexOf('.') + 1);
    }
}
