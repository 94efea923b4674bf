/*
 * Checks that each setting changed on the settings screen lands in the store and key that the
 * reading code uses. PreferencesActivity is opened through the main screen's menu. Dialog-based
 * preferences are driven with choose and listener-based ones with change. The values are then read
 * back through SharedPreferencesManager and the app's helpers. The last part switches the package
 * id in UserInfo and resumes the main screen to see the test-mode subtitle set and then cleared.
 */
package com.DradeNor.activity.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListView;

import com.DradeNor.R;
import com.DradeNor.activity.data.core.DataUpdate;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.activity.plans.FlightPlansUtils;
import com.DradeNor.activity.quickfile.root.StayModeUtils;
import com.DradeNor.library.preferences.Preferences;
import com.DradeNor.library.preferences.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import screens.SnapToRadiusPicker;
import screens.seekbars.SeekBarPreference;
import unnamed.TrackingServiceHelper;
import utils.UserInfo;

/** Settings opened from the main screen store each value where the app reads it. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    /**
     * Clicks the settings item and drains started intents until one targets PreferencesActivity,
     * skipping earlier ones and any without a component. If the queue runs out, the loop gets a
     * null intent and throws.
     */
    public static ActivityController<PreferencesActivity> open(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.menu_action_settings);
        Intent settings = shadowOf(main).getNextStartedActivity();
        while (!PreferencesActivity.class.getName().equals(settings.getComponent() == null ? null : settings.getComponent().getClassName()))
            settings = shadowOf(main).getNextStartedActivity();
        // setup runs create, start and resume, so the preferences are inflated when this returns.
        return Robolectric.buildActivity(PreferencesActivity.class, settings).setup();
    }

    /** Clicks the preference and picks a dialog list item (which >= 0) or sets the dialog's value and confirms. */
    static void choose(PreferencesActivity settings, String key, int which) {
        Preference pref = settings.findPreference(key);
        // Preferences with a click listener open an item list. Others are clicked through their
        // protected onClick method by reflection.
        if (pref.getOnPreferenceClickListener() != null) pref.getOnPreferenceClickListener().onPreferenceClick(pref);
        else ReflectionHelpers.callInstanceMethod(pref, "onClick");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // For seek bars and the radius picker, which is a position set on the widget before
        // confirming.
        if (pref instanceof SeekBarPreference) ((SeekBarPreference) pref).mSeekBar.setProgress(which);
        if (pref instanceof SnapToRadiusPicker) ((SnapToRadiusPicker) pref).mRadiusPicker.setValue(which);
        // Preferences with their own listener get item which clicked. The rest confirm with the
        // positive button.
        if (pref.getOnPreferenceClickListener() != null) shadowOf(dialog).clickOnItem(which);
        else dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs posted work so the value is written before the caller reads it.
        ShadowLooper.idleMainLooper();
    }

    static void change(PreferencesActivity settings, int key, Object value) {
        Preference pref = settings.findPreference(settings.getString(key));
        // Calls the change listener directly, bypassing the preference UI, so only what the
        // listener stores is checked.
        pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value);
    }

    @Test
    public void settingsAreStoredWhereTheAppReadsThem() throws Exception {
        MainActivity main = MainScreen.start();
        PreferencesActivity settings = open(main).get();
        assertNull(settings.findPreference(settings.getString(R.string.keyTestMode))); // not the demo package
        assertNull(settings.findPreference(settings.getString(R.string.keyExportDatabase))); // not a tester

        // Store 1 holds the general settings. Stores 5 and 10 below hold hold-track and icon
        // position.
        Preferences general = SharedPreferencesManager.getInstance(main).getPreference(1);
        settings.findPreference("cisIntegration").getOnPreferenceChangeListener().onPreferenceChange(null, true);
        assertTrue(general.getBoolean("cisIntegration", false));
        choose(settings, settings.getString(R.string.keyFileCustomWaypointAs), 1);
        assertEquals(1, general.getInt("KEY_FILE_CUSTOM_WAYPOINTS_AS", 0));
        // Item 0 of the hold-track list stores 1.
        choose(settings, "holdTrackPref", 0);
        assertEquals(1, SharedPreferencesManager.getInstance(main).getPreference(5).getInt("holdTrack", 0));
        choose(settings, settings.getString(R.string.keyIconsPositionPref), 2);
        assertEquals(2, SharedPreferencesManager.getInstance(main).getPreference(10).getInt("keyIconPosition", 0));
        choose(settings, settings.getString(R.string.keySnapToRadius), 3);
        // The stored float equals the value of the radius at index 3, with a delta of 0.
        assertEquals(SnapToRadiusPicker.Radius.getItemByIndex(3).getValue(), general.getFloat(settings.getString(R.string.keySnapToRadius), 0), 0);

        choose(settings, settings.getString(R.string.keyRequestInterval), 5); // steps of 5 s
        choose(settings, settings.getString(R.string.keyRequestDistance), 1); // steps of 25 m
        TrackingServiceHelper tracking = new TrackingServiceHelper();
        // Progress 5 in 5 s steps reads as 30, and progress 1 in 25 m steps reads as 50. The
        // stored value is therefore (progress + 1) times the step.
        assertEquals(30, tracking.getIntPreference(R.string.keyRequestInterval, R.integer.default_location_time_request_value));
        assertEquals(50, tracking.getIntPreference(R.string.keyRequestDistance, R.integer.default_location_distance_request_value));
        choose(settings, settings.getString(R.string.keyStayTime), 29);
        // Stay-time progress 29 reads as 30 minutes, the same one-step offset.
        assertEquals(30, new StayModeUtils().geDefaultStayMinutes());

        change(settings, R.string.keyAutomaticDataUpdate, true);
        change(settings, R.string.keyAutomaticDataUpdatePeriod, "3");
        assertTrue(DataUpdate.isScheduledDataUpdateEnabled(main));
        // The period string is in hours: "3" becomes 3 × 3 600 000 ms.
        assertEquals(3 * 3600_000L, DataUpdate.getScheduledDataUpdatePeriod(main));
        change(settings, R.string.keyGetFlightPlanCount, "50");
        // The string "50" is parsed into the int that the plans code reads.
        assertEquals(50, FlightPlansUtils.INSTANCE.getRecentFlightPlanCount());
    
        // test mode: the demo package may switch it on and the main screen marks it; for any other package it goes off
        UserInfo.getInstance().setPackageId("21");
        // A fresh settings screen is built after the package change, so it now includes the
        // test-mode switch.
        change(open(main).get(), R.string.keyTestMode, true);
        // Pausing and resuming makes the main screen re-read test mode and set its subtitle.
        MainScreen.controller.pause().resume();
        assertEquals(main.getString(R.string.textTestMode), String.valueOf(main.getSupportActionBar().getSubtitle()));
        UserInfo.getInstance().setPackageId("99000");
        MainScreen.controller.pause().resume();
        // With the other package, resuming writes false to the stored flag; the default of true
        // shows that a value was actually written.
        assertFalse(general.getBoolean(main.getString(R.string.keyTestMode), true));
        assertNull(main.getSupportActionBar().getSubtitle());
    }
}
