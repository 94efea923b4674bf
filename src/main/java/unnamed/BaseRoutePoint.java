/*
 * Holds the fixed type, route text and source object that each subclass passes to the constructor,
 * plus two values set after parsing: the part's position in the route list and a list of issue
 * codes that is only created when the first issue is added.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Type, route text, source object, list position and issues shared by all route parts.
 */
public abstract class BaseRoutePoint implements RoutePart {
    private final int type;
    private final String routeString;
    private final Object original;
    private int routePartIndex;
    /**
     * Stays null until the first addIssue, so getIssues returns null, not an empty list, for a
     * part without issues; hasIssues covers both cases.
     */
    private List<Integer> issues;

    public BaseRoutePoint(int type, String routeString, Object original) {
        this.type = type;
        this.routeString = routeString;
        this.original = original;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String toRouteString() {
        return routeString;
    }

    @Override
    public Object getOriginal() {
        return original;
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
    public void addIssue(int issue) {
        if (issues == null) {
            issues = new ArrayList<>();
        }
        issues.add(issue);
    }

    @Override
    public boolean hasIssues() {
        return issues != null && !issues.isEmpty();
    }

    @Override
    public List<Integer> getIssues() {
        return issues;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + type + ", " + toRouteString() + ")";
    }
}
