/*
 * Track feature. updateTrack only stores the point list, show draws it through the draw API, and
 * hide removes it.
 */
package com.DradeNor.globe.rr.objects.features

import com.DradeNor.globe.rr.drawapi.IDrawAPI
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo

class GlobeTrack(drawAPI: IDrawAPI, featureInitListener: FeatureInitListener) : GlobeFeature(drawAPI, featureInitListener), IGlobeFeatureTrack {

    val TAG = GlobeTrack::class.java.simpleName

    var trackPoints: List<MapObjectInfo>? = null

    override fun selfCheck() {
        super.selfCheck(true, TAG)
    }

    override fun updateTrack(trackPoints: List<MapObjectInfo>) {
        this.trackPoints = trackPoints
    }

    override fun show() {
        // Needs updateTrack first; with trackPoints still null, !! throws NullPointerException.
        mDrawAPI.showTrack(trackPoints!!)
    }

    override fun hide() {
        mDrawAPI.hideTrack()
    }
}
