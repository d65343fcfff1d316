package com.ixnedex.folo.wheelPicker;

import android.view.View;
import android.widget.TextView;

import com.ixnedex.folo.R;
import com.ixnedex.folo.TestServer;
import com.ixnedex.folo.activities.CreatProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The birthday wheel of profile creation (J4): the day wheel holds the days of the month and year picked. */
@RunWith(RobolectricTestRunner.class)
public class TimePickerPopWinTest {

    private CreatProfileActivity profile;

    /** Opens the wheel, turns the month and year wheels (-1 leaves one), takes the last day, closes it; returns the label. */
    private String pickTheLastDay(int monthIndex, int yearIndex) {
        profile.findViewById(R.id.tv_birthday).performClick();
        View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        turn(wheels.findViewById(R.id.picker_time_3), yearIndex);
        turn(wheels.findViewById(R.id.picker_time_2), monthIndex);
        ((LoopView) wheels.findViewById(R.id.picker_time_1)).setInitPosition(Integer.MAX_VALUE);
        wheels.performClick();
        return ((TextView) profile.findViewById(R.id.tv_birthday)).getText().toString();
    }

    /** What a scroll that comes to rest on that item does. */
    private static void turn(LoopView wheel, int index) {
        if (index >= 0) {
            wheel.setInitPosition(index);
            wheel.itemSelected();
        }
    }

    @Test
    public void theDayWheelHoldsTheDaysOfThePickedMonthAndYear() {
        TestServer.start();
        profile = Robolectric.buildActivity(CreatProfileActivity.class).setup().get();
        // February of 1900, the first year on the wheel, which was no leap year
        assertEquals("28.02.1900", pickTheLastDay(1, 0));
        // reopened on the date picked, and then turned on to March
        assertEquals("28.02.1900", pickTheLastDay(-1, -1));
        assertEquals("31.03.1900", pickTheLastDay(2, -1));
    }
}
