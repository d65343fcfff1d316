package com.ixnedex.folo.database;

import com.ixnedex.folo.utils.DateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The lookups the day pages rest on: which days a weekly, countdown, birthday or dated card shows on. */
@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    private final DbHelper dbHelper = new DbHelper(RuntimeEnvironment.getApplication());

    /** Stores a card as GetCardsApi stores one from the server. */
    private void store(String id, String categoryId, String categoryCode, String scheduleDate, String expiryDate, String repeatDayId) {
        dbHelper.insertIntoGetCardsTable(id, categoryId, categoryCode, "כרטיס " + id, "", "", "", "", scheduleDate, "", "08:00", "",
                "", "", "", repeatDayId, scheduleDate, DateHelper.getDayNameWithDateStr(scheduleDate), "", expiryDate, "0", "",
                0, false, "");
    }

    private static String weekday(String date) {
        return "" + DateHelper.getDayOfWeek(DateHelper.convertStringIntoDates(date));
    }

    @Test
    public void eachKindOfCardShowsOnItsOwnDays() {
        // a timetable card added on Monday 2030-01-07 repeats on every Monday
        store("1", "101", "11", "2030-01-07", "", weekday("2030-01-07"));
        assertEquals(1, dbHelper.getWeeklyData(weekday("2030-01-14"), "101").size());
        assertEquals(0, dbHelper.getWeeklyData(weekday("2030-01-08"), "101").size());

        // a countdown shows from its schedule date to its expiry date, both included
        store("2", "104", "14", "2030-01-07", "2030-01-10", "1");
        assertEquals(0, dbHelper.getCountdownCategoryData(DateHelper.convertStringIntoDates("2030-01-06"), "104").size());
        assertEquals(1, dbHelper.getCountdownCategoryData(DateHelper.convertStringIntoDates("2030-01-07"), "104").size());
        assertEquals(1, dbHelper.getCountdownCategoryData(DateHelper.convertStringIntoDates("2030-01-10"), "104").size());
        assertEquals(0, dbHelper.getCountdownCategoryData(DateHelper.convertStringIntoDates("2030-01-11"), "104").size());

        // a birthday comes back on its day and month every year
        store("3", "106", "16", "2012-03-05", "", "1");
        assertEquals(1, dbHelper.getBirthdayCategoryData(DateHelper.getDateAndMonth("2031-03-05"), "106").size());
        assertEquals(0, dbHelper.getBirthdayCategoryData(DateHelper.getDateAndMonth("2031-05-03"), "106").size());

        // notes and don't-forget cards show on their own date only
        store("4", "103", "13", "2030-01-07", "", "1");
        assertEquals(1, dbHelper.getCategoryData("2030-01-07", "103").size());
        assertEquals(0, dbHelper.getCategoryData("2030-01-08", "103").size());
    }

    @Test
    public void aDaysStoredSyncTimeKeepsItsHour() {
        // the server's stamps run on a 24-hour clock; a noon stamp stays at noon
        dbHelper.insertInToCardTimestampTable("2030-01-07", "2030-01-07 12:30:00");
        assertEquals(DateHelper.convertTimeStringIntoDateFormat("2030-01-07 12:30"), dbHelper.getCardTimestampForDate("2030-01-07"));
    }
}
