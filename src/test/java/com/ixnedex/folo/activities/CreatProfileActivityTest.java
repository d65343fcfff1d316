/*
 * Drives the profile-creation screen under Robolectric, with TestServer started before each test.
 * The storing test reaches the screen the way a user does. It signs in by phone in OTPActivity,
 * then builds CreatProfileActivity from the intent that activity started. It fills the form,
 * submits it and compares what the preferences hold once the diary has been started. The refusal
 * test builds the screen directly and submits an empty form.
 */
package com.ixnedex.folo.activities;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnedex.folo.R;
import com.ixnedex.folo.TestServer;
import com.ixnedex.folo.adapters.OtpPagerAdapter;
import com.ixnedex.folo.utils.DateHelper;
import com.ixnedex.folo.utils.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J4: profile creation stores the profile on the server and opens the diary; an empty name is refused. */
@RunWith(RobolectricTestRunner.class)
public class CreatProfileActivityTest {

    @Before
    public void startServer() {
        TestServer.start();
    }

    /** A new user signs in by phone (J3) and lands on profile creation. */
    private CreatProfileActivity signInAsANewUser() throws Exception {
        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class).setup().get();
        ((EditText) otp.findViewById(R.id.et_otp_phone_number)).setText("05" + (10000000 + new Random().nextInt(90000000)));
        otp.findViewById(R.id.btn_otp).performClick();
        // The code page is pager position 1 and is read through the adapter's registered
        // fragments, so it can be missing until the pager has created it.
        OtpPagerAdapter pages = (OtpPagerAdapter) ((ViewPager) otp.findViewById(R.id.otp_view_pager)).getAdapter();
        // The fragment or its view may not exist yet, so the null checks keep the condition false
        // instead of throwing while the looper runs.
        TestServer.idleUntil(() -> {
            Fragment codePage = pages.getRegisteredFragment(1);
            EditText firstBox = codePage == null || codePage.getView() == null ? null : codePage.getView().findViewById(R.id.et1);
            return firstBox != null && firstBox.getText().length() > 0;
        });
        // The same button is tapped a second time, now on the code page with its first box filled.
        otp.findViewById(R.id.btn_otp).performClick();
        TestServer.idleUntil(() -> shadowOf(otp).peekNextStartedActivity() != null);
        // The activity is built from the started intent so that whatever OTPActivity put in it
        // reaches the profile screen.
        return Robolectric.buildActivity(CreatProfileActivity.class, shadowOf(otp).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theProfileIsStoredOnTheServerAndTheDiaryOpens() throws Exception {
        CreatProfileActivity profile = signInAsANewUser();
        AutoCompleteTextView grade = profile.findViewById(R.id.tv_grade);
        AutoCompleteTextView school = profile.findViewById(R.id.tv_school);
        // Both suggestion adapters are filled asynchronously, so item 0 can only be read after
        // they are set.
        TestServer.idleUntil(() -> grade.getAdapter() != null && school.getAdapter() != null);
        ((TextView) profile.findViewById(R.id.tv_username)).setText("דנה כהן");
        ((Spinner) profile.findViewById(R.id.sp_gender)).setSelection(2);
        // Taking the first adapter item keeps the entered grade and school among the values the
        // screen itself offered.
        grade.setText((String) grade.getAdapter().getItem(0));
        school.setText((String) school.getAdapter().getItem(0));
        profile.findViewById(R.id.tv_birthday).performClick();
        // The content view of the latest popup window, which the birthday tap opened, is clicked.
        // The field's resulting text is kept as the expected birthday.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        String birthday = ((TextView) profile.findViewById(R.id.tv_birthday)).getText().toString();

        profile.findViewById(R.id.btn_profile).performClick();
        TestServer.idleUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals(DashboardActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        // what the server answered with the profile it stored
        assertEquals("דנה כהן", Preference.getString("userName", profile));
        // Spinner position 2 is expected back as gender "1", so the stored value is not the
        // position itself.
        assertEquals("1", Preference.getString("gender", profile));
        // The stored birthday is converted to the dot-separated profile format before it is
        // compared with the field's text.
        assertEquals(birthday, DateHelper.dotSeparatedDateFormatForProfile(Preference.getString("birthday", profile)));
        assertEquals(grade.getText().toString(), Preference.getString("grade", profile));
        assertEquals(school.getText().toString(), Preference.getString("school", profile));
    }

    @Test
    public void anEmptyNameIsRefusedAndNothingIsSent() {
        CreatProfileActivity profile = Robolectric.buildActivity(CreatProfileActivity.class).setup().get();
        profile.findViewById(R.id.btn_profile).performClick();
        assertEquals(profile.getString(R.string.enterUserName), ShadowToast.getTextOfLatestToast());
        // No dialog was shown at all, which this test takes to mean no request was started.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
