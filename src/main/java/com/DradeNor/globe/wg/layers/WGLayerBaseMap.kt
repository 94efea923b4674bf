package com.DradeNor.globe.wg.layers

import com.DradeNor.globe.wg.WGPathProvider
import com.mousebird.maply.MBTiles
import com.mousebird.maply.MBTilesImageSource
import com.mousebird.maply.QuadImageTileLayer

/**
 * The base map: image tiles of the unpacked osmbasemap MBTiles file, below every other layer.
 * Nothing is shown while the file is missing.
 */
class WGLayerBaseMap(private val globeController: IGlobeController) : WGLayer(), IWGLayerBaseMap {

    private var baseMapLayer: QuadImageTileLayer? = null

    override fun add() {}

    override fun show() {
        if (baseMapLayer != null) return
        val file = WGPathProvider.loadWhiteBaseMapFile() ?: return
        val source = MBTilesImageSource(MBTiles(file))
        baseMapLayer = QuadImageTileLayer(globeController.maplyBaseController, source.coordSys, source).apply {
            setCoverPoles(true)
            setHandleEdges(true)
            drawPriority = IWGLayer.ZORDER_BASEMAP
        }
        globeController.addLayer(baseMapLayer)
    }

    override fun hide() = remove()

    override fun remove() {
        baseMapLayer?.let { globeController.removeLayer(it) }
        baseMapLayer = null
    }

    /**
     * Rebuilds the layer over the file as it is now, after the base map was replaced.
     */
    override fun updateBaseMap() {
        remove()
        show()
    }
}
