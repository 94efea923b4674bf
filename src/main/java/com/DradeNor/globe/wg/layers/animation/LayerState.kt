/*
 * Tracks a set of tile IDs per layer number. addTile and removeTile return that layer's count
 * after the change.
 */
package com.DradeNor.globe.wg.layers.animation

import com.mousebird.maply.MaplyTileID
import java.util.HashMap
import java.util.HashSet

class LayerState {

    private val layerTiles = HashMap<Int, HashSet<MaplyTileID>>()

    fun addTile(layerNumber: Int, tileID: MaplyTileID): Int {
        if (!layerTiles.containsKey(layerNumber))
            layerTiles[layerNumber] = hashSetOf()

        // Because this is a set, adding the same tile twice leaves the count unchanged.
        layerTiles[layerNumber]!!.add(tileID)
        return layerTiles[layerNumber]!!.size
    }

    fun clear() {
        layerTiles.clear()
    }

    fun isDownloading(layerNumber: Int): Boolean {
        val tiles = layerTiles[layerNumber]
        // True only for a layer that has been seen and has had all its tiles removed. A layer
        // never added gives false.
        return tiles != null && tiles.isEmpty()
    }

    fun removeTile(layerNumber: Int, tileID: MaplyTileID): Int {
        val tiles = layerTiles[layerNumber]
        tiles?.remove(tileID)

        // A layer that was never added returns 0.
        return tiles?.size ?: 0
    }
}
