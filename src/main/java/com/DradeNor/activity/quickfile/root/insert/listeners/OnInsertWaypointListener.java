/*
 * Callback for inserting a new route part at a position, given the route part that follows it.
 */
package com.DradeNor.activity.quickfile.root.insert.listeners;

import unnamed.RoutePart;

public interface OnInsertWaypointListener {
    void onInsertWaypoint(int pos, RoutePart newPoint, RoutePart nextPoint);
}
