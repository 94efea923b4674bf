/*
 * Pages map labels onto the globe tile by tile, for subclasses that supply the objects, label
 * style, importance and cluster generator. When the paging layer asks for a tile, a task on a
 * dedicated layer thread converts the tile's bounds to degrees. It then either re-enables the
 * tile's cached label component or queries getMapObjects and adds new screen labels, and finally
 * reports the tile loaded. Unloaded tiles are only disabled, so labelsComponent acts as a per-tile
 * cache until the layer is cleared. isLayerRun gates every fetch and add, and construction runs
 * initWGLabelsLayer, which calls getClusterGenerator before subclass property initializers have
 * run.
 */
package com.DradeNor.globe.wg.layers.helpers

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.DradeNor.globe.wg.layers.IGlobeController
import com.DradeNor.globe.wg.layers.WGLayer
import com.DradeNor.globe.wg.layers.view.createScreenLabel
import com.mousebird.maply.ClusterGenerator
import com.mousebird.maply.ComponentObject
import com.mousebird.maply.LabelInfo
import com.mousebird.maply.LayerThread
import com.mousebird.maply.MaplyBaseController
import com.mousebird.maply.MaplyTileID
import com.mousebird.maply.QuadPagingLayer
import com.mousebird.maply.ScreenLabel
import com.mousebird.maply.SphericalMercatorCoordSystem
import java.util.concurrent.atomic.AtomicBoolean

