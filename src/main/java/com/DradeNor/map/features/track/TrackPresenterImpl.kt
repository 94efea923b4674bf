/*
 * Passes track requests straight to the injected feature controller. Drawing hands the whole point
 * list to showTrack, and clearing calls hideTrack.
 */
package com.DradeNor.map.features.track

import com.DradeNor.globe.rr.features.IFeatureController
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo

class TrackPresenterImpl(private val featureController: IFeatureController) : TrackPresenter {

    override fun actionClearTrack() {
        featureController.hideTrack()
    }

    override fun actionDrawTrack(trackPoints: List<MapObjectInfo>) {
        featureController.showTrack(trackPoints)
    }
}
