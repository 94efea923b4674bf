/*
 * Runs the route parser with the app's real route part creators and a data source built in the
 * test. The data source is one lookup that returns the stored objects whose key is in the
 * requested set and records every set it is asked for. Each test fills data with waypoints,
 * airways, SID/STAR parts or named points, and parses a route from EGKB to LFAT. It then checks
 * the parts, the rebuilt route string, the flight rules, the distance and the validity. The
 * coordinates test first sets the app context and opens a database.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.DradeNor.database.Db;
import com.DradeNor.database.model.Airport;
import com.DradeNor.database.model.UserWaypoint;
import com.DradeNor.database.model.VrpWaypoint;
import com.DradeNor.database.model.Waypoint;
import com.DradeNor.routeparser.creators.AirportRoutePartCreator;
import com.DradeNor.routeparser.creators.RoutePartCreatorsProviderImpl;
import com.DradeNor.routeparser.creators.WaypointRoutePartCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lorrevio.App;

/** The route parser over the real creators and a data source built here. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class RouteParserTest {
    /**
     * data holds every object the lookup can return, and lookups records each ident set, so a test
     * can count the lookup calls and check what they asked for.
     */
    private final List<Object> data = new ArrayList<>();
    private final List<Set<String>> lookups = new ArrayList<>();
    private final RouteParser parser = new RouteParser() {
        @Override
        public DbDataProvider getDbDataProvider() {
            // Returns one lookup. Each call records its idents and returns every matching object,
            // so duplicates such as two KONAN waypoints both come back.
            return () -> Collections.singletonList(idents -> {
                lookups.add(idents);
                List<Object> found = new ArrayList<>();
                for (Object o : data) {
                    // Waypoints match by ident and airports by ICAO. VRPs and user waypoints match
                    // by name in double quotes, as a quoted route token is written. Anything else
                    // is a RoutePart matched by its route string, for example "UL9" or "DVR1A".
                    String key = o instanceof Waypoint ? ((Waypoint) o).getIdent()
                            : o instanceof Airport ? ((Airport) o).getIcao()
                            : o instanceof VrpWaypoint ? "\"" + ((VrpWaypoint) o).getName() + "\""
                            : o instanceof UserWaypoint ? "\"" + ((UserWaypoint) o).getWaypointName() + "\""
                            : ((RoutePart) o).toRouteString();
                    if (idents.contains(key)) found.add(o);
                }
                return found;
            });
        }

        @Override
        public RoutePartCreatorsProvider getRoutePartCreatorProvider() {
            return new RoutePartCreatorsProviderImpl();
        }
    };

    /**
     * These two are passed to every parse as departure and destination.
     */
    private final AirportPart egkb = airport("EGKB", 51.33, 0.03);
    private final AirportPart lfat = airport("LFAT", 50.51, 1.62);

    private static AirportPart airport(String icao, double lat, double lon) {
        // Every airport built here gets id 1 and URN "urn:" plus the ICAO, and the ICAO also fills
        // the name.
        return AirportRoutePartCreator.Companion.toAirportPart(new Airport(1, icao, "", icao, lat, lon, "", "", "M", "CIV", "VFR", "urn:" + icao, "", ""));
    }

    private Waypoint waypoint(String ident, double lat, double lon) {
        // The id is the data size before adding, so ids run 0, 1, 2. The URN joins ident and
        // latitude, so the two KONANs at 51.0 and -30.0 get different URNs.
        Waypoint waypoint = new Waypoint(data.size(), ident, "", "urn:" + ident + lat, ident, 0f, "VOR", lat, lon);
        data.add(waypoint);
        return waypoint;
    }

    private static WaypointPart part(Waypoint w) {
        return WaypointRoutePartCreator.Companion.toWaypointPart(w);
    }

    private RouteParser.RouteParseResult parse(String route, RouteParser.FlightRuleType rules) {
        return parser.parseRoute(egkb, lfat, rules, route);
    }

    @Test
    public void parsesAirportsWaypointsAndCutsTheAirway() {
        Waypoint a = waypoint("AAA", 52.0, 0.5);
        Waypoint dvr = waypoint("DVR", 51.16, 1.36);
        Waypoint mid = waypoint("MID", 51.1, 1.5);
        Waypoint konan = waypoint("KONAN", 51.0, 1.6);
        // A second KONAN far south, which the parse must not choose over the one on the airway.
        waypoint("KONAN", -30.0, 20.0);
        data.add(new AirwayPart("UL9", Arrays.asList(part(a), part(dvr), part(mid), part(konan))));
        String route = "EGKB DCT DVR UL9 KONAN DCT LFAT";

        RouteParser.RouteParseResult result = parse(route, RouteParser.FlightRuleType.VFR);

        assertTrue(result.isValid());
        assertEquals("DCT DVR UL9 KONAN DCT", result.getRouteString());
        // All en-route idents are fetched in one batched call. DCT and the two airports are not in
        // that set.
        assertEquals(1, lookups.size());
        assertEquals(new HashSet<>(Arrays.asList("DVR", "UL9", "KONAN")), lookups.get(0));
        List<RoutePart> parts = result.getRouteParts();
        AirwayPart airway = (AirwayPart) parts.get(2);
        // The airway is cut to the stretch used, DVR, MID and KONAN, so AAA before DVR is dropped.
        assertEquals(3, airway.getPoints().size());
        assertEquals(dvr.getUrn(), airway.getPoints().get(0).getUrn());
        // The KONAN at 51.0 was chosen, not the one at -30.0.
        assertEquals(51.0, ((WaypointPart) parts.get(3)).getLocation().getLatitude(), 1e-9);
        float[] d = new float[1];
        double expected = 0;
        double[][] path = {{51.33, 0.03}, {51.16, 1.36}, {51.1, 1.5}, {51.0, 1.6}, {50.51, 1.62}};
        // Sums the great-circle leg lengths along EGKB, DVR, MID, KONAN and LFAT, and the parsed
        // distance must match within one metre.
        for (int i = 1; i < path.length; i++) {
            Location.distanceBetween(path[i - 1][0], path[i - 1][1], path[i][0], path[i][1], d);
            expected += d[0];
        }
        assertEquals(expected, result.getDistance(), 1.0);
    }

    @Test
    public void bearingDistanceSpeedLevelAndRulesChange() {
        waypoint("DVR", 51.16, 1.36);

        // A point 010 NM on bearing 090 from DVR, with speed N0120 and altitude A045, followed by
        // a change to VFR in a route that starts as IFR.
        RouteParser.RouteParseResult result = parse("DVR090010/N0120A045 VFR", RouteParser.FlightRuleType.IFR);

        WaypointBDPart point = (WaypointBDPart) result.getRouteParts().get(0);
        // The bearing is due east, so the latitude barely moves. Ten nautical miles is 18520 m,
        // checked within 150 m.
        assertEquals(51.16, point.getLocation().getLatitude(), 0.01);
        float[] d = new float[1];
        Location.distanceBetween(51.16, 1.36, point.getLocation().getLatitude(), point.getLocation().getLongitude(), d);
        assertEquals(10 * 1852, d[0], 150);
        // The speed and altitude instruction is the second on the point, and its speed keeps the
        // leading zero as "0120".
        SpeedAltitudeInstruction speed = (SpeedAltitudeInstruction) point.getInstructions().get(1);
        assertEquals("0120", speed.getSpeedValue());
        assertEquals("DVR090010/N0120A045 VFR", result.getRouteString());
        // Starting as IFR and changing to VFR gives IFR_VFR.
        assertEquals(RouteParser.FlightRuleType.IFR_VFR, result.getFlightRuleType());
        // A speed with three digits, "N120", is rejected, and the factory returns null.
        assertNull(InstructionFactory.create("N120", "A045"));
    }

    @Test
    public void quotedPointsSidStarAndStay() {
        Waypoint dvr = waypoint("DVR", 51.16, 1.36);
        data.add(new VrpWaypoint(1, "ABC", "ALPHA", "", "EGKB", "", 51.3, 0.1));
        data.add(new UserWaypoint(2, 1, "MY FIELD", 51.2, 0.5));
        // Two SID/STAR parts share the name DVR1A and differ only in their airport, EGLL or LFAT.
        data.add(new SidStarPart("DVR1A", Collections.singletonList(part(dvr)), false, airport("EGLL", 51.47, -0.45)));
        data.add(new SidStarPart("DVR1A", Collections.singletonList(part(dvr)), false, lfat));

        RouteParser.RouteParseResult result = parse("EGKB \"ALPHA\" \"MY FIELD\" DVR STAY1/0130 DVR DVR1A LFAT", RouteParser.FlightRuleType.VFR);

        List<RoutePart> parts = result.getRouteParts();
        // Four parts: the quoted VRP, the quoted user waypoint, the stay, and the procedure. "DVR
        // STAY1/0130 DVR" folds into a single part, and neither airport appears among the parts.
        assertEquals(Arrays.asList(503, 502, 513, 514), parts.stream().map(RoutePart::getType).collect(Collectors.toList()));
        StayPart stay = (StayPart) parts.get(2);
        assertTrue(stay.isSinglePoint());
        assertEquals("0130", stay.getDuration());
        // The same point before and after the stay makes it a single-point stay, and its route
        // string gives back all three tokens.
        assertEquals("DVR STAY1/0130 DVR", stay.toRouteString());
        // The DVR1A whose airport is the destination LFAT is picked, checked by identity.
        assertSame(lfat, ((SidStarPart) parts.get(3)).getAirport());
        assertEquals(3, parts.get(3).getRoutePartIndex());
    }

    @Test
    public void unknownIdentAndBrokenCoordinateMakeTheRouteInvalid() {
        waypoint("DVR", 51.16, 1.36);

        // XYZZY is not in data, and "5130N0001W" has one longitude digit fewer than the five used
        // in "5130N00015W".
        RouteParser.RouteParseResult result = parse("DVR XYZZY 5130N0001W", RouteParser.FlightRuleType.VFR);

        assertFalse(result.isValid());
        assertTrue(result.getRouteParts().get(1) instanceof UnknownPart);
        assertTrue(result.getRouteParts().get(2) instanceof UnknownPart);
        // Even when the route is invalid, the route string keeps the input exactly.
        assertEquals("DVR XYZZY 5130N0001W", result.getRouteString());
    }

    @Test
    public void coordinates() throws Exception {
        // Reflection sets App's static sAppContext to the Robolectric application before the
        // database helper is opened on its own file.
        Field context = App.class.getDeclaredField("sAppContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        Db.initDbHelper(RuntimeEnvironment.getApplication(), "route-test.sqlite");

        // Degrees and minutes: 51°30'N gives 51.5, and 000°15'W gives -0.25.
        RouteParser.RouteParseResult result = parse("5130N00015W", RouteParser.FlightRuleType.VFR);

        CoordinatesPart point = (CoordinatesPart) result.getRouteParts().get(0);
        assertEquals(51.5, point.getLocation().getLatitude(), 1e-9);
        assertEquals(-0.25, point.getLocation().getLongitude(), 1e-9);
        assertTrue(result.isValid());
    }
}
