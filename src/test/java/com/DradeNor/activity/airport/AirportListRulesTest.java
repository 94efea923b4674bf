/*
 * Tests two list helpers without any screens. DocumentStateUtil.getDocumentState compares a server
 * document's effective and end dates with the server time and an installed copy. AirportsUtils
 * builds the count and name labels shown for a country.
 */
package com.DradeNor.activity.airport;

import static org.junit.Assert.assertEquals;

import com.DradeNor.activity.airport.list.AirportsPage;
import com.DradeNor.database.model.airports.Country;
import com.DradeNor.database.model.airports.Document;
import com.DradeNor.database.model.airports.DocumentStateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Airport lists: a downloaded plate's state by the server's date, and the airport counts shown per country. */
@RunWith(RobolectricTestRunner.class)
public class AirportListRulesTest {

    /**
     * A fixed server time keeps the date comparisons repeatable.
     */
    private static final long SERVER_NOW = 1_700_000_000_000L; // 2023-11-14T22:13Z

    /**
     * Only the effective and end dates vary between documents; every other field is the same.
     */
    private static Document doc(String effective, String end) {
        return new Document("d1", "APPR", "ILS 27", "ils27.pdf", "urn:EGLL", "APPR", 1000, "", "a@b.c", effective, end);
    }

    private static int state(Document server, Document installed) {
        return DocumentStateUtil.getDocumentState(SERVER_NOW, server, installed);
    }

    @Test
    public void stateFollowsTheServerDate() {
        Document installed = doc("2023-10-05", null);
        // Without an installed copy the document is not downloaded. When the installed copy has
        // the same effective date, it is downloaded.
        assertEquals(DocumentStateUtil.STATE_NOT_DOWNLOADED, state(doc("2023-10-05", null), null));
        assertEquals(DocumentStateUtil.STATE_DOWNLOADED, state(doc("2023-10-05", null), installed));
        // A newer effective date that is already in effect (2023-11-02, before the server time)
        // counts as an update. One after the server time (2023-11-30) is in the future.
        assertEquals(DocumentStateUtil.STATE_DOWNLOADED_HAS_UPDATE, state(doc("2023-11-02", null), installed));
        assertEquals(DocumentStateUtil.STATE_EFFECTIVE_DATE_IN_THE_FUTURE, state(doc("2023-11-30", null), installed));
        // the end day has begun on the server: expired, whatever the installed copy
        assertEquals(DocumentStateUtil.STATE_EXPIRED, state(doc("2023-11-02", "2023-11-14"), installed));
        // An end date of 2023-11-15 has not begun at 22:13Z on the 14th, so the update state still
        // applies.
        assertEquals(DocumentStateUtil.STATE_DOWNLOADED_HAS_UPDATE, state(doc("2023-11-02", "2023-11-15"), installed));
        // A server time of 0 yields the unknown state.
        assertEquals(DocumentStateUtil.STATE_UNKNOWN, DocumentStateUtil.getDocumentState(0, doc("2023-11-02", null), installed));
    }

    @Test
    public void countryCountsPerTab() {
        Country france = new Country(1, "France (FR)", false, 12, 2, 0);
        // The All tab shows the total alone, Installed shows installed over total (3/12), and
        // Favourites shows 2.
        assertEquals("(12)", AirportsUtils.createCountryAirportsCounts(france, AirportsPage.PAGE_ALL));
        france.setInstalledAirportsCount(3);
        assertEquals("(3/12)", AirportsUtils.createCountryAirportsCounts(france, AirportsPage.PAGE_INSTALLED));
        assertEquals("(2)", AirportsUtils.createCountryAirportsCounts(france, AirportsPage.PAGE_FAVOURITES));
        // The name label drops the trailing " (FR)".
        assertEquals("France", AirportsUtils.createCountryName(france));
    }
}
