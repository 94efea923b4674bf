/*
 * Checks the refresh of the Downloaded tab. With EGKK just downloaded, refresh shows the
 * up-to-date dialog. After the installed row's effective date is rewritten to an older value,
 * refresh shows the download dialog, and confirming it fetches the plates again until the original
 * date is back.
 */
package com.DradeNor.activity.airport;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.DialogFragment;

import com.DradeNor.activity.airport.list.AirportsPage;
import com.DradeNor.activity.airport.list.page.installed.AirportsPageInstalledFragment;
import com.DradeNor.activity.airport.list.page.installed.dialogs.AirportDocumentsUpToDateDialogFragment;
import com.DradeNor.activity.airport.list.page.installed.dialogs.DownloadAirportsDialogFragment;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.airports.Document;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Refreshing the Downloaded tab finds nothing to do while plates are current, and downloads the new cycle of an outdated copy. */
@RunWith(RobolectricTestRunner.class)
public class AirportsUpdateTest {

    private static String installedDate() {
        // Uses the first installed EGKK document; if none is installed, get(0) throws.
        Document d = Db.getAirportDocsSQL().getInstalledDocuments(MainScreen.account.email, "EGKK").get(0);
        return d.getEffectiveDate();
    }

    private static <T extends DialogFragment> T refresh(AirportsPageInstalledFragment downloaded, Class<T> shown) throws Exception {
        downloaded.onRefresh();
        // The page fragment's dialogs are looked for on its parent fragment manager.
        return AirportsScreen.dialog(downloaded.getParentFragmentManager(), shown);
    }

    @Test
    public void outdatedPlatesAreUpdated() throws Exception {
        AirportsScreen screen = new AirportsScreen(MainScreen.start("2030"));
        screen.downloadAirport("EGKK");
        // Kept from the first download, so the final check can tell that the older row was
        // replaced by the current cycle.
        String current = installedDate();
        AirportsPageInstalledFragment downloaded = (AirportsPageInstalledFragment) screen.page(AirportsPage.PAGE_INSTALLED);
        refresh(downloaded, AirportDocumentsUpToDateDialogFragment.class).dismiss();

        // the copy on the device is of an earlier cycle
        Db.getAirportDocsSQL().mDb.getWritableDatabase().execSQL("UPDATE airport_docs_installed SET effective_date=? WHERE airport_urn=?", new Object[]{"2020-01-02", "EGKK"});
        // Confirming queues the download, and runDownloads then hands its start intents to the
        // service.
        AirportsScreen.confirm(refresh(downloaded, DownloadAirportsDialogFragment.class));
        screen.runDownloads();
        // Passes only once the installed effective date is back to the value recorded after the
        // first download.
        assertTrue(MainScreen.await(() -> current.equals(installedDate())));
    }
}
