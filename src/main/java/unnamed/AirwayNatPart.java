package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A North Atlantic track, type 512: its ident and its waypoints in order.
 */
public class AirwayNatPart extends BaseRoutePoint implements LinePart {
    private final List<RoutePoint2> points;

    public AirwayNatPart(String ident, List<? extends RoutePoint2> points) {
        super(512, ident, null);
        this.points = new ArrayList<>(points);
    }

    public List<RoutePoint2> getPoints() {
        return points;
    }
}
