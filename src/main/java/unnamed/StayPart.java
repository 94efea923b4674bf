package unnamed;

import com.dradenor.routeparser.model.IRoutePoint;

import java.util.List;
import java.util.Objects;

/**
 * A stay, type 513: "START STAYn/HHMM END". points holds the start and the end as BaseStayPoint (or
 * plain points after an edit); the parser creates it empty and then fills in both neighbours.
 */
public class StayPart extends BaseRoutePoint {
    private final List<RoutePart> points;
    private String stayPointId;
    private final String duration;
    private String remark;

    /**
     * @param stayPointId the stay number n in STAYn
     * @param duration    the stay time as HHMM
     * @param remark      the reason, e.g. HOLDING
     */
    public StayPart(String routeString, List<RoutePart> points, String stayPointId, String duration, String remark) {
        super(513, routeString, null);
        this.points = points;
        this.stayPointId = stayPointId;
        this.duration = duration;
        this.remark = remark;
    }

    /** The route string given when the stay was made. */
    public String getName() {
        return super.toRouteString();
    }

    public List<RoutePart> getPoints() {
        return points;
    }

    public IRoutePoint getStartPoint() {
        return points.size() > 0 ? (IRoutePoint) points.get(0) : null;
    }

    public IRoutePoint getEndPoint() {
        return points.size() > 1 ? (IRoutePoint) points.get(1) : null;
    }

    /** The point the stay is attached to: its start. */
    public IRoutePoint getRoutePoint() {
        return getStartPoint();
    }

    public String getStayPointId() {
        return stayPointId;
    }

    public void setStayPointId(String stayPointId) {
        this.stayPointId = stayPointId;
    }

    public String getDuration() {
        return duration;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getHoldingUrn() {
        IRoutePoint start = getStartPoint();
        return "STAY" + stayPointId + "/" + (start != null ? start.getUrn() : "");
    }

    /** True when the stay starts and ends at the same point. */
    public boolean isSinglePoint() {
        IRoutePoint start = getStartPoint();
        IRoutePoint end = getEndPoint();
        return start != null && end != null && Objects.equals(start.getUrn(), end.getUrn());
    }

    @Override
    public String toRouteString() {
        IRoutePoint start = getStartPoint();
        IRoutePoint end = getEndPoint();
        if (start == null || end == null) {
            return super.toRouteString();
        }
        return start.toRouteString() + " STAY" + stayPointId + "/" + duration + " " + end.toRouteString();
    }
}
