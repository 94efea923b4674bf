package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * An airway, type 511: its ident and its waypoints in order.
 */
public class AirwayPart extends BaseRoutePoint implements LinePart {
    private final List<RoutePoint2> points;

    public AirwayPart(String ident, List<? extends RoutePoint2> points) {
        super(511, ident, null);
        this.points = new ArrayList<>(points);
    }

    public List<RoutePoint2> getPoints() {
        return points;
    }
}
