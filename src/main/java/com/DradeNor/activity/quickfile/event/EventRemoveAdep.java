/*
 * Holds a route-part list and a single route part named ades. Both are final and set once by the
 * constructor, and the list reference is stored exactly as passed.
 */
package com.DradeNor.activity.quickfile.event;

import java.util.List;

import unnamed.RoutePart;

public class EventRemoveAdep {

    public final RoutePart mAdes;
    public final List<RoutePart> mRouteParts;

    public EventRemoveAdep(List<RoutePart> routeParts, RoutePart ades) {
        mRouteParts = routeParts;
        mAdes = ades;
    }

    public RoutePart getAdes() {
        return mAdes;
    }

    public List<RoutePart> getRouteParts() {
        return mRouteParts;
    }
}
