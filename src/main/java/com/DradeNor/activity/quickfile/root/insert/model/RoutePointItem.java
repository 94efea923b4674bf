/*
 * Immutable list item that pairs a route point with its position, a display name and an already
 * formatted distance string. The fields are public final and are also exposed through getters, so
 * the values set in the constructor never change.
 */
package com.DradeNor.activity.quickfile.root.insert.model;

import com.dradenor.routeparser.model.IRoutePoint;

public class RoutePointItem {
    public final IRoutePoint mRoutePoint;
    public final int mPosition;
    public final String mDisplayName;
    public final String mDistance;

    public RoutePointItem(IRoutePoint routePoint, int position, String displayName, String distance) {
        mRoutePoint = routePoint;
        mPosition = position;
        mDisplayName = displayName;
        mDistance = distance;
    }

    public IRoutePoint getRoutePoint() {
        return mRoutePoint;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getDistance() {
        return mDistance;
    }

    public int getPosition() {
        return mPosition;
    }
}
