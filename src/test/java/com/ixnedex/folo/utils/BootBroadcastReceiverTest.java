package com.ixnedex.folo.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixnedex.folo.R;
import com.ixnedex.folo.database.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.ixnedex.folo.utils.AlarmReceiverTest.alarms;
import static com.ixnedex.folo.utils.AlarmReceiverTest.app;
import static com.ixnedex.folo.utils.AlarmReceiverTest.assertShown;
import static com.ixnedex.folo.utils.AlarmReceiverTest.at;
import static com.ixnedex.folo.utils.AlarmReceiverTest.fireTheAlarm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: after a boot the stored reminders still ahead are armed again. */
@RunWith(RobolectricTestRunner.class)
public class BootBroadcastReceiverTest {

    private void boot() {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aClassReminderIsArmedAgainAfterABootAndReadsAsBefore() throws Exception {
        AlarmReceiverTest.signIn();
        String date = AlarmReceiverTest.day(4);
        String cardId = AlarmReceiverTest.addCardOnServer("102", R.string.classes_category_code, "שחייה", date, "16:00", "0");
        AlarmReceiverTest.fetch(date, cardId);
        // The boot empties the alarm manager.
        ((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).cancel(alarms().getScheduledAlarms().get(0).operation);

        boot();

        List<Notification> posted = fireTheAlarm(at(date + " 16:00") - 30 * 60 * 1000);
        assertShown(posted.get(0), "חוג שחייה", "מתחיל עוד 30 דקות");
    }

    @Test
    public void aStoredReminderAlreadyPastIsNotArmedAgain() {
        new DbHelper(app()).insertIntoAlarmTable("9001", "17", app().getString(R.string.timetable_category_code), "101",
                AlarmReceiverTest.day(-1) + " 08:00", "חשבון", " מתחיל עוד 5 דקות");

        boot();

        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
