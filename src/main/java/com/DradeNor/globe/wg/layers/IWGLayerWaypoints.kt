/*
 * Extends the base layer with a state switch and an update call.
 */
package com.DradeNor.globe.wg.layers

interface IWGLayerWaypoints : IWGLayer {

    fun showByType(nextState: Int)

    fun update()

}
