/*
 * Drives TimeStampService under Robolectric against the test server. The first test logs in, runs
 * one sync and waits until the local database holds the categories and user settings. It then sets
 * one category inactive straight through the API client, and a second sync must store a new
 * category stamp and reload the categories. The second test only creates the service and checks
 * its foreground notification.
 */
package com.ixnedex.folo.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixnedex.folo.R;
import com.ixnedex.folo.TestServer;
import com.ixnedex.folo.apiClasses.LoginApi;
import com.ixnedex.folo.apiClients.ApiClient;
import com.ixnedex.folo.apiRequestData.UpdateCategoryRequestData;
import com.ixnedex.folo.apiResponseClasses.CategoryResultData;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.interfaces.ApiInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** J10: the background sync reloads the settings and the categories whenever the server's stamps change. */
@RunWith(RobolectricTestRunner.class)
public class TimeStampServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * create() runs onCreate, and handleIntent passes the intent to the service on the test
     * thread; callers then idle until the database shows the result.
     */
    private void sync() {
        Robolectric.buildIntentService(TimeStampService.class, new Intent(app, TimeStampService.class)).create().handleIntent();
    }

    @Test
    public void syncLoadsTheSettingsAndCategoriesAndReloadsTheCategoriesAfterTheyChange() throws Exception {
        TestServer.start();
        new Preference(app).saveString("userId", "diary-sync");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new LoginApi(host, app.getString(R.string.facebook), "device").callLoginApi(0);
        // Login answers arrive later, so the syncs wait for a stored token and run signed in.
        TestServer.idleUntil(() -> !Preference.getString("loginToken", app).isEmpty());
        DbHelper dbHelper = new DbHelper(app);

        sync();
        // Both counts must be 8 at once, so this check cannot pass while one table is still
        // filling.
        TestServer.idleUntil(() -> dbHelper.getActiveStandardCategories(false).size() == 8 && dbHelper.getUserSettingsCount() == 8);
        String categoryStamp = Preference.getString("categoryTimeStamp", app);

        // the user turns the countdown category off elsewhere, which moves the server's category stamp
        CategoryResultData countdown = new CategoryResultData();
        countdown.setCategoryId("104");
        countdown.setCategoryStatus("inactive");
        UpdateCategoryRequestData change = new UpdateCategoryRequestData();
        change.token = Preference.getString("loginToken", app);
        change.requestData = new ArrayList<>();
        change.requestData.add(countdown);
        // execute() is Retrofit's blocking call, so the server holds the change before the second
        // sync asks for stamps.
        ApiClient.getClient().create(ApiInterface.class).updateCategories(change).execute();

        sync();
        TestServer.idleUntil(() -> dbHelper.getActiveStandardCategories(false).size() == 7);
        assertEquals(1, dbHelper.getInActiveStandardCategories().size());
        assertEquals(false, categoryStamp.equals(Preference.getString("categoryTimeStamp", app)));
    }

    @Test
    public void theForegroundNotificationHasAChannelAndAnIcon() {
        TimeStampService service = Robolectric.buildIntentService(TimeStampService.class).create().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // getNotificationChannel gives null for a channel that was never created, so this proves
        // the service registered the channel its notification names.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
        assertNotNull(notification.getSmallIcon());
    }
}
