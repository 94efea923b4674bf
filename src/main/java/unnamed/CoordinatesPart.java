package unnamed;

import android.location.Location;

/**
 * A point given by its coordinates, type 504. The route string is also its URN.
 */
public class CoordinatesPart extends RoutePoint {

    public CoordinatesPart(String routeString, Location location, PointInstructions instructions, PointAttributes attributes) {
        super(routeString, 504, routeString, location, instructions, attributes, null);
    }

    public CoordinatesPart(String routeString, Location location) {
        this(routeString, location, new DefaultPointInstructions(), new PointAttributes());
    }
}
