/*
 * Shows waypoint layers for a numeric state by keeping three lists of helpers: ordinary,
 * polar-region and user waypoints. For any state other than WPT_GROUP_OFF, showByType builds a new
 * helper of each kind and then removes the one it replaces. WPT_GROUP_OFF removes them all
 * instead. Adding before removing means the new layers exist before the old ones go. The generic
 * add, update, remove, show and hide hooks do nothing, so only showByType changes what is
 * displayed.
 */
package com.DradeNor.globe.wg.layers

import com.DradeNor.globe.wg.drawapi.WGModel
import com.DradeNor.globe.wg.layers.helpers.BaseLayerHelper
import com.DradeNor.globe.wg.layers.helpers.BaseLayerWaypointsHelper
import com.DradeNor.globe.wg.layers.helpers.WGLayerPolarRegionWaypointsHelper
import com.DradeNor.globe.wg.layers.helpers.WGLayerUserWaypointsHelper

import utils.LogUtils

/**
 * Map Layer to show waypoints
 */
class WGLayerWaypoints(private val globeController: IGlobeController) : WGLayer(),
    IWGLayerWaypoints {

    /**
     * Log tag taken from the class name.
     */
    private val TAG = WGLayerWaypoints::class.java.simpleName

    /**
     * Each list ends with the helper for the current state; a second entry exists only between
     * adding a new helper and removing the old one.
     */
    private var helperWaypoints: MutableList<BaseLayerHelper> = mutableListOf()
    private var helperWaypointsPolarRegion: MutableList<BaseLayerHelper> = mutableListOf()
    private var helperUserWaypoints: MutableList<BaseLayerHelper> = mutableListOf()

    /**
     * Empty lifecycle hooks; the layers are driven only by showByType.
     */
    override fun add() {

    }

    override fun update() {

    }

    override fun remove() {

    }

    override fun show() {

    }

    override fun hide() {

    }

    override fun showByType(nextState: Int) {
        removeAndAddLayer(nextState = nextState)
        // Logged after the layers have been swapped.
        LogUtils.LOGD(TAG, "showByType state: $nextState")
    }

    /**
     * Adds layers for the next state and removes the previously used ones, or removes all layers when the state is 0
     * @param nextState [Int] - next state
     *
     */
    private fun removeAndAddLayer(nextState: Int) {
        if (nextState != WGModel.NextWGObject.WPT_GROUP_OFF) {
            // New helpers are appended to each list first, which is why
            // clearAndRemovePreviousUsedLayer takes the entry at size - 2.
            initAndAddNewLayer(nextState)
            clearAndRemovePreviousUsedLayer()
        } else
            clearAndRemoveAllLayers()


    }

    /**
     * Creates the waypoint, polar region waypoint and user waypoint helpers for the next state
     * @param nextState [Int] - next state
     *
     */
    private fun initAndAddNewLayer(nextState: Int) {
        helperWaypoints.add(
            BaseLayerWaypointsHelper(
                globeController,
                nextState
            )
        )
        helperWaypointsPolarRegion.add(
            WGLayerPolarRegionWaypointsHelper(
                globeController,
                nextState
            )
        )
        helperUserWaypoints.add(
            WGLayerUserWaypointsHelper(
                globeController,
                nextState
            )
        )
    }

    /**
     * Removes the previously used layer of each helper list
     */
    private fun clearAndRemovePreviousUsedLayer() {
        // With the new helper last, the one just before it belongs to the previous state; its
        // layer is removed and it leaves the list. On the first call each list holds one helper,
        // so nothing is removed.
        if (helperWaypoints.size > 1) {
            val layersObjectToDelete = helperWaypoints[helperWaypoints.size - 2]
            layersObjectToDelete.removeLayer()
            helperWaypoints.remove(layersObjectToDelete)
        }
        if (helperWaypointsPolarRegion.size > 1) {
            val layersObjectToDelete =
                helperWaypointsPolarRegion[helperWaypointsPolarRegion.size - 2]
            layersObjectToDelete.removeLayer()
            helperWaypointsPolarRegion.remove(layersObjectToDelete)
        }
        if (helperUserWaypoints.size > 1) {
            val layersObjectToDelete = helperUserWaypoints[helperUserWaypoints.size - 2]
            layersObjectToDelete.removeLayer()
            helperUserWaypoints.remove(layersObjectToDelete)
        }
    }

    /**
     * Removes all layers of each helper list
     */
    private fun clearAndRemoveAllLayers() {
        for (i in 0 until helperWaypoints.size) {
            val layersObjectToDelete = helperWaypoints[i]
            layersObjectToDelete.removeLayer()
            helperWaypoints.remove(layersObjectToDelete)
        }

        for (i in 0 until helperWaypointsPolarRegion.size) {
            val layersObjectToDelete = helperWaypointsPolarRegion[i]
            layersObjectToDelete.removeLayer()
            helperWaypointsPolarRegion.remove(layersObjectToDelete)
        }

        for (i in 0 until helperUserWaypoints.size) {
            val layersObjectToDelete = helperUserWaypoints[i]
            layersObjectToDelete.removeLayer()
            helperUserWaypoints.remove(layersObjectToDelete)
        }
    }
}
