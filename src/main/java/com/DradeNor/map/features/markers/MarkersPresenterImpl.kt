/*
 * Sets each marker layer's state on the feature controller and reports back the state the
 * controller returns for that layer. The three actions share no state and can be called in any
 * order.
 */
package com.DradeNor.map.features.markers

import com.DradeNor.globe.rr.features.IFeatureController

class MarkersPresenterImpl(
    private val featureController: IFeatureController,
    private val view: MarkersView
) : MarkersPresenter {

    override fun actionShowAirBpState(state: Int) {
        // The view gets the controller's returned value, not the requested state.
        view.onDrawAirBp(featureController.showAirBpState(state))
    }

    override fun actionShowAirportsState(state: Int) {
        view.onDrawAirports(featureController.showAirportsState(state))
    }

    override fun actionShowWaypointsState(state: Int) {
        view.onDrawWaypoints(featureController.showWaypointsState(state))
    }

}
