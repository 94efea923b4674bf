package unnamed;

import com.dradenor.routeparser.model.IRoutePoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A North Atlantic track, type 512: its ident and its waypoints in order.
 */
public class AirwayNatPart extends BaseRoutePoint implements LinePart {
    private final List<IRoutePoint> points;

    public AirwayNatPart(String ident, List<? extends IRoutePoint> points) {
        super(512, ident, null);
        this.points = new ArrayList<>(points);
    }

    public List<IRoutePoint> getPoints() {
        return points;
    }
}
