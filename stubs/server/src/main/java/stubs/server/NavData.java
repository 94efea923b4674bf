// Stand-in of the app's server (can't be had): the navigation data files of the AIRAC data product (99016), built from
// its fixes and airways. Each is a zip: the airways overlay tiles, or one sqlite file with the table and columns the app's
// import copies from.
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.server.Data.Point;

final class NavData {
    private NavData() {}

    /** Content id: {display name, file name} of the data product's files, the airways tiles (Products.DATA_AIRWAYS) first. */
    static final Map<Long, String[]> FILES = new LinkedHashMap<>();
    static {
        FILES.put((long) Products.DATA_AIRWAYS, new String[]{"Airways", "airways.mbtiles.zip"});
        FILES.put(Products.DATA_AIRWAYS + 1L, new String[]{"Waypoints", "waypoints.sqlite.zip"});
        FILES.put(Products.DATA_AIRWAYS + 2L, new String[]{"Airways", "airways.sqlite.zip"});
        FILES.put(Products.DATA_AIRWAYS + 3L, new String[]{"NAT Tracks", "airways_nat.sqlite.zip"});
        FILES.put(Products.DATA_AIRWAYS + 4L, new String[]{"VRP Points", "vrp_points.sqlite.zip"});
    }

    static byte[] bytes(long contentId) {
        String file = FILES.get(contentId)[1].replace(".zip", "");
        return Data.cache.computeIfAbsent(contentId + "@" + Products.version(), k -> Files.zip(file,
                contentId == Products.DATA_AIRWAYS ? AirwayTiles.mbtiles() : Files.sqlite(List.<Object[]>of(table(file)))));
    }

    /** {name, create sql, rows}: the fixes; each airway's legs, flown both ways; no NAT tracks and no VRPs, of which the stand-in has none. */
    static Object[] table(String file) {
        List<Object[]> rows = new ArrayList<>();
        switch (file) {
            case "waypoints.sqlite":
                for (Point f : Data.fixes.values()) rows.add(new Object[]{f.ident, f.country, f.urn, f.name, f.freq, f.type, f.lat, f.lon});
                return new Object[]{"waypoints", "CREATE TABLE waypoints (ident TEXT, state TEXT, urn TEXT, name TEXT, freq TEXT, type TEXT, "
                        + "latitude DOUBLE, lon DOUBLE)", rows};
            case "airways.sqlite":
                for (Object[] leg : Data.airwayLegs()) {
                    Point from = (Point) leg[2], to = (Point) leg[3];
                    rows.add(new Object[]{leg[1], leg[0], from.country, to.country, from.ident, to.ident, from.urn, to.urn, "<>"});
                }
                return new Object[]{"Airways", "CREATE TABLE Airways (sequence INTEGER, ident TEXT, state TEXT, fState TEXT, source TEXT, dest TEXT, "
                        + "srcurn TEXT, desturn TEXT, direction TEXT)", rows};
            case "airways_nat.sqlite":
                return new Object[]{"Airways_nat", "CREATE TABLE Airways_nat (sequence INTEGER, ident TEXT, source TEXT, dest TEXT, srcurn TEXT, "
                        + "desturn TEXT, direction TEXT)", rows};
            default:
                return new Object[]{"vrp_points", "CREATE TABLE vrp_points (ident TEXT, name TEXT, long_name TEXT, icao TEXT, icao_coords TEXT, "
                        + "lat DOUBLE, lon DOUBLE)", rows};
        }
    }
}
