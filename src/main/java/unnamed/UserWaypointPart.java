package unnamed;

import android.location.Location;

/**
 * A user waypoint, type 502, written in double quotes.
 */
public class UserWaypointPart extends RoutePoint {

    public UserWaypointPart(String majorCode, String routeString, Location location, Object dbObject) {
        super(majorCode, 502, routeString, location, new DefaultPointInstructions(), new PointAttributes(), dbObject);
    }
}
