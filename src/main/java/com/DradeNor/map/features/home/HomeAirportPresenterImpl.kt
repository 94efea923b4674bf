/*
 * Forwards home-airport draw and clear requests for route points to the feature controller, which
 * gets the point as is, with no conversion step.
 */
package com.DradeNor.map.features.home

import com.DradeNor.globe.rr.features.IFeatureController

import com.dradenor.routeparser.model.IRoutePoint

class HomeAirportPresenterImpl(
    private val featureController: IFeatureController,
    private val view: HomeAirportView<IRoutePoint>
) : HomeAirportPresenter<IRoutePoint> {

    override fun actionDrawHomeAirport(routePart: IRoutePoint) {
        featureController.showHomeAirport(routePart)
    }

    override fun actionClearHomeAirport() {
        featureController.hideHomeAirport()
    }
}
