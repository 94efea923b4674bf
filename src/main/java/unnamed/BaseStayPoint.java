/*
 * Wraps a route point as one end of a stay. Every query and every instruction, attribute or issue
 * change goes to the wrapped point, so changes made through either end, or through the point
 * itself, reach the same object. Only the start/end flag and the list position belong to the
 * wrapper. RouteParser builds one wrapper for the point before a stay marker and one for the point
 * after it.
 */
package unnamed;

import com.dradenor.routeparser.model.IRoutePoint;

import android.location.Location;

import java.util.List;
import java.util.Map;

/**
 * The start (isFirst) or the end of a stay. Everything but the flag and the list position is the
 * wrapped point's.
 */
public class BaseStayPoint implements IRoutePoint {
    private final IRoutePoint point;
    private final boolean isFirst;
    /**
     * Kept apart from the wrapped point's own index, so numbering a stay leaves the position of
     * the wrapped point unchanged.
     */
    private int routePartIndex;

    public BaseStayPoint(IRoutePoint point, boolean isFirst) {
        this.point = point;
        this.isFirst = isFirst;
    }

    public IRoutePoint getPoint() {
        return point;
    }

    public boolean isFirst() {
        return isFirst;
    }

    /** The same point at the other end of the stay. */
    public BaseStayPoint getOpposite() {
        // Builds a new wrapper instead of flipping this one, and both wrap the same point, so
        // instructions added through the opposite still land on that point.
        BaseStayPoint opposite = new BaseStayPoint(point, !isFirst);
        // Copies the list position, because a fresh wrapper would otherwise start at 0.
        opposite.setRoutePartIndex(routePartIndex);
        return opposite;
    }

    @Override
    public int getType() {
        return point.getType();
    }

    @Override
    public String toRouteString() {
        return point.toRouteString();
    }

    @Override
    public Object getOriginal() {
        return point.getOriginal();
    }

    @Override
    public int getRoutePartIndex() {
        return routePartIndex;
    }

    @Override
    public void setRoutePartIndex(int index) {
        routePartIndex = index;
    }

    @Override
    public Location getLocation() {
        return point.getLocation();
    }

    @Override
    public String getUrn() {
        return point.getUrn();
    }

    @Override
    public Map<Integer, Object> getInstructions() {
        return point.getInstructions();
    }

    @Override
    public boolean hasInstruction(int key) {
        return point.hasInstruction(key);
    }

    @Override
    public boolean hasInstructions() {
        return point.hasInstructions();
    }

    @Override
    public void addInstruction(int key, Object instruction) {
        // Writes through to the wrapped point, so the point itself and every stay wrapper of it
        // see the same instruction.
        point.addInstruction(key, instruction);
    }

    @Override
    public void addInstructions(Map<Integer, ? extends Object> instructions) {
        point.addInstructions(instructions);
    }

    @Override
    public void removeInstruction(int key) {
        point.removeInstruction(key);
    }

    @Override
    public List<Object> getAttributes() {
        return point.getAttributes();
    }

    @Override
    public void addAttributes(List<? extends Object> attributes) {
        point.addAttributes(attributes);
    }

    @Override
    public void addIssue(int issue) {
        point.addIssue(issue);
    }

    @Override
    public boolean hasIssues() {
        return point.hasIssues();
    }

    @Override
    public List<Integer> getIssues() {
        return point.getIssues();
    }

    @Override
    public String toString() {
        return "BaseStayPoint(" + isFirst + ", " + point + ")";
    }
}
