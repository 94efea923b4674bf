/*
 * Builds a screen marker from a caller-supplied texture and a single size, passing every argument
 * unchanged to createMarker.
 */
package com.DradeNor.globe.wg.layers.view

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.mousebird.maply.MaplyTexture
import com.mousebird.maply.ScreenMarker

class AirBpMarkerCreator {

    companion object {
        const val DEFAULT_ICON_KEY = Integer.MIN_VALUE

        /**
         * importance defaults to Float.MAX_VALUE, and no offset is set on the marker.
         */
        fun create(isSelectable: Boolean, mapObjectInfo: MapObjectInfo, userObject: MapObjectInfo, tex: MaplyTexture,
                   size: Double,
                   importance: Float = Float.MAX_VALUE): ScreenMarker {
            return createMarker(isSelectable, mapObjectInfo, userObject, tex, size, importance)
        }
    }
}
