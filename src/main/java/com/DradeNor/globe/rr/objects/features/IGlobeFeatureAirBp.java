/*
 * Feature contract for the AIRBP layer: the nextable and feature contracts plus update.
 */
package com.DradeNor.globe.rr.objects.features;

import com.DradeNor.globe.rr.objects.IGlobeFeature;

public interface IGlobeFeatureAirBp extends IGlobeFeaturesNextable, IGlobeFeature {
    void update();
}
