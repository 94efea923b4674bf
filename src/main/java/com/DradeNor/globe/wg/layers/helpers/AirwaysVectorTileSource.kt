/*
 * Wraps a Mapbox vector tile source so that the airways style object is cleared and pruned
 * together with it. Paging is limited to zoom levels 6 through 8. The shared layerRun flag is held
 * by the caller and gates new fetches, while tile unloads always reach the style.
 */
package com.DradeNor.globe.wg.layers.helpers

import com.mousebird.maply.MapboxTileSource
import com.mousebird.maply.MapboxVectorTileSource
import com.mousebird.maply.MaplyTileID
import com.mousebird.maply.QuadPagingLayer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Vector tile source for airways that fetches tiles only while the layer runs
 * and removes the markers of unloaded tiles.
 */
open class AirwaysVectorTileSource(dataSource: MapboxTileSource, val inVecStyleFactor: WGAirwaysStyle, val layerRun: AtomicBoolean)
    : MapboxVectorTileSource(dataSource, inVecStyleFactor) {

    override fun clear() {
        super.clear()
        // Clears the style's own data after the base source, so both start out empty.
        inVecStyleFactor.clear()
    }

    override fun startFetchForTile(layer: QuadPagingLayer, tileID: MaplyTileID) {
        // With the flag off, the request returns without a fetch. Nothing in this class asks for
        // that tile again once the flag turns on.
        if (layerRun.get()) {
            super.startFetchForTile(layer, tileID)
        }
    }

    override fun tileDidUnload(tileID: MaplyTileID) {
        super.tileDidUnload(tileID)
        // Runs after the base unload, so the style drops the markers it keeps for that tile.
        inVecStyleFactor.clearMarkersFromTile(tileID)
    }

    /**
     * Returns 8, which is MAX_NAT_ZOOM 9 minus 1.
     */
    override fun maxZoom(): Int {
        return ZOOM_TO_LOAD_AIRWAY_LABELS
    }

    /**
     * Returns 6, the same value as MIN_ZOOM.
     */
    override fun minZoom(): Int {
        return MIN_NAT_ZOOM + 1
    }

    companion object {
        const val MAX_NAT_ZOOM = 9
        const val ZOOM_TO_LOAD_AIRWAY_LABELS = MAX_NAT_ZOOM-1
        const val MAX_ZOOM = MAX_NAT_ZOOM - 1
        const val MIN_NAT_ZOOM = 5
        const val MIN_ZOOM = MIN_NAT_ZOOM + 1
    }
}
