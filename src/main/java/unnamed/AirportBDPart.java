package unnamed;

import android.location.Location;

/**
 * A point at a bearing and distance from an airport, type 505, e.g. EGLL090010.
 */
public class AirportBDPart extends RoutePoint {

    public AirportBDPart(String urn, String routeString, Location location, Object dbObject) {
        super(urn, 505, routeString, location, new DefaultPointInstructions(), new PointAttributes(), dbObject);
    }
}
