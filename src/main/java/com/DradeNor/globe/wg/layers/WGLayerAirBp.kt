package com.DradeNor.globe.wg.layers

import com.DradeNor.globe.wg.drawapi.WGModel
import com.DradeNor.globe.wg.layers.helpers.WGBaseLayerRemover
import com.DradeNor.globe.wg.layers.helpers.WGLayerAirBpHelper

import utils.LogUtils

/**
 * Manage AirBP enable layers
 */
class WGLayerAirBp(private val globeController: IGlobeController)
    : WGBaseLayerRemover<WGLayerAirBpHelper>(), IWGLayerAirBP {

    private val TAG = WGLayerAirBp::class.java.simpleName

    override fun initAndAddNewLayer(nextState: Int) {
        // Every call builds a new helper for nextState and hands it to helper.
        helper.add(WGLayerAirBpHelper(globeController, nextState))
    }

    override fun add() {
        // do nothing
    }

    override fun show() {
        // do nothing
    }

    override fun hide() {
        // do nothing
    }

    override fun remove() {
        // do nothing
    }

    override fun update() {
        // do nothing
    }

    override fun showByType(nextState: Int) {
        // Layer changes go only through showByType, since add, show, hide, remove and update do
        // nothing.
        removeAndAddLayer(nextState, WGModel.NextWGObject.AIRBP_GROUP_OFF)
        LogUtils.LOGD(TAG, "showByType state: $nextState")
    }
}
