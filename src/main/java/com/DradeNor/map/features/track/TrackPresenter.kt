/*
 * Presenter contract for drawing a track from its points, or clearing it.
 */
package com.DradeNor.map.features.track

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo

interface TrackPresenter {
    fun actionDrawTrack(trackPoints: List<MapObjectInfo>)
    fun actionClearTrack()
}
