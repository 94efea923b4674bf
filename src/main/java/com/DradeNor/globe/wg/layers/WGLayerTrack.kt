/*
 * Track layer that supplies its own vector and marker styles to WGLayerBaseTrack and keeps the
 * inherited point list in step with callers.
 */
package com.DradeNor.globe.wg.layers

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.DradeNor.globe.wg.layers.view.WGTrackMarkerInfo
import com.DradeNor.globe.wg.layers.view.WGTrackVectorInfo
import com.DradeNor.globe.wg.layers.view.WGTrackVectorInfoGrey
import com.DradeNor.globe.wg.layers.view.WGTrackVectorInfoWhite

class WGLayerTrack(globeController: IGlobeController) : WGLayerBaseTrack(globeController), IWGLayerTrack {

    init {
        vectorInfo = WGTrackVectorInfo()
        vectorInfoWhite = WGTrackVectorInfoWhite()
        vectorInfoGrey = WGTrackVectorInfoGrey()
        markerInfo = WGTrackMarkerInfo()
    }

    /**
     * Replaces the stored points in place; nothing is redrawn here.
     */
    override fun updateTrack(trackPoints: List<MapObjectInfo>) {
        this.trackPoints.clear()
        this.trackPoints.addAll(trackPoints)

    }
}
