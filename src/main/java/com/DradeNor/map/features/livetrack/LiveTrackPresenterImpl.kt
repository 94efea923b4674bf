/*
 * Forwards live-track draw and clear requests straight to the feature controller; the point list
 * is passed through unchanged, so its order and an empty list are left to the controller.
 */
package com.DradeNor.map.features.livetrack

import com.DradeNor.globe.rr.features.IFeatureController
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo

class LiveTrackPresenterImpl(
    private val featureController: IFeatureController
) : LiveTrackPresenter {

    override fun actionDrawLiveTrack(trackPoints: List<MapObjectInfo>) {
        featureController.showLiveTrack(trackPoints)
    }

    override fun actionClearLiveTrack() {
        featureController.hideLiveTrack()
    }
}
