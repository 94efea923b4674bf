package com.DradeNor.globe.wg.layers

import com.DradeNor.globe.wg.drawapi.WGModel
import com.DradeNor.globe.wg.layers.helpers.WGBaseLayerRemover
import com.DradeNor.globe.wg.layers.helpers.WGLayerAirportsHelper

import utils.LogUtils

/**
 * Manage Airports enable layers
 */

class WGLayerAirports(private val globeController: IGlobeController)
    : WGBaseLayerRemover<WGLayerAirportsHelper>(), IWGLayerAirports {

    private val TAG = WGLayerAirports::class.java.simpleName

    override fun initAndAddNewLayer(nextState: Int) {
        // Every call builds a new helper for nextState and hands it to helper.
        helper.add(WGLayerAirportsHelper(globeController, nextState))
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
        removeAndAddLayer(nextState, WGModel.NextWGObject.ARP_GROUP_OFF)
        LogUtils.LOGD(TAG, "showByType state: $nextState")
    }
}
