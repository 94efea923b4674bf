/*
 * Declares a layer that draws a direct-to line from the aircraft's location to a map object.
 */
package com.DradeNor.globe.wg.layers;

import android.location.Location;

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo;

public interface IWGLayerDirectTo extends IWGLayer {
    void showDirectTo(MapObjectInfo info, Location plane);
}
