package unnamed;

import android.location.Location;

/**
 * A visual reporting point, type 503, written in double quotes.
 */
public class VrpWaypointPart extends RoutePoint {

    public VrpWaypointPart(String code, String routeString, Location location, Object original) {
        super(code, 503, routeString, location, new DefaultPointInstructions(), new PointAttributes(), original);
    }
}
