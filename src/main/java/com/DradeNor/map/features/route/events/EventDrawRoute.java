package com.DradeNor.map.features.route.events;

import java.util.List;

import unnamed.RoutePart;
import unnamed.RoutePoint2;

/**
 * Event carrying a route to draw, given as its parts plus the two end points.
 */
public class EventDrawRoute {

    public final RoutePoint2 mAdep;
    public final RoutePoint2 mAdes;
    public final List<RoutePart> mRouteParts;

    public RoutePoint2 getAdep() {
        return mAdep;
    }

    public RoutePoint2 getAdes() {
        return mAdes;
    }

    public List<RoutePart> getRouteParts() {
        return mRouteParts;
    }

    /**
     * The constructor takes the parts first, unlike the field order. The list is stored as passed,
     * not copied.
     */
    public EventDrawRoute(List<RoutePart> routeParts, RoutePoint2 adep, RoutePoint2 ades) {
        mRouteParts = routeParts;
        mAdep = adep;
        mAdes = ades;
    }
}
