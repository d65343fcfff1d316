/*
 * Drives the phone sign-in screen against TestServer, which is started before each test. A random
 * number is typed and sent, and the test waits until the code the server returned fills the first
 * box of the code page. The same button then submits that code. A correct code must start profile
 * creation and store the login flag, the user id and a token. A code with one digit changed must
 * bring a refusal toast, start no screen and leave no login stored. Sending must still work after
 * the number page is recreated.
 */
package com.ixnedex.folo.activities;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.ixnedex.folo.R;
import com.ixnedex.folo.TestServer;
import com.ixnedex.folo.adapters.OtpPagerAdapter;
import com.ixnedex.folo.utils.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: sign in by phone; the one-time code the server sent must come back right. */
@RunWith(RobolectricTestRunner.class)
public class OTPActivityTest {

    @Before
    public void startServer() {
        TestServer.start();
    }

    /** Enters the number and sends it; returns once the code the server sent fills the code page. */
    private OTPActivity askForACode(String number) throws Exception {
        // The wait ends only once the code page exists, has a view and its first box holds text,
        // so callers can read or submit the code straight away.
        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class).setup().get();
        ((EditText) otp.findViewById(R.id.et_otp_phone_number)).setText(number);
        otp.findViewById(R.id.btn_otp).performClick();
        TestServer.idleUntil(() -> firstCodeBox(otp) != null && firstCodeBox(otp).getText().length() > 0);
        return otp;
    }

    private static EditText firstCodeBox(OTPActivity otp) {
        // Page 1 of the pager adapter is the code page; null comes back while it is not registered
        // or has no view yet, so the wait condition can call this before the page is built.
        OtpPagerAdapter pages = (OtpPagerAdapter) ((ViewPager) otp.findViewById(R.id.otp_view_pager)).getAdapter();
        Fragment codePage = pages.getRegisteredFragment(1);
        return codePage == null || codePage.getView() == null ? null : (EditText) codePage.getView().findViewById(R.id.et1);
    }

    private static String freshNumber() {
        // Gives ten digits starting with 05, e.g. nextInt returning 2345678 gives "05" + 12345678
        // = "0512345678", so each test asks for a new number.
        return "05" + (10000000 + new Random().nextInt(90000000));
    }

    @Test
    public void newUserSignsInWithTheCodeAndGoesToProfileCreation() throws Exception {
        String number = freshNumber();
        OTPActivity otp = askForACode(number);
        otp.findViewById(R.id.btn_otp).performClick();
        TestServer.idleUntil(() -> shadowOf(otp).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the activity that peekNextStartedActivity only looked at
        // in the wait.
        assertEquals(CreatProfileActivity.class.getName(), shadowOf(otp).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Preference.getBoolean("isUserLogin", otp));
        // The stored id is the number with its leading 0 replaced, e.g. "0512345678" is expected
        // as "+972 512345678".
        assertEquals("+972 " + number.substring(1), Preference.getString("userId", otp));
        assertFalse(Preference.getString("loginToken", otp).isEmpty());
    }

    @Test
    public void aNumberPageTheSystemRecreatesStillSendsTheNumber() throws Exception {
        // recreate() destroys and rebuilds the activity as a configuration change would; the test
        // passes only if the rebuilt page's button still leads to a filled code page within the
        // wait.
        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class).setup().recreate().get();
        ((EditText) otp.findViewById(R.id.et_otp_phone_number)).setText(freshNumber());
        otp.findViewById(R.id.btn_otp).performClick();
        TestServer.idleUntil(() -> firstCodeBox(otp) != null && firstCodeBox(otp).getText().length() > 0);
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        OTPActivity otp = askForACode(freshNumber());
        EditText firstBox = firstCodeBox(otp);
        // Only the first box changes: adding 1 modulo 10 always gives another digit, e.g. 7
        // becomes 8 and 9 wraps to 0, so the submitted code cannot match.
        firstBox.setText(String.valueOf((Integer.parseInt(firstBox.getText().toString()) + 1) % 10));
        otp.findViewById(R.id.btn_otp).performClick();
        TestServer.idleUntil(() -> "הקוד שגוי".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(otp).getNextStartedActivity());
        assertFalse(Preference.getBoolean("isUserLogin", RuntimeEnvironment.getApplication()));
    }
}
