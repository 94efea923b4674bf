/*
 * Switches the airways drawing between states by tearing down the helpers built for the previous
 * state and building new ones. showByType goes through removeAndAddLayer: OFF removes every
 * airways helper and the NAT helper, and any other state first removes them and then builds one
 * airways helper for that state, plus a NAT helper for HIGH. The list and the nullable NAT field
 * are the only state, and add, show, hide and remove leave them untouched.
 */
package com.DradeNor.globe.wg.layers

import com.DradeNor.globe.wg.drawapi.WGModel.NextWGObject
import com.DradeNor.globe.wg.layers.helpers.IWGBaseLayerRemover
import com.DradeNor.globe.wg.layers.helpers.WGBaseLayerRemover
import com.DradeNor.globe.wg.layers.helpers.WGLayerAirwaysHelper
import com.DradeNor.globe.wg.layers.helpers.WGLayerAirwaysNatHelper

import utils.LogUtils

class WGLayerAirways(val globeController: IGlobeController)
    : WGBaseLayerRemover<IWGBaseLayerRemover>(), IWGLayerAirways {

    private val TAG = WGLayerAirways::class.java.simpleName

    private var airwaysLayers = ArrayList<IWGBaseLayerRemover>()
    private var natLayer: IWGBaseLayerRemover? = null

    override fun initAndAddNewLayer(nextState: Int) {
        // Only HIGH creates the NAT helper; LOW or any other non-OFF code gets just the airways
        // helper.
        if (nextState == NextWGObject.AW_GROUP_HIGH) {
            natLayer = WGLayerAirwaysNatHelper(globeController)
        }
        airwaysLayers.add(WGLayerAirwaysHelper(globeController, nextState))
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

    override fun showByType(nextState: Int) {
        removeAndAddLayer(nextState)
        LogUtils.LOGD(TAG, "showByType state: $nextState")
    }

    private fun clearAndRemovePreviousUsedLayer() {
        if (airwaysLayers.size > 0) {
            airwaysLayers
                    .forEach {
                        it.removeLayer()
                    }
            airwaysLayers.clear()
        }
        if (natLayer != null) {
            natLayer!!.removeLayer()
            natLayer = null
        }
    }

    private fun clearAndRemoveAllLayers() {
        airwaysLayers.forEach {
            it.removeLayer()
        }
        airwaysLayers.clear()
        if (natLayer != null) {
            natLayer!!.removeLayer()
            natLayer = null
        }
    }

    /**
     * Old helpers are removed before new ones are built, so switching from HIGH to LOW drops the
     * NAT helper and leaves a single LOW helper in the list.
     */
    private fun removeAndAddLayer(nextState: Int) {
        if (nextState != NextWGObject.AW_GROUP_OFF) {
            clearAndRemovePreviousUsedLayer()
            initAndAddNewLayer(nextState)
        } else {
            clearAndRemoveAllLayers()
        }
    }

}
