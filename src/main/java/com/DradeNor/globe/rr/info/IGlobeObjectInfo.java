/*
 * Read-only view of an object on the globe, as passed to the gesture callbacks.
 */
package com.DradeNor.globe.rr.info;

import android.graphics.PointF;

import com.DradeNor.globe.rr.enums.GlobeObjectType;

public interface IGlobeObjectInfo {
    PointF getGeoCoordinates();
    GlobeObjectType getType();
    String getUrn();
}
