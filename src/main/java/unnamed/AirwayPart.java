package unnamed;

import com.dradenor.routeparser.model.IRoutePoint;

import java.util.ArrayList;
import java.util.List;

/**
 * An airway, type 511: its ident and its waypoints in order.
 */
public class AirwayPart extends BaseRoutePoint implements LinePart {
    private final List<IRoutePoint> points;

    public AirwayPart(String ident, List<? extends IRoutePoint> points) {
        super(511, ident, null);
        this.points = new ArrayList<>(points);
    }

    public List<IRoutePoint> getPoints() {
        return points;
    }
}
