/*
 * Carries direct-to requests from the UI to the feature controller, then tells the view whether
 * the line is now shown.
 */
package com.DradeNor.map.features.directto

import android.location.Location

import com.DradeNor.globe.rr.features.IFeatureController
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo

class DirectToPresenterImpl(
    private val featureController: IFeatureController,
    private val directToView: DirectToView
) : DirectToPresenter {

    override fun actionDrawDirectTo(mapObjectInfo: MapObjectInfo, actualLocation: Location?) {
        // The location goes to the controller as given, null included, and the view hears true
        // only after this call returns.
        featureController.showDirectTo(mapObjectInfo, actualLocation)
        directToView.onShowDirectTo(true)
    }

    override fun actionClearDirectTo() {
        featureController.hideDirectTo()
        directToView.onShowDirectTo(false)
    }
}
