/*
 * Adds a single state-driven switch, showByType, to the base layer.
 */
package com.DradeNor.globe.wg.layers

interface IWGLayerAirways : IWGLayer {

    fun showByType(nextState: Int)

}
