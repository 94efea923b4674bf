/*
 * Checks the automatic data update's scheduling through Robolectric's alarm, package manager and
 * connectivity shadows. Each test starts the main screen with 99016 paid, then reads back three
 * things: scheduled alarms as minutes from now, ScheduleBootReceiver's enabled state, and the task
 * types sent to NotificationDownloadService. The first test toggles the preference, simulates a
 * reboot, fires alarms off and on Wi-Fi and sets a too-short period. The others check the
 * out-of-date prompt with updates off, and that a connectivity broadcast on Wi-Fi resumes a broken
 * chart download.
 */
package com.DradeNor.activity.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.DradeNor.R;
import com.DradeNor.activity.data.core.DataUpdate;
import com.DradeNor.activity.data.core.scheduler.ScheduleBootReceiver;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.activity.preferences.PreferencesActivity;
import com.DradeNor.activity.preferences.PreferencesActivityTest;
import com.DradeNor.downloadmanager.NotificationDownloadService;

import com.DradeNor.database.Db;
import com.DradeNor.downloadmanager.state.TaskState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The automatic data update's alarms, boot receiver and scheduled run; with it off only a "data out of date" prompt. */
@RunWith(RobolectricTestRunner.class)
public class ScheduledDataUpdateTest {

    private static MainActivity start() throws Exception {
        return MainScreen.start("99016");
    }

    /** Minutes (rounded up) until each alarm. */
    private static List<Long> alarmsIn(Application app) {
        // Rounds up to whole minutes by adding 59 999 ms before dividing, then sorts ascending. An
        // alarm 1 ms away reads 1, and one at 720 minutes less 1 ms still reads 720.
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
                .map(a -> (a.getTriggerAtMs() - android.os.SystemClock.elapsedRealtime() + 59_999) / 60_000).sorted().collect(Collectors.toList());
    }

    private static int bootReceiver(Application app) {
        // Returns the PackageManager enabled-state constant, compared with
        // COMPONENT_ENABLED_STATE_ENABLED or DISABLED.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, ScheduleBootReceiver.class));
    }

    /** Task types the app handed to the download service (200 data, 100 charts). */
    private static List<Integer> downloads(Application app, List<Integer> seen) {
        // Drains the shadow's started-service queue on each call, so repeated calls only add
        // intents sent since the last one. -1 marks an intent that lacks the task-type extra.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (NotificationDownloadService.class.getName().equals(i.getComponent().getClassName()))
                seen.add(i.getIntExtra("DownloadManagerConstants.EXTRA_INT_TASK_TYPE", -1));
        return seen;
    }

    private static void wifi(Application app, boolean on) {
        // The network is always reported connected; only its type switches between Wi-Fi and
        // mobile.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void alarmStartsTheDataUpdateOnWifi() throws Exception {
        MainActivity main = start();
        Application app = main.getApplication();
        assertEquals(List.of(1L, 720L), alarmsIn(app)); // fresh install, then every 12 h
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiver(app));

        PreferencesActivity settings = PreferencesActivityTest.open(main).get();
        android.preference.Preference auto = settings.findPreference(settings.getString(R.string.keyAutomaticDataUpdate));
        // The preference's change listener is invoked directly, as a settings change would, and it
        // cancels both alarms and disables the boot receiver.
        auto.getOnPreferenceChangeListener().onPreferenceChange(auto, false);
        assertEquals(List.of(), alarmsIn(app));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiver(app));
        auto.getOnPreferenceChangeListener().onPreferenceChange(auto, true);
        // Turning it back on sets both alarms again and re-enables the receiver.
        assertEquals(2, alarmsIn(app).size());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiver(app));

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        while (alarms.getNextScheduledAlarm() != null) ; // the device restarts: alarms are gone
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        // After boot only the periodic alarm comes back, not the one-minute first run.
        assertTrue(MainScreen.await(() -> alarmsIn(app).equals(List.of(720L))));

        List<Integer> started = new ArrayList<>();
        // Discards service intents sent so far, so later checks see only those the alarms cause.
        downloads(app, started).clear();
        DataUpdate.setLastScheduledDataUpdateWasSuccessful(app, true);
        wifi(app, false); // scheduled runs need Wi-Fi
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        // Off Wi-Fi the alarm still reschedules itself, but it starts no download and records the
        // run as unsuccessful.
        assertTrue(MainScreen.await(() -> alarmsIn(app).equals(List.of(720L)))); // the next one is set
        assertFalse(DataUpdate.isLastScheduledDataUpdateWasSuccessful(app));
        assertEquals(List.of(), downloads(app, started));

        wifi(app, true);
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        // On Wi-Fi the same alarm hands a data task (type 200) to the download service.
        assertTrue(MainScreen.await(() -> downloads(app, started).contains(200)));

        android.preference.Preference period = settings.findPreference(settings.getString(R.string.keyAutomaticDataUpdatePeriod));
        period.getOnPreferenceChangeListener().onPreferenceChange(period, "0"); // under a minute: back to 12 h
        assertEquals(List.of(720L), alarmsIn(app));
        // 43 200 000 ms is 12 hours, the period the too-short value falls back to.
        assertEquals(43_200_000L, DataUpdate.getScheduledDataUpdatePeriod(app));
    }

    @Test
    public void withAutomaticUpdateOffTheAppOnlyPromptsForData() throws Exception {
        MainActivity main = start();
        Application app = main.getApplication();
        // Turned off through DataUpdate, not the settings screen. The started list is drained next
        // so only later starts count.
        DataUpdate.setScheduledDataUpdateEnabled(app, false);
        List<Integer> started = downloads(app, new ArrayList<>());
        MainScreen.controller.stop().start(); // the menu checks the data again when shown
        String message = main.getString(R.string.msg_data_out_of_date);
        assertTrue(MainScreen.await(() -> hasText(main.getWindow().getDecorView(), message)));
        assertEquals(List.of(), downloads(app, started));
    }

    @Test
    public void connectionBackOnWifiResumesBrokenChartDownloads() throws Exception {
        Application app = start().getApplication();
        // a chart download (product 20) broke off when the connection was lost
        Db.getDownloadTaskSQL().updateState(new TaskState(20, 100, 10, null, 1000, 500, null, "1", MainScreen.account.email));
        List<Integer> started = downloads(app, new ArrayList<>());
        wifi(app, true);
        // With Wi-Fi now active, the connectivity broadcast must send a chart task (type 100) to
        // the download service.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(MainScreen.await(() -> downloads(app, started).contains(100)));
    }

    /**
     * Walks the view tree depth-first and stops at the first TextView whose text equals the
     * message exactly.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
