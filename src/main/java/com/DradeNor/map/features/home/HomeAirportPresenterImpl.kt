package com.DradeNor.map.features.home

import com.DradeNor.globe.rr.features.IFeatureController

import unnamed.RoutePoint2 as RoutePoint

class HomeAirportPresenterImpl(
    private val featureController: IFeatureController,
    private val view: HomeAirportView<RoutePoint>
) : HomeAirportPresenter<RoutePoint> {

    /**
     * The point goes to the controller without conversion, unlike the highlight presenter.
     */
    override fun actionDrawHomeAirport(routePart: RoutePoint) {
        featureController.showHomeAirport(routePart)
    }

    override fun actionClearHomeAirport() {
        featureController.hideHomeAirport()
    }
}
