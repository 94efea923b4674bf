/*
 * Airport info record with nothing of its own; the type is passed in rather than fixed.
 */
package com.DradeNor.globe.rr.info;

import android.graphics.PointF;

import com.DradeNor.globe.rr.enums.GlobeObjectType;

public class GlobeInfoAirport extends GlobeObjectInfo {

    public GlobeInfoAirport(GlobeObjectType type, PointF globeCoordinates, String urn) {
        super(type, globeCoordinates, urn);
    }
}
