/*
 * Declares a layer that highlights the point described by a map object.
 */
package com.DradeNor.globe.wg.layers;

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo;

public interface IWGLayerHighlight extends IWGLayer {
    void highlightPoint(MapObjectInfo info);
}
