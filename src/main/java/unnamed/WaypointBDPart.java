package unnamed;

import android.location.Location;

/**
 * A point at a bearing and distance from a waypoint, type 506, e.g. DVR090010.
 */
public class WaypointBDPart extends RoutePoint {

    public WaypointBDPart(String urn, String routeString, Location location, Object original) {
        super(urn, 506, routeString, location, new DefaultPointInstructions(), new PointAttributes(), original);
    }
}
