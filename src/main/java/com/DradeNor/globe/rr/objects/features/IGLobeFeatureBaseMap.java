/*
 * Adds updateBaseMap to the common feature contract for the pooled BASEMAP layer.
 */
package com.DradeNor.globe.rr.objects.features;

import com.DradeNor.globe.rr.objects.IGlobeFeature;

public interface IGLobeFeatureBaseMap extends IGlobeFeature {
    public void updateBaseMap();
}
