/*
 * Checks how globe layers page their data and the geometry helpers used for airway labels and
 * headings. Each test builds a GlobeController over the application context and wraps it in
 * WGGlobeController. The geo-names and airport layers are checked through shows, which polls the
 * controller's enabled components until the labels and marker urns pass a check. heightForLevel
 * turns a tile level into the camera height used to move the camera. Other tests check that the
 * airway layer leaves no layers behind, that search textures are counted, the bearing, distance
 * and rotation maths, and the sorting of radar time points.
 */
package com.DradeNor.globe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.robolectric.RuntimeEnvironment;

import com.DradeNor.database.Db;
import com.DradeNor.database.PrepareDatabaseJob;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectType;
import com.DradeNor.globe.wg.WGGlobeController;
import com.DradeNor.globe.wg.drawapi.WGModel;
import com.DradeNor.globe.wg.layers.WGLayerAirports;
import com.DradeNor.globe.wg.layers.WGLayerAirways;
import com.DradeNor.globe.wg.layers.WGLayerGeoNames;
import com.DradeNor.globe.wg.layers.WGLayerSearch;
import com.DradeNor.globe.wg.layers.view.AirwayMarkerCreator;
import com.DradeNor.globe.wg.layers.weather.RadarTileProvider;
import com.mousebird.maply.ComponentObject;
import com.mousebird.maply.GlobeController;
import com.mousebird.maply.ScreenLabel;
import com.mousebird.maply.ScreenMarker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import screens.charts.CoordinatesUtils;

