/*
 * Callbacks that a track display implements to draw or remove track points.
 */
package com.DradeNor.map.features.track

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo

interface TrackView {
    fun actionDrawTrack(trackPoints: List<MapObjectInfo>)
    fun actionCleanTrack()
}
