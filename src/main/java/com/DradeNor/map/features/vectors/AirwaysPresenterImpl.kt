package com.DradeNor.map.features.vectors

import com.DradeNor.globe.rr.features.IFeatureController

/**
 * Presenter must call IFeatureController methods and draw corresponding Views
 * Controller is responsible for data and presentation layer (draw things on the map)
 * Presenter is responsible for correct asking data (in case if it is needed) from controller
 * Presenter send the data to the corresponding View.
 * View is responsible for pure UI operations
 */
class AirwaysPresenterImpl(private val featureController: IFeatureController, private val view: AirwaysView) :
        AirwaysPresenter {

    override fun actionShowAirwaysState(airwaysState: Int) {
        // The value returned by showAirwaysState goes straight to the view, and nothing is kept
        // here.
        view.onDrawAirways(featureController.showAirwaysState(airwaysState))
    }
}
