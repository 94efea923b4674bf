/*
 * Extends the base globe feature with one call that receives the map object to highlight.
 */
package com.DradeNor.globe.rr.objects.features;

import com.DradeNor.globe.rr.objects.IGlobeFeature;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo;

public interface IGlobeFeatureHighlight extends IGlobeFeature {
    void highlightPoint(MapObjectInfo objectInfo);
}
