/*
 * Declares a layer that displays the map object passed in as the home airport.
 */
package com.DradeNor.globe.wg.layers;

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo;

public interface IWGLayerHomeAirport extends IWGLayer {
    void show(MapObjectInfo info);
}
