/*
 * Contract for a helper that can remove its own map layer.
 */
package com.DradeNor.globe.wg.layers.helpers

interface IWGBaseLayerRemover {
    fun removeLayer()
}
