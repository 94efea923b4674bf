/*
 * Bundles a list of route parts with two route points, set once in the constructor and exposed
 * both as public final fields and through getters.
 */
package com.DradeNor.map.features.route.events;

import java.util.List;

import unnamed.RoutePart;
import com.dradenor.routeparser.model.IRoutePoint;

public class EventDrawRoute {

    public final IRoutePoint mAdep;
    public final IRoutePoint mAdes;
    public final List<RoutePart> mRouteParts;

    public IRoutePoint getAdep() {
        return mAdep;
    }

    public IRoutePoint getAdes() {
        return mAdes;
    }

    public List<RoutePart> getRouteParts() {
        return mRouteParts;
    }

    /**
     * Stores the references exactly as given, with no copy, so later changes the caller makes to
     * the list show through.
     */
    public EventDrawRoute(List<RoutePart> routeParts, IRoutePoint adep, IRoutePoint ades) {
        mRouteParts = routeParts;
        mAdep = adep;
        mAdes = ades;
    }
}
