/*
 * Waypoint info record with no fields or behaviour of its own; type, coordinates and urn are
 * stored as given by GlobeObjectInfo.
 */
package com.DradeNor.globe.rr.info;

import android.graphics.PointF;

import com.DradeNor.globe.rr.enums.GlobeObjectType;

public class GlobeInfoWaypoint extends GlobeObjectInfo {
    public GlobeInfoWaypoint(GlobeObjectType type, PointF globeCoordinates, String urn) {
        super(type, globeCoordinates, urn);
    }
}
