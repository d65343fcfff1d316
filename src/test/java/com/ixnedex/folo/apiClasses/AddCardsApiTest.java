/*
 * Checks against TestServer that AddCardsApi schedules each card's reminder with AlarmManager at
 * the time its kind calls for, and that AddCardsApi and UpdateProfileApi both turn a photo by its
 * orientation tag. The first test signs a new user in, adds ten cards from a table and waits for a
 * toast after each add as the sign its request ended. It then maps every scheduled alarm back to
 * its card title through the alarm intent's cardId and compares the whole map with the expected
 * times. The second writes a 40x20 JPEG tagged ROTATE_270 and checks the turned bitmaps.
 */
package com.ixnedex.folo.apiClasses;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.ixnedex.folo.TestServer;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.utils.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The reminder each kind of card gets when it is added. */
@RunWith(RobolectricTestRunner.class)
public class AddCardsApiTest {

    private static long at(String dateAndTime) throws Exception {
        // The string is parsed in the JVM's default time zone into epoch milliseconds, the same
        // unit as an alarm's triggerAtTime.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateAndTime).getTime();
    }

    @Test
    public void eachKindOfCardRemindsAtItsOwnTime() throws Exception {
        TestServer.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new Preference(host).saveString("userId", "cards-" + UUID.randomUUID());
        new LoginApi(host, "facebook", "").callLoginApi(0);
        TestServer.idleUntil(() -> !Preference.getString("loginToken", host).isEmpty());

        LocalDate today = LocalDate.now();
        // Cards fall three days ahead and expire in nine, and the passed birthday moves to next
        // year, which puts every expected reminder after now.
        String day = today.plusDays(3).toString(), expiry = today.plusDays(9).toString();
        String comingBirthday = today.plusDays(5).toString(), pastBirthday = today.minusDays(5).toString();
        // category id, code, title, schedule date, schedule time, start time, expiry date, alarm
        String[][] cards = {
                {"101", "11", "timetable", day, "", "10:00", "", ""},
                {"102", "12", "classes", day, "", "16:00", "", ""},
                {"103", "13", "notes", day, "", "", "", ""},
                {"104", "14", "countdown", day, "08:00", "", expiry, ""},
                {"104", "14", "countdown without a time", day, "", "", expiry, ""},
                {"105", "15", "don't forget", day, "18:30", "", "", "1"},
                {"105", "15", "don't forget without a time", day, "", "", "", "1"},
                {"105", "15", "don't forget switched off", day, "18:30", "", "", "0"},
                {"106", "16", "birthday", today.plusDays(5).minusYears(11).toString(), "", "", "", ""},
                {"106", "16", "birthday passed this year", today.minusDays(5).minusYears(11).toString(), "", "", "", ""},
        };
        // Each add waits until one more toast has been shown than before it, so the cards are
        // added strictly one after another.
        for (String[] card : cards) {
            int toasts = ShadowToast.shownToastCount();
            // Table columns go into callAddCards at the positions the header comment names; every
            // other argument is empty, "#000000" or false for each card.
            new AddCardsApi(host).callAddCards(card[2], card[0], "", "", card[3], card[4], "", card[5], "", "", "",
                    card[1], "", "", card[6], "#000000", card[7], "", false);
            TestServer.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        }

        // Worked from the table: timetable at 10:00 reminds at 09:55 and classes at 16:00 at
        // 15:30. A countdown reminds on its expiry day at 07:55 for an 08:00 time, or at 07:25
        // without one. Don't-forget reminds at 18:30, or at 09:05 without a time. A birthday
        // reminds at 07:25 on this year's date, or on next year's once it has passed.
        Map<String, Long> expected = new HashMap<>();
        expected.put("timetable", at(day + " 09:55"));
        expected.put("classes", at(day + " 15:30"));
        expected.put("countdown", at(expiry + " 07:55"));
        expected.put("countdown without a time", at(expiry + " 07:25"));
        expected.put("don't forget", at(day + " 18:30"));
        expected.put("don't forget without a time", at(day + " 09:05"));
        expected.put("birthday", at(comingBirthday + " 07:25"));
        expected.put("birthday passed this year", at(LocalDate.parse(pastBirthday).plusYears(1) + " 07:25"));
        // Notes and the switched-off don't-forget have no entry, and map equality fails on any
        // extra title, so those two must schedule no alarm.
        Map<String, Long> reminders = new HashMap<>();
        DbHelper dbHelper = new DbHelper(host);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) host.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            reminders.put(dbHelper.getCardTitle(shadowOf(alarm.operation).getSavedIntent().getStringExtra("cardId")), alarm.triggerAtTime);
        assertEquals(expected, reminders);
    }

    /** A camera photo tagged "turn 270°" is turned upright before the card's or the profile's upload. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoTaggedTurned270IsUploadedUpright() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File photo = File.createTempFile("photo", ".jpg");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Files.write(photo.toPath(), jpeg.toByteArray());
        ExifInterface exif = new ExifInterface(photo.getPath());
        // Only the orientation tag is written; the pixels stay 40 wide and 20 high, so a quarter
        // turn must swap them to 20x40.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_270);
        exif.saveAttributes();
        byte[] saved = Files.readAllBytes(photo.toPath());

        // Each API gets the path of the file where the tag was saved, plus a bitmap decoded from
        // the saved bytes.
        Bitmap card = new AddCardsApi(host).changeOrientation(photo.getPath(), BitmapFactory.decodeByteArray(saved, 0, saved.length));
        Bitmap profile = new UpdateProfileApi(host).changeOrientation(photo.getPath(), BitmapFactory.decodeByteArray(saved, 0, saved.length));
        assertEquals("20x40", card.getWidth() + "x" + card.getHeight());
        assertEquals("20x40", profile.getWidth() + "x" + profile.getHeight());
    }
}
