package com.DradeNor.activity.quickfile.root.insert.model;

import unnamed.RoutePoint2;

/**
 * One row of route point data. All fields are final and set once; name and distance arrive already
 * formatted as strings.
 */
public class RoutePointItem {
    public final RoutePoint2 mRoutePoint;
    public final int mPosition;
    public final String mDisplayName;
    public final String mDistance;

    public RoutePointItem(RoutePoint2 routePoint, int position, String displayName, String distance) {
        mRoutePoint = routePoint;
        mPosition = position;
        mDisplayName = displayName;
        mDistance = distance;
    }

    public RoutePoint2 getRoutePoint() {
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
