package com.DradeNor.globe.wg.layers

import com.DradeNor.globe.wg.layers.helpers.WGBaseGeoNamesLayer
import com.DradeNor.globe.wg.layers.helpers.WGLayerCitiesHelper
import com.DradeNor.globe.wg.layers.helpers.WGLayerCountriesHelper

/**
 * Geo names: both helpers page together, countries below their level limit and cities from it.
 */
class WGLayerGeoNames(private val globeController: IGlobeController) : WGBaseGeoNamesLayer(), IWGLayerGeoNames {

    override fun initAndAddNewLayer(nextState: Int) {
        helper.add(WGLayerCountriesHelper(globeController, nextState))
        helper.add(WGLayerCitiesHelper(globeController, nextState))
    }

    override fun add() {}

    override fun show() {
        if (helper.isEmpty()) initAndAddNewLayer(1)
    }

    override fun hide() {
        helper.forEach { it.removeLayer() }
        helper.clear()
    }

    override fun remove() = hide()
}
