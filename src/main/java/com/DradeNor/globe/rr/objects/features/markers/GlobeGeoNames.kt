/*
 * Toggles geo names through an index cycled over the geo names state list, mapping it to hide or
 * show calls on the draw API. Unlike the other marker features it runs no data check, and its
 * show, hide and selfCheck do nothing.
 */
package com.DradeNor.globe.rr.objects.features.markers

import com.DradeNor.globe.rr.drawapi.IDrawAPI
import com.DradeNor.globe.rr.objects.features.FeatureInitListener
import com.DradeNor.globe.rr.objects.features.GlobeFeature
import com.DradeNor.globe.rr.objects.features.IGlobeFeatureGeoNames
import com.DradeNor.globe.wg.drawapi.WGModel
import kotlinx.coroutines.launch

/**
 * The concrete implementation of [IGlobeFeatureGeoNames]
 *
 * @see IDrawAPI.showGeoNames
 */
class GlobeGeoNames(drawAPI: IDrawAPI, featureInitListener: FeatureInitListener)
    : GlobeFeature(drawAPI, featureInitListener), IGlobeFeatureGeoNames {
    private var geoNamesState = 0

    init {
        selfCheck()
    }

    private fun nextGeoNamesState(): Int {
        geoNamesState++
        if (geoNamesState >= WGModel.NextWGObject.GEO_NAMES_STATE.size) geoNamesState = 0
        return geoNamesState
    }

    override fun show() {}

    override fun hide() {}

    /**
     * Empty, so the init call performs no check.
     */
    override fun selfCheck() {}

    override fun showNext(): Int {
        return showState(nextGeoNamesState())
    }

    override fun showState(state: Int): Int {
        // Values that match neither group constant fall through the when without any draw call,
        // yet are still returned.
        launch {
            // 0 hides the geo names, 1 shows them
            when (state) {
                WGModel.NextWGObject.GN_GROUP_OFF -> mDrawAPI.hideGeoNames()
                WGModel.NextWGObject.GN_GROUP_ON -> mDrawAPI.showGeoNames()
            }
        }
        return state
    }
}
