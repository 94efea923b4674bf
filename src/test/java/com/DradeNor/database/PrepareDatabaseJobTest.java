package com.DradeNor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.DradeNor.PrepareBaseMapJob;
import com.DradeNor.activity.airport.list.AirportsPage;
import com.DradeNor.activity.quickfile.root.insert.after.page.SearchDistancePoint;
import com.DradeNor.globe.wg.WGPathProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The bundled data InitJob prepares, and the queries the airport list, search and snapping make on it. */
@RunWith(RobolectricTestRunner.class)
public class PrepareDatabaseJobTest {

    @Before
    @After
    public void resetDb() {
        Db.resetDbHelper();
    }

    private static List<String> urns(List<SearchDistancePoint> points) {
        List<String> urns = new ArrayList<>();
        for (SearchDistancePoint point : points) {
            urns.add(point.getUrn());
        }
        return urns;
    }

    private static Location at(double lat, double lon) {
        Location location = new Location("");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    @Test
    public void preparesDataOnceAndAnswersQueries() {
        assertTrue(Db.getAirports().checkIsAirportsTableEmpty());
        new PrepareDatabaseJob().doWork();
        new PrepareBaseMapJob().doWork();
        assertFalse(Db.getAirports().checkIsAirportsTableEmpty());
        assertFalse(Db.getAirBPSQL().isTableEmpty());
        assertFalse(Db.getCities().isTableEmpty());
        assertNotNull(Db.getBaseDataSQL().getDataWithDownloadState("countries.sqlite.zip"));
        assertTrue(new File(WGPathProvider.PATH_TO_WHITE_BASEMAP).length() > 0);
        assertNotNull(Db.getBaseDataSQL().getDataWithDownloadState("osmbasemap.mbtiles.zip"));
        // a second run keeps what is there
        new PrepareDatabaseJob().doWork();

        // search: ICAO prefix matches, sorted by ICAO, with the icon of civil/military and IFR/VFR
        List<SearchDistancePoint> found = Db.getAirports().searchAirports("EG");
        assertEquals(Arrays.asList("EGBB", "EGCC", "EGKK", "EGLC", "EGLL", "EGSS", "EGTF", "EGVN"), urns(found));
        assertEquals(1, found.get(4).getIconType());
        assertEquals(3, found.get(6).getIconType());
        assertEquals(2, found.get(7).getIconType());
        // name search, sorted by name
        assertEquals(Arrays.asList("EGLC", "EGKK", "EGLL", "EGSS"), urns(Db.getAirports().searchAirports("London")));
        // city search: Fairoaks serves Chobham
        assertEquals(Arrays.asList("EGTF"), urns(Db.getAirports().searchAirports("Chobham")));

        // airport list of one country, by ICAO
        assertEquals(Arrays.asList("LFAT", "LFPG", "LFPO"), Db.getAirportDocsSQL().getAirportUrns(AirportsPage.PAGE_ALL, "France (FR)"));
        assertEquals("London Heathrow", Db.getAirports().getAirportByICAO("EGLL").getName());

        // snapping: an airport within the default radius, nothing far from any airport
        assertEquals("EGLL", Db.getAirports().getAirportSnapToRadius(at(51.48, -0.45)).getIcao());
        assertNull(Db.getAirports().getAirportSnapToRadius(at(47.0, -20.0)));

        // cities and country labels in a map sector
        assertEquals(Arrays.asList("Paris"), urns(Db.getCities().searchCity("Par")));
        assertEquals(2, Db.getCountriesLabels().getCountriesInSector(-10.0, 56.0, 3.0, 44.0).size());
    }
}
