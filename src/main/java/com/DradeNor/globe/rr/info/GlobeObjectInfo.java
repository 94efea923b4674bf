/*
 * Holds what is known about an object on the globe: its type, a coordinate point and its urn, all
 * set once in the constructor and returned as stored by the getters, with no checks on null
 * values.
 */
package com.DradeNor.globe.rr.info;

import android.graphics.PointF;

import com.DradeNor.globe.rr.enums.GlobeObjectType;

public class GlobeObjectInfo implements IGlobeObjectInfo {

    public final GlobeObjectType mType;
    public final PointF mGeoCoordinates;
    public final String mUrn;

    public GlobeObjectInfo(GlobeObjectType type, PointF globeCoordinates, String urn) {
        mType = type;
        mGeoCoordinates = globeCoordinates;
        mUrn = urn;
    }

    @Override
    public PointF getGeoCoordinates() {
        return mGeoCoordinates;
    }

    @Override
    public GlobeObjectType getType() {
        return mType;
    }

    @Override
    public String getUrn() {
        return mUrn;
    }
}
