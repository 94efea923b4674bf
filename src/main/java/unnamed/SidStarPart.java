package unnamed;

import com.dradenor.routeparser.model.IRoutePoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A SID or STAR procedure, type 514, with its waypoints and its airport.
 */
public class SidStarPart extends BaseRoutePoint implements LinePart {
    private final List<IRoutePoint> points;
    private final boolean isSid;
    private final AirportPart airport;

    public SidStarPart(String ident, List<? extends IRoutePoint> points, boolean isSid, AirportPart airport) {
        super(514, ident, null);
        this.points = new ArrayList<>(points);
        this.isSid = isSid;
        this.airport = airport;
    }

    public List<IRoutePoint> getPoints() {
        return points;
    }

    public boolean isSid() {
        return isSid;
    }

    public AirportPart getAirport() {
        return airport;
    }

    /**
     * A copy for one route, so later changes to its points leave this procedure as it is.
     */
    public RoutePart toRoutePart() {
        return new SidStarPart(toRouteString(), points, isSid, airport);
    }
}