@Suppress("MemberVisibilityCanBePrivate")
abstract class WGLayerGeoNamesHelper(
    val globeController: IGlobeController,
    currentState: Int
) : IWGBaseLayerRemover {
    /**
     * Set true only after the paging layer is configured, and false on removal. It is checked
     * before queueing a fetch, then again before and inside the lock when labels are added.
     */
    var isLayerRun = AtomicBoolean(false)
        private set

    lateinit var layerThreadWork: LayerThread
        private set
    lateinit var labelsLayer: QuadPagingLayer
        private set
    val LIMIT_TO_SHOW = 7
    /**
     * Maps each tile to the component holding its labels; it is guarded by its own monitor
     * wherever entries are added or the map is emptied.
     */
    val labelsComponent = LinkedHashMap<MaplyTileID, ComponentObject>(100)

    init {
        initWGLabelsLayer(globeController, currentState)
    }

    /**
     * Receives the tile's bounds in degrees as left, top, right and bottom, that is west, north,
     * east and south.
     */
    abstract fun getMapObjects(
        left: Double,
        top: Double,
        right: Double,
        bottom: Double,
        maplyTileID: MaplyTileID
    ): List<MapObjectInfo>

    abstract fun getClusterGenerator(): ClusterGenerator

    abstract fun getImportance(): Float

    abstract fun getLabelInfo(): LabelInfo

    private fun createLabel(
        isSelectable: Boolean, mapObjectInfo: MapObjectInfo,
        offsetX: Double,
        offsetY: Double,
        importance: Float
    ): ScreenLabel {
        val label = createScreenLabel(
            isSelectable = true,
            text = mapObjectInfo.name,
            location = mapObjectInfo.location,
            userObject = mapObjectInfo,
            offsetX = offsetX,
            offsetY = offsetY,
            layoutImportance = importance,
        )
        return label
    }

    /**
     * The paging callbacks use layerThreadWork, which is assigned only after the layer object
     * exists. The layer is handed to the controller last, once the thread, settings, run flag and
     * cluster generator are in place.
     */
    @Suppress("CanSealedSubClassBeObject")
    private fun initWGLabelsLayer(wgGlobeController: IGlobeController, currentState: Int) {
        val sphericalMercatorCoordSystem = SphericalMercatorCoordSystem()
        labelsLayer = QuadPagingLayer(
                wgGlobeController.maplyBaseController,
                sphericalMercatorCoordSystem,
                object : QuadPagingLayer.PagingInterface {
                    override fun minZoom(): Int {
                        return WGLayer.ZOOM_FOR_MARKERS_MIN
                    }

                    override fun maxZoom(): Int {
                        return WGLayer.ZOOM_FOR_MARKERS_MAX
                    }
                    override fun startFetchForTile(
                        quadPageLayer: QuadPagingLayer,
                        maplyTileId: MaplyTileID
                    ) {
                        if (!isLayerRun.get())
                            return
                        drawLabelsInSeparateThread(quadPageLayer, maplyTileId, currentState)
                    }
                    override fun tileDidUnload(maplyTileId: MaplyTileID) {
                        // Disables rather than removes, so renderMarkers can re-enable the same
                        // component when the tile loads again.
                        layerThreadWork.addTask(object: Runnable {
                            override fun run() {
                                globeController
                                    .disableObject(
                                        labelsComponent[maplyTileId],
                                        MaplyBaseController.ThreadMode.ThreadCurrent
                                    )
                            }
                        })
                    }
                    override fun clear() {
                        removeComponentObjectsAndClearCache()
                    }
                })

        layerThreadWork = wgGlobeController.makeLayerThread(false)
        labelsLayer.setImportance(WGLayer.IMPORTANCE_FOR_MARKERS)
        labelsLayer.setSimultaneousFetches(WGLayer.FETCHES_FOR_MARKERS_GEO_NAMES)
        labelsLayer.setSingleLevelLoading(true)
        labelsLayer.setUseTargetZoomLevel(true)
        isLayerRun.set(true)
        wgGlobeController.maplyBaseController.addClusterGenerator(getClusterGenerator())
        wgGlobeController.addLayer(labelsLayer)
    }

    internal fun drawLabelsInSeparateThread(
        quadPageLayer: QuadPagingLayer,
        maplyTileId: MaplyTileID,
        currentState: Int
    ) {
        layerThreadWork.addTask(object: Runnable {
            override fun run() {
                // Bounds come back in radians, so each corner is converted; for a tile spanning
                // 0.1 to 0.2 rad in x and y, left is about 5.73° and top about 11.46°.
                val mbr = quadPageLayer.geoBoundsForTile(maplyTileId)
                renderMarkers(
                    mbr.ll.toDegrees().x,
                    mbr.ur.toDegrees().y,
                    mbr.ur.toDegrees().x,
                    mbr.ll.toDegrees().y,
                    currentState,
                    maplyTileId
                )
                // Reported even when nothing was found or the layer has stopped, so the paging
                // layer is not left waiting on the tile.
                quadPageLayer.tileDidLoad(maplyTileId)
            }
        })
    }

    private fun renderMarkers(
        left: Double,
        top: Double,
        right: Double,
        bottom: Double,
        currentState: Int,
        maplyTileId: MaplyTileID
    ) {
        // A tile seen before is only re-enabled, and getMapObjects is not called again.
        labelsComponent[maplyTileId]?.let {
            globeController.enableObject(it, MaplyBaseController.ThreadMode.ThreadCurrent)
            return
        }
        val mapObjectInfoList = getMapObjects(left, top, right, bottom, maplyTileId)
        val screenLabels = mapObjectInfoList.map { mapObjectInfo ->
            createLabel(true, mapObjectInfo, 0.0, 0.0, getImportance())
        }

        // Checked after the query so that labels built while the layer was being removed are
        // dropped; it is checked again under the lock.
        if (!isLayerRun.get())
            return
        synchronized(labelsComponent) {
            // An empty result caches nothing, so that tile is queried again each time it loads.
            if (mapObjectInfoList.isNotEmpty() && isLayerRun.get()) {
                val markerObject = globeController
                    .addScreenLabels(
                        screenLabels,
                        getLabelInfo(),
                        MaplyBaseController.ThreadMode.ThreadCurrent
                    )
                labelsComponent[maplyTileId] = markerObject
            }
        }
    }

    /**
     * Runs on the calling thread and is used by the paging layer's clear callback.
     */
    internal fun removeComponentObjectsAndClearCache() {
        synchronized(labelsComponent) {
            globeController
                .removeObjects(
                    labelsComponent.values.toList(),
                    MaplyBaseController.ThreadMode.ThreadCurrent
                )
            labelsComponent.clear()
        }
    }

    /**
     * Does the same cleanup as removeComponentObjectsAndClearCache, but queued on the layer thread
     * so it runs after the tasks already queued there.
     */
    fun clearLayer() {
        layerThreadWork.addTask(object: Runnable {
            override fun run() {
                synchronized(labelsComponent) {
                    globeController.removeObjects(
                        labelsComponent.values.toList(),
                        MaplyBaseController.ThreadMode.ThreadCurrent
                    )
                    labelsComponent.clear()
                }
            }
        })
    }


    private fun removeLayerAndItsMarkers() {
        // Cleared first so that tasks still queued skip adding labels; cached components are not
        // removed here.
        isLayerRun.set(false)
        globeController.removeLayer(labelsLayer)
    }

    override fun removeLayer() {
        removeLayerAndItsMarkers()
    }
}
