/*
 * Opens the full-screen week of classes cards at position 2 after signing in through
 * NewProfileActivityTest's helper. One test adds a card through the shared editor helper and
 * expects the day page to hide its empty layout and hold exactly one card in its stack. The other
 * recreates the activity and expects one of the restored day fragments to still carry today's
 * date.
 */
package com.ixnedex.folo.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixnedex.folo.R;
import com.ixnedex.folo.adapters.ProfileClassesViewPagerAdapter;
import com.ixnedex.folo.childCardStack.CardStackView;
import com.ixnedex.folo.fragments.ProfileClassesFragment;
import com.ixnedex.folo.utils.DateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J24: the full-screen week of classes cards, started with its position. */
@RunWith(RobolectricTestRunner.class)
public class ProfileClassesCardActivityTest {

    @Test
    public void aClassesCardAddedForTheShownDayAppearsInItsStack() throws Exception {
        NewProfileActivityTest.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileClassesCardActivity.class).putExtra("position", 2);
        ProfileClassesCardActivity week = Robolectric.buildActivity(ProfileClassesCardActivity.class, intent).setup().get();

        week.findViewById(R.id.profile_classes_add_card_iv).performClick();
        NewProfileActivityTest.addCardInEditor(week, "שחייה");
        ViewPager days = week.findViewById(R.id.profile_classes_vp);
        // The day page is taken from the adapter at 301 after the add; GONE on the empty layout
        // and a single stack child show that the new card replaced the empty state.
        View today = ((ProfileClassesViewPagerAdapter) days.getAdapter()).getRegisteredFragment(301).getView();
        assertEquals(View.GONE, today.findViewById(R.id.profile_empty_card_layout).getVisibility());
        assertEquals(1, ((CardStackView) today.findViewById(R.id.profile_card_stackview)).getChildCount());
    }

    @Test
    public void aWeekPageTheSystemRecreatesShowsItsOwnDay() throws Exception {
        NewProfileActivityTest.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileClassesCardActivity.class).putExtra("position", 2);
        ActivityController<ProfileClassesCardActivity> controller = Robolectric.buildActivity(ProfileClassesCardActivity.class, intent).setup();
        controller.recreate();
        List<String> days = new ArrayList<>();
        // After recreate the fragment manager holds the restored pages, each cast to
        // ProfileClassesFragment, so any other fragment there fails the test; dates are compared
        // as DateHelper strings, so the time of day plays no part.
        for (Fragment page : controller.get().getSupportFragmentManager().getFragments())
            days.add(DateHelper.getCurrentDateString(((ProfileClassesFragment) page).selectedDate));
        assertTrue(days.contains(DateHelper.getCurrentDateString(new Date())));
    }
}
