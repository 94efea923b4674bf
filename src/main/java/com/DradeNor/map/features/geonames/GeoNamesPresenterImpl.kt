/*
 * Passes the requested geo-names state to the feature controller and hands the view the state the
 * controller returns, not the one asked for.
 */
package com.DradeNor.map.features.geonames

import com.DradeNor.globe.rr.features.IFeatureController

class GeoNamesPresenterImpl(
    private val featureController: IFeatureController,
    private val geoNamesViewModel: GeoNamesView
) : GeoNamesPresenter {


    override fun actionShowGeoNamesState(state: Int) {
        geoNamesViewModel.onDrawGeoNames(featureController.showGeoNamesState(state))
    }
}
