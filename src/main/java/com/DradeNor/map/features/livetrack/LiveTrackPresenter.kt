/*
 * Declares actions to draw a live track from a list of map objects or clear it.
 */
package com.DradeNor.map.features.livetrack

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo

interface LiveTrackPresenter {
    fun actionDrawLiveTrack(trackPoints: List<MapObjectInfo>)
    fun actionClearLiveTrack()
}
