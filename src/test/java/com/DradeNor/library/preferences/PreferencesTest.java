package com.DradeNor.library.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.DradeNor.activity.main.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Values round-trip through the preference files, and ids sharing a file name share values. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void roundTripAndSharedFiles() {
        MainScreen.leaveEarlierTests(); // the manager would still write to an earlier test's application
        SharedPreferencesManager manager = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        Preferences aeroplates = manager.getPreference(SharedPreferenceConstants.AEROPLATES_SHARED_PREFERENCE_ID);
        assertTrue(aeroplates.putString("previous_page_name", "flights"));
        assertTrue(aeroplates.putFloat("keyTestFloat", 2.5f));
        Preferences dataUpdate = manager.getPreference(SharedPreferenceConstants.AUTOMATIC_DATA_UPDATE_PREFERENCE_ID);
        assertTrue(dataUpdate.putLong("KEY_LONG_AUTOMATIC_DATA_UPDATE_PERIOD", 3_600_000L));
        assertTrue(dataUpdate.putBoolean("KEY_BOOLEAN_IS_AUTOMATIC_DATA_UPDATE_ENABLED", false));

        // a new Preferences object over the same file sees the stored values
        assertEquals("flights", manager.getPreference(SharedPreferenceConstants.AEROPLATES_SHARED_PREFERENCE_ID).getString("previous_page_name", ""));
        assertEquals(3_600_000L, manager.getPreference(SharedPreferenceConstants.AUTOMATIC_DATA_UPDATE_PREFERENCE_ID).getLong("KEY_LONG_AUTOMATIC_DATA_UPDATE_PERIOD", 0));
        assertFalse(manager.getPreference(SharedPreferenceConstants.AUTOMATIC_DATA_UPDATE_PREFERENCE_ID).getBoolean("KEY_BOOLEAN_IS_AUTOMATIC_DATA_UPDATE_ENABLED", true));
        // ids 0x01..0x0b are one file: the home-location id reads what the aeroplates id wrote
        assertEquals(2.5f, manager.getPreference(SharedPreferenceConstants.HOME_LOCATION_PREFERENCE_ID).getFloat("keyTestFloat", 0f), 0f);
        // another file does not
        assertEquals("", manager.getPreference(SharedPreferenceConstants.FLIGHT_PLANS_PREFERENCE_ID).getString("previous_page_name", ""));
        assertEquals(100, manager.getPreference(SharedPreferenceConstants.FLIGHT_PLANS_PREFERENCE_ID).getInt("KEY_INT_COUNT", 100));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownIdIsRejected() {
        SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).getPreference(0x7f);
    }
}
