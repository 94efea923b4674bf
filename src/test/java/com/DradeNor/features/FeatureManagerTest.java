/*
 * Checks that the app's feature flags and main menu follow both the owned products and the
 * account's crew role. The test starts the main screen with two products and waits for the product
 * flags. It then checks the full menu and that briefing-only mode is off. Next it changes the crew
 * role on the server, pauses and resumes the activity, and waits for briefing-only mode. With that
 * mode on, the menu drops to 9 items without the new-flight, aircraft and fuel-order entries, and
 * the shop button and the QF action are hidden. The flight template feature stays on.
 */
package com.DradeNor.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.DradeNor.R;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.activity.main.menu.MenuFragment;
import com.DradeNor.activity.main.menu.MenuNavigation;
import com.DradeNor.database.Db;
import com.DradeNor.features.manager.FeatureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorrevio.App;
import stubs.server.Server;

/** The feature flags from both sources (owned products, crew role), refreshed by MainActivity, and the menu per mode. */
@RunWith(RobolectricTestRunner.class)
public class FeatureManagerTest {

    @Test
    public void productAndCrewRoleSourcesSetTheFeaturesAndTheMenu() throws Exception {
        MainActivity main = MainScreen.start("99022", "99101");
        FeatureManager features = App.getFeatureManager();
        // Features arrive asynchronously after start, so the test waits rather than reading them
        // at once.
        assertTrue(MainScreen.await(() -> features.isFeatureAvailable(SupportedFeatures.FEATURE_FLIGHT_TEMPLATE)
                && features.isFeatureAvailable(SupportedFeatures.FEATURE_DEPART_BUTTON)));
        assertFalse(features.isFeatureAvailable(SupportedFeatures.FEATURE_WEATHER_RADAR_OVERLAY));
        assertFalse(features.isFeatureAvailable(SupportedFeatures.FEATURE_BRIEFING_ONLY));
        assertTrue(main.mTemplatesEnabled);
        MenuFragment menu = MainScreen.menu(main);
        assertEquals(12, menu.mAdapter.getCount());
        assertEquals(Boolean.FALSE, main.mBriefingOnlyModeEnabled);

        // the company makes the account's crew role briefing-only: the crew refresh of the next resume brings it
        String email = MainScreen.account.email;
        // Waiting for the first crew refresh makes sure the role change is seen only through the
        // refresh triggered by the resume below.
        assertTrue(MainScreen.await(() -> !Db.getCrewSQL().getCrewList(email).isEmpty())); // the start's crew refresh is done
        Server.setCrewRole(email, "crewbriefingonly");
        MainScreen.controller.pause().resume();
        assertTrue(MainScreen.await(() -> Boolean.TRUE.equals(main.mBriefingOnlyModeEnabled)));
        assertEquals(9, menu.mAdapter.getCount());
        // Every remaining item id is checked against the three entries that briefing-only mode
        // removes.
        for (int i = 0; i < 9; i++) {
            long id = menu.mAdapter.getItemId(i);
            assertTrue(id != MenuNavigation.MENU_ITEM_NEW_FLIGHT && id != MenuNavigation.MENU_ITEM_AIRCRAFT && id != MenuNavigation.MENU_ITEM_FUEL_ORDER);
        }
        assertEquals(View.INVISIBLE, menu.mBtnShop.getVisibility());
        assertEquals(main.getString(R.string.lbl_crew_briefing_only), menu.mTvLicenseType.getText().toString());
        assertFalse(main.mMenu.findItem(R.id.menu_action_qf).isVisible());
        // Briefing-only mode changes the menu but keeps the template feature that came from the
        // products.
        assertTrue(features.isFeatureAvailable(SupportedFeatures.FEATURE_FLIGHT_TEMPLATE));
    }
}
