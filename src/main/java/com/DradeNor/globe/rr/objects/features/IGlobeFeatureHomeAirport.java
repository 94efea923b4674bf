/*
 * Adds to the base globe feature a show overload that receives a single map object.
 */
package com.DradeNor.globe.rr.objects.features;

import com.DradeNor.globe.rr.objects.IGlobeFeature;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo;

public interface IGlobeFeatureHomeAirport extends IGlobeFeature {
    void show(MapObjectInfo IGlobeFeatureHomeAirport);
}
