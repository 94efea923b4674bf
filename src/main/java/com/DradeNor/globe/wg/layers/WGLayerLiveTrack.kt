package com.DradeNor.globe.wg.layers

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.DradeNor.globe.wg.layers.view.WGLiveTrackMarkerInfo
import com.DradeNor.globe.wg.layers.view.WGLiveTrackVectorInfo
import com.DradeNor.globe.wg.layers.view.WGLiveTrackVectorInfoGrey
import com.DradeNor.globe.wg.layers.view.WGLiveTrackVectorInfoWhite

class WGLayerLiveTrack(
        globeController: IGlobeController
) : WGLayerBaseTrack(globeController), IWGLayerLiveTrack {

    init {
        vectorInfo       = WGLiveTrackVectorInfo()
        vectorInfoWhite  = WGLiveTrackVectorInfoWhite()
        vectorInfoGrey   = WGLiveTrackVectorInfoGrey()
        markerInfo       = WGLiveTrackMarkerInfo()
    }

    /**
     * Only replaces the point list; this method draws nothing itself.
     */
    override fun updateTrack(trackPoints: List<MapObjectInfo>) {
        this.trackPoints.clear()
        this.trackPoints.addAll(trackPoints)
    }
}
