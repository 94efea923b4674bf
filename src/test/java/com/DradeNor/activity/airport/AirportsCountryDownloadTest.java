/*
 * Drives downloads from the airport list. The tests cover a whole country through its download
 * icon and confirmation dialog, a single airport whose plates the account has not paid for, and an
 * airport whose access token expires just before its document list is requested. Each test runs
 * the queued work with AirportsScreen.runDownloads, then polls with MainScreen.await. Results are
 * read from the Downloaded tab count, the installed flag in the database and the PDF files in the
 * plates folder.
 */
package com.DradeNor.activity.airport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.DradeNor.R;
import com.DradeNor.activity.airport.list.AirportsPage;
import com.DradeNor.activity.airport.list.page.AirportsPageFragment;
import com.DradeNor.activity.airport.list.page.installed.dialogs.DownloadAirportsDialogFragment;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.database.Db;
import com.DradeNor.downloadmanager.service.AbstractDownloadService;
import com.DradeNor.view.SpinningRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import stubs.server.Server;
import utils.CommonUrls;
import utils.Utils;

/** Downloading a country fetches its airports' documents, asks for confirmation and stores every plate offline; plates not paid for are refused, and an airport whose documents can't be listed is not marked downloaded. */
@RunWith(RobolectricTestRunner.class)
public class AirportsCountryDownloadTest {

    @Test
    public void countryPlatesAreDownloaded() throws Exception {
        AirportsScreen screen = new AirportsScreen(MainScreen.start("2030"));
        AirportsPageFragment all = screen.page(AirportsPage.PAGE_ALL);
        AirportsScreen.row(all, "United Kingdom").findViewById(R.id.item_airports_list_item_country_download_icon).performClick();
        // The country download starts only after DownloadAirportsDialogFragment is confirmed.
        AirportsScreen.confirm(AirportsScreen.dialog(all.getParentFragmentManager(), DownloadAirportsDialogFragment.class));
        screen.runDownloads();

        // Tab 2 is Downloaded; its title count reaches "(8)" airports once the country has
        // finished.
        assertTrue(MainScreen.await(() -> screen.fragment.mTabLayout.getTabAt(2).getText().toString().endsWith("(8)")));
        // mRotationAnimator is static and so shared by every spinner; null means none is turning.
        assertTrue(MainScreen.await(() -> SpinningRelativeLayout.mRotationAnimator == null)); // the spinners stop with the download
        assertTrue(Db.getAirportDocsSQL().isAirportInstalled(MainScreen.account.email, "EGCC"));
        // Airports may hold several plates: the 8 airports give 14 PDF files.
        assertEquals(14, new File(Utils.getStorage() + CommonUrls.localPathPlates).list((d, n) -> n.endsWith(".pdf")).length);
    }

    @Test
    public void platesOfAnUnpaidCountryAreRefused() throws Exception {
        AirportsScreen screen = new AirportsScreen(MainScreen.start());
        AirportsPageFragment all = screen.page(AirportsPage.PAGE_ALL);
        AirportsScreen.row(all, "United Kingdom").performClick();
        AirportsScreen.row(all, "EGKK").findViewById(R.id.item_airports_list_item_airport_download_icon).performClick();
        screen.runDownloads();
        // Polls until the download service reports that it is no longer running, so the checks
        // below see the final outcome.
        assertTrue(MainScreen.await(() -> !AbstractDownloadService.isRunning(400)));
        assertFalse(Db.getAirportDocsSQL().isAirportInstalled(MainScreen.account.email, "EGKK"));
        // Besides the database flag, no EGKK plate file may have been written.
        assertFalse(new File(Utils.getStorage() + CommonUrls.localPathPlates, "300010.pdf").exists());
    }

    /** The access token runs out as the airport's download starts, so its document list is refused: nothing is marked downloaded. */
    @Test
    public void airportWhoseDocumentListFailsIsNotInstalled() throws Exception {
        AirportsScreen screen = new AirportsScreen(MainScreen.start("2030"));
        AirportsPageFragment all = screen.page(AirportsPage.PAGE_ALL);
        AirportsScreen.row(all, "United Kingdom").performClick();
        // ShadowLog.stream is global, so the original is kept and restored in finally for the
        // tests that follow.
        PrintStream log = ShadowLog.stream;
        // DownloadAirport logs this line on its own thread just before it asks for the document list
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                if (line.contains("DownloadAirport Run")) Server.expireAccessTokens();
            }
        };
        try {
            AirportsScreen.row(all, "EGKK").findViewById(R.id.item_airports_list_item_airport_download_icon).performClick();
            screen.runDownloads();
            assertTrue(MainScreen.await(() -> !AbstractDownloadService.isRunning(400)));
        } finally {
            ShadowLog.stream = log;
        }
        assertFalse(Db.getAirportDocsSQL().isAirportInstalled(MainScreen.account.email, "EGKK"));
    }
}
