/*
 * Reuses AlarmReceiverTest's helpers to store reminders, empties the alarm manager and sends
 * ACTION_BOOT_COMPLETED. It then checks which reminders are armed again. In the first test a
 * don't-forget and a class reminder come back under their stored codes with their former texts. In
 * the second a reminder row dated yesterday, inserted directly, is not armed at all.
 */
package com.ixnedex.folo.utils;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixnedex.folo.R;
import com.ixnedex.folo.database.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Map;
import java.util.Set;

import static com.ixnedex.folo.utils.AlarmReceiverTest.alarms;
import static com.ixnedex.folo.utils.AlarmReceiverTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: after a boot the stored reminders still ahead are armed again, each under its own stored code. */
@RunWith(RobolectricTestRunner.class)
public class BootBroadcastReceiverTest {

    private void boot() {
        // The broadcast goes through the application, so the manifest-registered receiver handles
        // it; idling lets its work finish.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachStoredReminderIsArmedAgainAfterABootUnderItsOwnCodeAndReadsAsBefore() throws Exception {
        AlarmReceiverTest.signIn();
        String dontForgetDay = AlarmReceiverTest.day(3);
        String classDay = AlarmReceiverTest.day(4);
        AlarmReceiverTest.fetch(dontForgetDay, AlarmReceiverTest.addCardOnServer("105", R.string.dont_forget_category_code, "להביא חולצה לבנה", dontForgetDay, "10:00", "1"));
        AlarmReceiverTest.fetch(classDay, AlarmReceiverTest.addCardOnServer("102", R.string.classes_category_code, "שחייה", classDay, "16:00", "0"));
        Set<Integer> stored = AlarmReceiverTest.storedCodes();
        // Two distinct stored codes, one per reminded card, before the alarms are cleared.
        assertEquals(2, stored.size());
        // The boot empties the alarm manager.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms())
            ((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);

        // fireEach below asserts that the re-armed alarms carry exactly the stored codes.
        boot();

        Map<String, String> shown = AlarmReceiverTest.fireEach(stored);
        assertEquals(2, shown.size());
        assertEquals(" לא לשכוח...", shown.get("להביא חולצה לבנה"));
        // The class reminder's notification title is not the bare card title; the assertion pins
        // the exact form.
        assertEquals("מתחיל עוד 30 דקות", shown.get("חוג שחייה"));
    }

    @Test
    public void aStoredReminderAlreadyPastIsNotArmedAgain() {
        new DbHelper(app()).insertIntoAlarmTable("9001", "17", app().getString(R.string.timetable_category_code), "101",
                AlarmReceiverTest.day(-1) + " 08:00", "חשבון", " מתחיל עוד 5 דקות");

        // The row is due at 08:00 yesterday, so the boot must skip it and leave the alarm manager
        // empty.
        boot();

        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
