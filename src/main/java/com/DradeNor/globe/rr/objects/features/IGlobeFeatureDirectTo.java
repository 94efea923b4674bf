/*
 * Globe feature contract that adds showDirectTo, which takes a map object and a location together.
 */
package com.DradeNor.globe.rr.objects.features;

import android.location.Location;

import com.DradeNor.globe.rr.objects.IGlobeFeature;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo;

public interface IGlobeFeatureDirectTo extends IGlobeFeature {
    void showDirectTo(MapObjectInfo mapObjectInfo, Location locationDesign);
}