/** Layers page the shipped data by zoom level and type; the bearing and distance rules. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GlobeLayersTest {

    @After
    public void resetDb() {
        Db.resetDbHelper();
    }

    /** Camera height at which the stand-in view (1024 px high before layout) pages tiles of the level. */
    private static double heightForLevel(int level) {
        // Each level up halves the height. For level 5: 2^5.5 ≈ 45.25, times 512 ≈ 23170, divided
        // by 2π ≈ 3688, and 1024 / 3688 ≈ 0.278.
        return 1024 / (2 * 256 * Math.pow(2, level + 0.5) / (2 * Math.PI));
    }

    /** Waits until the texts of the enabled labels and the urns of the enabled markers pass the check. */
    private static boolean shows(GlobeController control, Predicate<Set<String>> check) {
        // Up to 200 checks 50 ms apart, which gives the layers about ten seconds to load.
        for (int i = 0; i < 200; i++) {
            Set<String> now = new HashSet<>();
            for (ComponentObject comp : control.components) {
                // Disabled components are skipped, so a hidden layer counts as not shown.
                if (!comp.enable) continue;
                for (Object obj : comp.objects) {
                    if (obj instanceof ScreenLabel) now.add(((ScreenLabel) obj).text);
                    // Only markers whose user object is a MapObjectInfo contribute an urn.
                    if (obj instanceof ScreenMarker && ((ScreenMarker) obj).userObject instanceof MapObjectInfo)
                        now.add(((MapObjectInfo) ((ScreenMarker) obj).userObject).getUrn());
                }
            }
            // Returns on the first snapshot that passes, so the negative parts of a check only
            // have to hold at that moment.
            if (check.test(now)) return true;
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        return false;
    }

    @Test
    public void geoNamesAndAirportsFollowZoomAndType() {
        // The database is filled first, because the layers read their names and airports from it.
        new PrepareDatabaseJob().doWork();
        GlobeController control = new GlobeController(RuntimeEnvironment.getApplication());
        WGGlobeController globe = new WGGlobeController(control, control);

        new WGLayerGeoNames(globe).show();
        globe.animatePositionGeoNoLimitCheck(Math.toRadians(-2), Math.toRadians(53), heightForLevel(5), 0);
        // At level 5 the country label shows without cities; at level 8 the city shows and the
        // country label does not.
        assertTrue(shows(control, s -> s.contains("United Kingdom") && !s.contains("London")));

        globe.animatePositionGeoNoLimitCheck(Math.toRadians(-0.2), Math.toRadians(51.5), heightForLevel(8), 0);
        assertTrue(shows(control, s -> s.contains("London") && !s.contains("United Kingdom")));

        WGLayerAirports airports = new WGLayerAirports(globe);
        airports.showByType(1);
        // Each type shows its own airports: type 1 includes EGLL but not EGTF, and type 2 the
        // reverse.
        assertTrue(shows(control, s -> s.contains("EGLL") && !s.contains("EGTF")));
        airports.showByType(2);
        assertTrue(shows(control, s -> s.contains("EGTF") && !s.contains("EGLL")));
    }

    @Test
    public void airwaysOffLeavesNoLayerOnTheGlobe() {
        GlobeController control = new GlobeController(RuntimeEnvironment.getApplication());
        WGLayerAirways airways = new WGLayerAirways(new WGGlobeController(control, control));
        airways.showByType(1);
        airways.showByType(0);
        // Turning airways on and then back to type 0 must remove every layer; the message lists
        // any that are left.
        assertTrue(control.layers.toString(), control.layers.isEmpty());
    }

    private static Location at(double lat, double lon) {
        Location location = new Location("");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    @Test
    public void searchResultTexturesGoWithTheResult() {
        GlobeController control = new GlobeController(RuntimeEnvironment.getApplication());
        WGLayerSearch search = new WGLayerSearch(new WGGlobeController(control, control));
        MapObjectInfo egll = new MapObjectInfo(MapObjectType.AIRPORT, "EGLL", "EGLL", at(51.47, -0.46), MapObjectInfo.ICON_TYPE_ARP_IFR_CIV, "", null, false);
        search.showSearchResult(egll);
        search.showSearchResult(egll);
        // Showing the same result twice must keep a single texture, and hide must release it.
        assertEquals(1, control.textures.size());
        search.hide();
        assertEquals(0, control.textures.size());
    }

    @Test
    public void bearingAndDistance() {
        Location start = at(50.0, 10.0);
        // distances are nautical miles on a 6378.1 km sphere
        Location north = CoordinatesUtils.applyBearingDistance(start, 0, 60);
        // 60 NM × 1.852 = 111.12 km, and 111.12 / 6378.1 ≈ 0.017422 rad ≈ 0.9982°, so the point
        // lands near latitude 50.998 at the same longitude.
        assertEquals(50.0 + Math.toDegrees(60 * 1.852 / 6378.1), north.getLatitude(), 1e-4);
        assertEquals(10.0, north.getLongitude(), 1e-9);
        Location east = CoordinatesUtils.applyBearingDistance(start, 90, 60f);
        // A great circle heading due east bends toward the equator, so the latitude drops
        // slightly.
        assertTrue(east.getLongitude() > 10.0 && east.getLatitude() < 50.0);

        Location middle = AirwayMarkerCreator.Companion.getMiddlePoint(at(0, 0), at(0, 90));
        assertEquals(45.0, middle.getLongitude(), 1e-9);
        assertEquals(0.0, middle.getLatitude(), 1e-9);
        // label rotation of a leg: east- and west-bound legs read the same way
        assertEquals(0, AirwayMarkerCreator.Companion.getWGRotation(at(0, 0), at(0, 10)));
        assertEquals(0, AirwayMarkerCreator.Companion.getWGRotation(at(0, 10), at(0, 0)));
        assertEquals(90, AirwayMarkerCreator.Companion.getWGRotation(start, north));
    }

    /** Radar keeps the time points it has when the server lists fewer than the timeline's slots or one fails to parse. */
    @Test
    public void radarKeepsFewerTimePoints() {
        List<String> times = List.of("2024-05-01T10:10:00Z", "2024-05-01T10:00:00Z");
        // Two timestamps are given newest first, with more slots than values. The result keeps
        // both, oldest first.
        List<Date> dates = RadarTileProvider.Companion.sortDates(times, WGModel.NextWGObject.getWEATHER_TIME_POINTS().length);
        assertEquals("[2024-05-01T10:00:00Z, 2024-05-01T10:10:00Z]", RadarTileProvider.Companion.date2array(dates).toString());
        // One of the three strings has no date, so only the two that parse remain.
        assertEquals(2, RadarTileProvider.Companion.sortDates(List.of("2024-05-01T10:20:00Z", "10:30", "2024-05-01T10:40:00Z"), 3).size());
    }
}
