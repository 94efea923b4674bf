/*
 * Lightning heatmap weather layer that reuses the base layer setup and only adjusts how each tile
 * layer is drawn and loaded; its update, remove, show, hide and add overrides do nothing.
 */
package com.DradeNor.globe.wg.layers.weather

import com.DradeNor.globe.wg.layers.IGlobeController
import com.mousebird.maply.CoordSystem
import com.mousebird.maply.QuadImageTileLayer

/**
 * Class to operate Lightning animation layer
 */
class WGLayerLightning(
    globeController: IGlobeController,
    cacheManager: CacheManager,
    downloadListener: IWGWxLayer.OnDownloadTimePointListener

) : WGLayerWeatherBase(
    "lightning-heatmap-global",
    globeController,
    cacheManager,
    downloadListener,
    4,
    8
), IWGLayerLightning {

    override fun update() {}

    override fun remove() {}

    override fun show() {}

    override fun hide() {}

    override fun add() {}

    override fun createLayer(
        coordSystem: CoordSystem,
        tileSource: QuadImageTileLayer.TileSource,
        level: Int,
        time: String
    ): QuadImageTileLayer {
        val layer = super.createLayer(coordSystem, tileSource, level, time)
        // Priority rises by two per level, so level 3 gives 49706 and higher levels draw above
        // lower ones.
        layer.setDrawPriority(49700 + 2 * level)
        layer.setUseTargetZoomLevel(true)
        layer.setSimultaneousFetches(2)
        layer.setImportanceScale(1f)
        return layer
    }
}
