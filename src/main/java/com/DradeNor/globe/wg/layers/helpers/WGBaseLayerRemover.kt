package com.DradeNor.globe.wg.layers.helpers

import com.DradeNor.globe.wg.layers.WGLayer

import utils.LogUtils

abstract class WGBaseLayerRemover<T : IWGBaseLayerRemover> : WGLayer() {
    private val TAG = WGBaseLayerRemover::class.simpleName

    var helper = ArrayList<T>()


    /**
     * Clear and remove previous used layer
     */
    private fun clearAndRemovePreviousUsedLayer() {
        if (helper.size > 1) {
            // The second-to-last entry is the layer that was in use before the one just added.
            val remover = helper[helper.size - 2]
            remover.removeLayer()
            helper.remove(remover)
        }
    }

    /**
     * Clear and remove all layers
     */
    private fun clearAndRemoveAllLayers()
    {
        val last = 0..helper.size - 1  //from 0 to last

        for(i in last){
            val remover = helper[i]
            remover.removeLayer()
            helper.remove(remover)
        }
    }

    /**
     * Add new layer
     */
    abstract fun initAndAddNewLayer(nextState: Int)

    /**
     * Add new layer and remove the previous one, or remove all layers when nextState equals offState
     */
    fun removeAndAddLayer(nextState: Int, offState: Int) {
        // The new layer is added before the previous one is removed, so a layer stays shown during
        // the switch. At offState every layer is removed and none is added.
        if (nextState != offState) {
            initAndAddNewLayer(nextState)
            clearAndRemovePreviousUsedLayer()
        } else {
            clearAndRemoveAllLayers()
        }
        LogUtils.LOGD(TAG, "removeAndAddLayer nextState: $nextState, mHelper.size: ${helper.size}")
    }
}
