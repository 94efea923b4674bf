/*
 * Adds a show overload taking a time period, and an MBTile refresh call.
 */
package com.DradeNor.globe.rr.objects.features;

import com.DradeNor.globe.rr.objects.IGlobeFeature;

public interface IGlobeFeatureMBTile extends IGlobeFeature {
    void show(Long timePeriod);

    void updateMBTile();
}
