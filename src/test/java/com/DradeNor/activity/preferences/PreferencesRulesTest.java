/*
 * Checks that the settings summaries show the same defaults the reading code falls back to, and
 * that the test-mode switch stores its value for package id 21. Before each test,
 * MainScreen.leaveEarlierTests runs. Each test then builds PreferencesActivity directly with
 * Robolectric rather than through the main screen.
 */
package com.DradeNor.activity.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.TwoStatePreference;

import com.DradeNor.R;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.activity.quickfile.root.StayModeUtils;
import com.DradeNor.library.preferences.SharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import screens.SnapToRadiusPicker;
import unnamed.TrackingServiceHelper;
import utils.UserInfo;

/** The settings' defaults and the demo-package test mode switch. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesRulesTest {

    @Before
    public void freshProcess() {
        // Runs before each test, so neither test sees what the other one stored.
        MainScreen.leaveEarlierTests();
    }

    static String summary(PreferencesActivity settings, int key) {
        // String.valueOf turns a null summary into the text "null", so a missing summary fails the
        // comparison instead of throwing.
        return String.valueOf(settings.findPreference(settings.getString(key)).getSummary());
    }

    @Test
    public void defaultsShownAreTheOnesTheReadersUse() {
        PreferencesActivity settings = Robolectric.setupActivity(PreferencesActivity.class);
        TrackingServiceHelper tracking = new TrackingServiceHelper();
        // Summaries are compared with what TrackingServiceHelper computes, so the screen and the
        // tracker must agree on defaults.
        assertEquals(String.valueOf(tracking.getIntPreference(R.string.keyRequestInterval, R.integer.default_location_time_request_value)),
                summary(settings, R.string.keyRequestInterval));
        assertEquals(String.valueOf(tracking.getIntPreference(R.string.keyRequestDistance, R.integer.default_location_distance_request_value)),
                summary(settings, R.string.keyRequestDistance));
        // The stay-time summary adds a " min" suffix to the minute count.
        assertEquals(new StayModeUtils().geDefaultStayMinutes() + " min", summary(settings, R.string.keyStayTime));
        assertEquals("5", summary(settings, R.string.keyHoverTime));
        assertEquals("50", summary(settings, R.string.keyOverspeed));
        // The snap summary is the label of the radius whose value equals the default resource.
        assertEquals(SnapToRadiusPicker.Radius.getItemByValue(settings.getResources().getInteger(R.integer.default_snap_value)).getLabel(),
                summary(settings, R.string.keySnapToRadius));
        assertEquals("NO", String.valueOf(settings.findPreference("holdTrackPref").getSummary()));
        assertEquals("WHITE", summary(settings, R.string.keyIconsPositionPref));
        assertEquals(settings.getString(R.string.lbl_pref_val_bearing_distance), summary(settings, R.string.keyFileCustomWaypointAs));
        assertFalse(((TwoStatePreference) settings.findPreference("cisIntegration")).isChecked());
    }

    @Test
    public void testModeSwitchOnlyForTheDemoPackage() {
        UserInfo.getInstance().setPackageId("21");
        PreferencesActivity settings = Robolectric.setupActivity(PreferencesActivity.class);
        TwoStatePreference testMode = (TwoStatePreference) settings.findPreference(settings.getString(R.string.keyTestMode));
        // The switch starts unchecked on a fresh store.
        assertFalse(testMode.isChecked());
        testMode.getOnPreferenceChangeListener().onPreferenceChange(testMode, true);
        assertTrue(SharedPreferencesManager.getInstance(settings).getPreference(1).getBoolean(settings.getString(R.string.keyTestMode), false));
        // A second activity built from scratch shows the switch checked, so the screen reads the
        // stored flag.
        assertTrue(((TwoStatePreference) Robolectric.setupActivity(PreferencesActivity.class)
                .findPreference(settings.getString(R.string.keyTestMode))).isChecked());
    }
}
