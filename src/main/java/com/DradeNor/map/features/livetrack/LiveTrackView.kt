/*
 * Callbacks with the same draw and clear shape as the live-track presenter, taking the track as
 * map objects.
 */
package com.DradeNor.map.features.livetrack

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo

interface LiveTrackView {
    fun actionDrawLiveTrack(trackPoints: List<MapObjectInfo>)
    fun actionCleanLiveTrack()
}
