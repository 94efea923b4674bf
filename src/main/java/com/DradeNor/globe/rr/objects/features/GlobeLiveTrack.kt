/*
 * Live-track feature. updateTrack only stores the point list, show draws it through the draw API,
 * and hide removes it.
 */
package com.DradeNor.globe.rr.objects.features

import com.DradeNor.globe.rr.drawapi.IDrawAPI
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo

class GlobeLiveTrack(drawAPI: IDrawAPI, featureInitListener: FeatureInitListener) : GlobeFeature(drawAPI, featureInitListener),
        IGlobeFeatureLiveTrack {

    val TAG = GlobeLiveTrack::class.java.simpleName

    var trackPoints: List<MapObjectInfo>? = null

    override fun selfCheck() {
        super.selfCheck(true, TAG)
    }

    override fun updateTrack(trackPoints: List<MapObjectInfo>) {
        this.trackPoints = trackPoints
    }

    override fun show() {
        // updateTrack must run before show; while trackPoints is still null, !! throws
        // NullPointerException.
        mDrawAPI.showLiveTrack(trackPoints!!)
    }

    override fun hide() {
        mDrawAPI.hideLiveTrack()
    }
}
