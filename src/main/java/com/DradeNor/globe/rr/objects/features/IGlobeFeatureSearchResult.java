/*
 * Extends the base globe feature with one call that receives a search result's map object.
 */
package com.DradeNor.globe.rr.objects.features;

import com.DradeNor.globe.rr.objects.IGlobeFeature;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo;

public interface IGlobeFeatureSearchResult extends IGlobeFeature {
    void showSearchResult(MapObjectInfo objectInfo);
}
