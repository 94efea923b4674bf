/*
 * Shows airways from a local MBTiles vector tile set and turns an extra polar-region airway
 * overlay on and off with zoom. The airways tile source records the level of each fetched tile. It
 * draws the overlay on the first fetch at level 6 or above and clears it on a fetch below that. A
 * second paging layer, which loads no content, covers levels 4 to 10 so that zooming out also
 * clears the overlay. Both callbacks share isPolarRegionEnabled and currentZoomLevel. The
 * constructor builds and adds everything, and removeLayer takes both paging layers off.
 */
package com.DradeNor.globe.wg.layers.helpers

import com.DradeNor.globe.wg.WGPathProvider
import com.DradeNor.globe.wg.layers.IGlobeController
import com.DradeNor.globe.wg.layers.WGLayer
import com.mousebird.maply.MBTiles
import com.mousebird.maply.MapboxVectorTileSource
import com.mousebird.maply.MaplyTileID
import com.mousebird.maply.QuadPagingLayer
import com.mousebird.maply.SphericalMercatorCoordSystem
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

internal class WGLayerAirwaysHelper(
    private val globeController: IGlobeController,
    private val currentState: Int

) : IWGBaseLayerRemover {

    private lateinit var tileSource: MapboxVectorTileSource
    private lateinit var wgEmptyLayer: QuadPagingLayer
    private lateinit var wgAirwaysLayer: QuadPagingLayer
    private lateinit var simpleStyles: WGAirwaysStyle

    /**
     * Shared with the style and the tile source; it is set true before they are built and false in
     * removeLayer.
     */
    private val isLayerRun = AtomicBoolean(false)
    /**
     * Makes renderSegments and clearSegments run only when the overlay changes state, not on every
     * tile fetch.
     */
    private var isPolarRegionEnabled = AtomicBoolean(false)

    private val polarRegionLayer = WGLayerAirwayPolarRegion(globeController)
    /**
     * Level of the latest tile fetched by the airways source, which the empty layer reads.
     */
    private var currentZoomLevel = AtomicInteger()

    init {
        initWGAirwaysLayer(globeController)
    }

    private fun addLayerToHelpWithPoleIssues() {
        val coordSys = SphericalMercatorCoordSystem()
        wgEmptyLayer = QuadPagingLayer(
            globeController.maplyBaseController, coordSys, object : QuadPagingLayer.PagingInterface {

                override fun minZoom(): Int {
                    return 4
                }

                override fun maxZoom(): Int {
                    return 10
                }

                override fun startFetchForTile(quadPagingLayer: QuadPagingLayer, tileID: MaplyTileID) {
                    // Marks the tile as loaded at once with no content, because the layer exists
                    // only for this callback.
                    quadPagingLayer.tileDidLoad(tileID)
                    // MAX_ZOOM_FOR_POLAR_SEGMENTS / 3 is 2 by integer division, so only tiles less
                    // than two levels below the last airways fetch, or above it, pass. With
                    // current level 6 and tile level 5, 1 < 2 and 5 < 6, so the overlay is
                    // cleared. With current level 8 and tile level 5, the difference of 3 is not
                    // below 2, so nothing happens.
                    if (currentZoomLevel.get() - tileID.level < MAX_ZOOM_FOR_POLAR_SEGMENTS / 3) {
                        if (tileID.level < MAX_ZOOM_FOR_POLAR_SEGMENTS && isPolarRegionEnabled.get()) {
                            isPolarRegionEnabled.set(false)
                            polarRegionLayer.clearSegments()
                        }
                    }
                }

                override fun tileDidUnload(maplyTileID: MaplyTileID) {}
                override fun clear() {}
            })

        wgEmptyLayer.setImportance(WGLayer.IMPORTANCE_FOR_MARKERS)
        wgEmptyLayer.setSimultaneousFetches(1)
        wgEmptyLayer.setSingleLevelLoading(true)
        wgEmptyLayer.setUseTargetZoomLevel(true)
        globeController.addLayer(wgEmptyLayer)
    }

    private fun initWGAirwaysLayer(wgGlobeController: IGlobeController) {
        isLayerRun.set(true)

        simpleStyles = WGAirwaysStyle(wgGlobeController, currentState, isLayerRun)

        val mbTiles = MBTiles(WGPathProvider.loadAiwaysMBTiles())

        tileSource = object : AirwaysVectorTileSource(mbTiles, simpleStyles, isLayerRun) {
            // Clearing the source also drops the overlay and resets the flag, so the next fetch at
            // level 6 or above draws the overlay again.
            override fun clear() {
                isPolarRegionEnabled.set(false)
                polarRegionLayer.clearSegments()
                super.clear()
            }

            override fun startFetchForTile(layer: QuadPagingLayer, tileID: MaplyTileID) {
                super.startFetchForTile(layer, tileID)
                currentZoomLevel.set(tileID.level)
                if (tileID.level >= MAX_ZOOM_FOR_POLAR_SEGMENTS && !isPolarRegionEnabled.get()) {
                    isPolarRegionEnabled.set(true)
                    // The first tile that qualifies becomes the overlay's cache and component key.
                    polarRegionLayer.renderSegments(tileID)
                } else if (tileID.level < MAX_ZOOM_FOR_POLAR_SEGMENTS && isPolarRegionEnabled.get()) {
                    isPolarRegionEnabled.set(false)
                    polarRegionLayer.clearSegments()
                }
            }
        }

        wgAirwaysLayer = QuadPagingLayer(globeController.maplyBaseController, tileSource.coordSys, tileSource)
        wgAirwaysLayer.setSimultaneousFetches(8)
        wgAirwaysLayer.setSingleLevelLoading(true)
        wgAirwaysLayer.setUseTargetZoomLevel(true)
        wgAirwaysLayer.setImportance(256.0 * 256.0)
        val clusterGen = RRMarkersClusterGenerator(7).apply {
            setShowTopMarker(true)
        }
        globeController.addClusterGenerator(clusterGen)
        globeController.addLayer(wgAirwaysLayer)

        addLayerToHelpWithPoleIssues()
    }

    override fun removeLayer() {
        // Set false before the layers are removed, so the style and source sharing this flag see
        // the layer as stopped.
        isLayerRun.set(false)
        globeController.removeLayer(wgAirwaysLayer)
        globeController.removeLayer(wgEmptyLayer)
    }

    companion object {
        private const val MAX_ZOOM_FOR_POLAR_SEGMENTS = 6
    }
}
