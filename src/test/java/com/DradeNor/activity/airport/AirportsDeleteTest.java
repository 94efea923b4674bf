/*
 * Downloads EGKK, then deletes it from the Downloaded tab. Delete mode is switched on, the airport
 * row is tapped to select it, the delete button's label shows the count of selected airports, and
 * confirming DeleteAirportsDialog performs the deletion. The test waits for the plate file to
 * disappear and the empty layout to show, then checks that the database no longer has the airport
 * installed.
 */
package com.DradeNor.activity.airport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.DradeNor.R;
import com.DradeNor.activity.airport.list.AirportsPage;
import com.DradeNor.activity.airport.list.page.installed.AirportsPageInstalledFragment;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.database.Db;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import dialogs.DeleteAirportsDialog;
import utils.CommonUrls;
import utils.Utils;

/** A downloaded airport selected on the Downloaded tab is deleted with its plate files. */
@RunWith(RobolectricTestRunner.class)
public class AirportsDeleteTest {

    @Test
    public void selectedAirportIsDeletedWithItsFiles() throws Exception {
        AirportsScreen screen = new AirportsScreen(MainScreen.start("2030"));
        screen.downloadAirport("EGKK");
        // 300010.pdf is written when EGKK is downloaded, so its disappearance later shows that the
        // files are deleted too.
        File plate = new File(Utils.getStorage() + CommonUrls.localPathPlates, "300010.pdf");
        assertTrue(plate.exists());

        AirportsPageInstalledFragment downloaded = (AirportsPageInstalledFragment) screen.page(AirportsPage.PAGE_INSTALLED);
        AirportsScreen.row(downloaded, "United Kingdom").performClick();
        AirportsScreen.row(downloaded, "EGKK");
        downloaded.requireView().findViewById(R.id.frg_airport_page_installed_delete_mode).performClick();
        // In delete mode this tap selects the row, and the button text then carries a count of 1.
        AirportsScreen.row(downloaded, "EGKK").performClick();
        assertEquals(screen.main.getString(R.string.frg_airport_page_installed_delete_n, 1), downloaded.mBtnDelete.getText().toString());
        downloaded.mBtnDelete.performClick();
        AirportsScreen.confirm(AirportsScreen.dialog(downloaded.getParentFragmentManager(), DeleteAirportsDialog.class));

        // Both conditions are polled together because the deletion finishes after the dialog is
        // confirmed.
        assertTrue(MainScreen.await(() -> !plate.exists() && downloaded.mNoDataLayout.isShown()));
        assertFalse(Db.getAirportDocsSQL().isAirportInstalled(MainScreen.account.email, "EGKK"));
    }
}
