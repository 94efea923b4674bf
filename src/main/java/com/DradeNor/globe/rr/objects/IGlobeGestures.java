/*
 * Callbacks for zoom level changes and for selecting or tapping an object on the globe.
 */
package com.DradeNor.globe.rr.objects;

import com.DradeNor.globe.rr.info.IGlobeObjectInfo;

public interface IGlobeGestures {
    void onScale(double level);
    void onSelect(IGlobeObjectInfo globeObjectInfo);
    void onTap(IGlobeObjectInfo globeObjectInfo);
}
