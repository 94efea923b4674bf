/*
 * Pages map-object markers onto a globe. A QuadPagingLayer asks for tiles, and its paging
 * interface turns each fetch, unload or clear into a message for a dedicated HandlerThread. That
 * thread queries objects for the tile's geographic bounds, caches non-empty results per tile, and
 * adds or removes screen markers. The three synchronized maps, all keyed by object hashCode, share
 * which markers are on screen, along with their textures and components. The flags isLayerRun,
 * currentLvl and LEVEL_TO_DRAW let a draw in progress stop once the layer is removed or the
 * requested level changes.
 */
package com.DradeNor.globe.wg.layers.helpers

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.DradeNor.globe.wg.layers.IGlobeController
import com.DradeNor.globe.wg.layers.WGLayer
import com.mousebird.maply.ClusterGenerator
import com.mousebird.maply.ComponentObject
import com.mousebird.maply.MaplyBaseController
import com.mousebird.maply.MaplyTexture
import com.mousebird.maply.MaplyTileID
import com.mousebird.maply.MarkerInfo
import com.mousebird.maply.QuadPagingLayer
import com.mousebird.maply.ScreenMarker
import com.mousebird.maply.SphericalMercatorCoordSystem
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * currentState reaches the worker handler as mapObjectType and is forwarded unchanged to every
 * getMapObjects call. removeTextures decides whether textures of removed markers are released.
 */
abstract class BaseLayerHelper(
    private val globeController: IGlobeController,
    currentState: Int,
    private val removeTextures: Boolean = true
) : IWGBaseLayerRemover {

    /**
     * Becomes false in removeLayer; after that, fetch requests are ignored and any draw loop still
     * running removes what it drew.
     */
    private var isLayerRun: AtomicBoolean = AtomicBoolean(false)
    /**
     * Level of the most recent tile the paging layer asked for, set even after the layer has
     * stopped running.
     */
    private val currentLvl = AtomicInteger()
    /**
     * Read and written only on the worker thread. A tile whose query returned nothing is not
     * stored, so it is queried again on the next request.
     */
    private var cacheDbMOI = HashMap<MaplyTileID, List<MapObjectInfo>>()
    /**
     * Two objects with equal hashCode count as one marker, so the second is never drawn while the
     * first is active.
     */
    private var activeObjects = Collections.synchronizedMap(HashMap<Int, MapObjectInfo>())
    private var activeMapTextures = Collections.synchronizedMap(HashMap<Int, MaplyTexture?>())
    private var activeMapComponents = Collections.synchronizedMap(HashMap<Int, ComponentObject?>())
    internal val textureSettings = MaplyBaseController.TextureSettings()

    class MapObjectThread : HandlerThread("MapObjectThread")

    /**
     * The separate thread for loading and unloading marker tiles
     */
    private lateinit var markersThread: HandlerThread

    /**
     * Handler for ^markersThread tasks
     */
    private lateinit var workerHandler: Handler
    private lateinit var markersLayer: QuadPagingLayer

    companion object {
        // messages
        const val ACTION_DRAW_MARKERS = 100
        const val ACTION_REMOVE_MARKERS = 200
        const val ACTION_REMOVE_ALL_MARKERS = 300

        /**
         * 5s
         */
        const val REMOVE_TEXTURE_DELAY = 5000L

        /**
         * the minimum zoom level to render markers
         */
        const val MIN_ZOOM_LEVEL = 2

        /**
         * the maximum zoom level to render markers
         */
        const val MAX_ZOOM_LEVEL = 10
    }

    /**
     * Runs during construction, so the thread, handler and layer exist before isLayerRun allows
     * any fetch.
     */
    init {
        initWGMarkersLayer(globeController, currentState)
        isLayerRun.set(true)
    }

    /**
     * Level of the tile the worker is drawing; renderObjects compares it with currentLvl.
     */
    val LEVEL_TO_DRAW = AtomicInteger()

    override fun removeLayer() {
        removeLayerAndItsMarkers()
        // The nested post places the quit after the clear-all message. That message schedules
        // texture releases 5 s after it runs. The quit is scheduled 5 s after a later point, so it
        // comes due after them, and quitSafely still delivers messages already due.
        if (!markersThread.isInterrupted) {
            // Quit once the clear-all and its delayed texture releases have run.
            workerHandler.post {
                workerHandler.postDelayed({ markersThread.quitSafely() }, REMOVE_TEXTURE_DELAY)
            }
        }
    }

    private fun initWGMarkersLayer(globeController: IGlobeController, mapObjectType: Int) {
        markersThread = MapObjectThread()
        markersThread.start()

        // Every draw, unload and clear runs serially on markersThread through this callback.
        workerHandler = Handler(markersThread.looper, MarkerWorkerHandler(mapObjectType))

        val coordSystem = SphericalMercatorCoordSystem()
        markersLayer = QuadPagingLayer(
            this.globeController.maplyBaseController, coordSystem,
            MarkerPagingInterface()
        )

        // visual properties for markers
        markersLayer.importance = WGLayer.IMPORTANCE_FOR_MARKERS
        // Caps how many tiles the layer fetches at once.
        markersLayer.setSimultaneousFetches(WGLayer.FETCHES_FOR_MARKERS)
        markersLayer.singleLevelLoading = true
        markersLayer.useTargetZoomLevel = true

        // A null generator means no clustering is registered.
        getClusterGenerator()?.run {
            globeController.addClusterGenerator(this)
        }

        globeController.addLayer(markersLayer)
    }

    /**
     * The flag is cleared before the clear-all is queued, so a render already running on the
     * worker aborts instead of adding markers after the clear.
     */
    private fun removeLayerAndItsMarkers() {
        isLayerRun.set(false)
        sendClearAllObjects()
        globeController.removeLayer(markersLayer)
    }

    private fun sendClearAllObjects() {
        val message = Message.obtain()
        message.what = ACTION_REMOVE_ALL_MARKERS
        workerHandler.sendMessage(message)
    }

    /**
     * The tile ID travels in msg.obj, and the worker uses it as the cache key.
     */
    private fun sendClearObjects(responsibleTileID: MaplyTileID) {
        val message = Message.obtain()
        message.what = ACTION_REMOVE_MARKERS
        message.obj = responsibleTileID
        workerHandler.sendMessage(message)
    }

    private fun sendRenderMarkers(responsibleTileID: MaplyTileID) {
        val message = Message.obtain()
        message.what = ACTION_DRAW_MARKERS
        message.obj = responsibleTileID
        workerHandler.sendMessage(message)
    }

    private inner class MarkerWorkerHandler(
        private val mapObjectType: Int
    ) : Handler.Callback {
        /**
         * Returns true only after a tile is drawn. Every other case returns false, which lets the
         * Handler's own handleMessage also run.
         */
        override fun handleMessage(msg: Message): Boolean {
            return when (msg.what) {
                ACTION_DRAW_MARKERS -> {
                    if (msg.obj != null) {
                        val responsibleTileID = msg.obj as MaplyTileID
                        // Recorded before drawing, so renderObjects can tell whether the camera
                        // moved to another level since this tile was requested.
                        LEVEL_TO_DRAW.set(responsibleTileID.level)
                        // Bounds come in radians and are converted to degrees. The query receives
                        // ll.x as left, ur.y as top, ur.x as right and ll.y as bottom.
                        val mbr = markersLayer.geoBoundsForTile(responsibleTileID)
                        var mos = cacheDbMOI[responsibleTileID]
                        if (mos == null) {
                            // get markers for the tile
                            mos = getMapObjects(
                                mbr.ll.toDegrees().x, mbr.ur.toDegrees().y,
                                mbr.ur.toDegrees().x, mbr.ll.toDegrees().y, mapObjectType, responsibleTileID
                            )
                            // nothing to draw for this tile: finish it without caching
                            if (mos.isEmpty()) {
                                // tileDidLoad is still reported for an empty tile, so the paging
                                // layer does not keep it pending.
                                markersLayer.tileDidLoad(responsibleTileID)
                                return true
                            }
                            cacheDbMOI[responsibleTileID] = mos
                        }
                        // A cached tile is redrawn from memory; objects already on screen are
                        // skipped inside renderObjects.
                        renderObjects(mos)
                        markersLayer.tileDidLoad(responsibleTileID)
                        return true
                    }
                    false
                }
                ACTION_REMOVE_MARKERS -> {
                    val objectToDelete = msg.obj
                    if (objectToDelete != null) {
                        val responsibleTileID = msg.obj as MaplyTileID
                        // Only cached objects can be removed, so an empty tile unloads with
                        // nothing to do.
                        val mos = cacheDbMOI[responsibleTileID]
                        if (mos != null) {
                            removeObjects(mos)
                        }
                    }
                    false
                }
                ACTION_REMOVE_ALL_MARKERS -> {
                    // toList takes a snapshot, because removeObjects deletes entries from
                    // activeObjects while the loop runs.
                    removeObjects(activeObjects.values.toList())
                    false
                }
                else -> {
                    false
                }
            }
        }

        /**
         * Render the objects into the view port
         */
        private fun renderObjects(mapObjectInfoList: List<MapObjectInfo>) {
            for (mapObject in mapObjectInfoList) {
                // the zoom level changed or the layer was removed: drop these objects
                if (currentLvl.get() != LEVEL_TO_DRAW.get() || !isLayerRun.get()) {
                    removeObjects(mapObjectInfoList)
                    return
                }
                val hashCode = mapObject.hashCode()
                // if this object is already on the screen
                if (activeObjects.containsKey(hashCode)) continue

                val importance = pickUpImportance(mapObject)
                // The object is passed both as data and as user object, and every marker is
                // created selectable.
                val marker = createMarker(true, mapObject, mapObject, importance)
                activeObjects[hashCode] = mapObject
                activeMapTextures[hashCode] = marker.tex
                // ThreadCurrent makes the controller do the work on this worker thread.
                activeMapComponents[hashCode] = globeController.addScreenMarker(
                    marker,
                    getMarkerInfo(),
                    MaplyBaseController.ThreadMode.ThreadCurrent
                )
            }
        }

        /**
         * Remove the objects out of the view port
         */
        private fun removeObjects(mapObjectInfoList: List<MapObjectInfo>) {
            for (object_ in mapObjectInfoList) {
                val hashCode = object_.hashCode()
                // Removed first, so the delayed texture check below finds the hash absent unless
                // the object is drawn again within 5 s.
                activeObjects.remove(hashCode)
                // check if we have this object in the view port
                val component = activeMapComponents[hashCode]
                if (component != null) {
                    globeController.removeObject(component, MaplyBaseController.ThreadMode.ThreadCurrent)
                }
                if (removeTextures) {
                    val texture = activeMapTextures[hashCode]
                    if (texture != null) {
                        // Texture release waits REMOVE_TEXTURE_DELAY and is skipped if an object
                        // with the same hash became active again in the meantime.
                        workerHandler.postDelayed({
                            if (!activeObjects.containsKey(hashCode)) {
                                globeController.removeTexture(
                                    texture,
                                    MaplyBaseController.ThreadMode.ThreadCurrent
                                )
                            }
                        }, REMOVE_TEXTURE_DELAY)
                    }
                }
                activeMapComponents.remove(hashCode)
                activeMapTextures.remove(hashCode)
            }
        }
    }

    private inner class MarkerPagingInterface : QuadPagingLayer.PagingInterface {
        override fun startFetchForTile(quadPagingLayer: QuadPagingLayer, tileID: MaplyTileID) {
            // Updated before the isLayerRun check, so even a stopped layer's last request counts
            // toward the level comparison.
            currentLvl.set(tileID.level)
            // if this layer is deleted - skip all attempts to render new markers
            if (!isLayerRun.get()) {
                return
            }
            sendRenderMarkers(tileID)
        }

        /**
         * Unload only queues removal; the tile's cache entry stays.
         */
        override fun tileDidUnload(tileID: MaplyTileID) {
            sendClearObjects(tileID)
        }

        /**
         * Return the min zoom for this layer
         */
        override fun minZoom(): Int {
            return MIN_ZOOM_LEVEL
        }

        /**
         * Return the max zoom for this layer.
         */
        override fun maxZoom(): Int {
            return MAX_ZOOM_LEVEL
        }

        /**
         * Clearing the layer removes every active marker, not just those of one tile.
         */
        override fun clear() {
            sendClearAllObjects()
        }
    }

    abstract fun getClusterGenerator(): ClusterGenerator?

    abstract fun pickUpImportance(mapObjectInfo: MapObjectInfo): Float

    /**
     * Called on the worker thread with bounds in degrees. An empty result finishes the tile
     * without caching it.
     */
    abstract fun getMapObjects(
        left: Double, top: Double, right: Double, bottom: Double, mapObjectType: Int, maplyTileID: MaplyTileID
    ): List<MapObjectInfo>

    /**
     * Creates and returns a screen marker representation of the given
     * data map object source to be added to the map view.
     *
     * @param isSelectable Whether the marker is selectable.
     * @param mapObjectInfo Data map object.
     * @param userObject The object to set as user reference of the marker.
     * @param importance Draw priority.
     * @return The marker.
     */
    abstract fun createMarker(isSelectable: Boolean, mapObjectInfo: MapObjectInfo, userObject: MapObjectInfo, importance: Float): ScreenMarker

    /**
     * Called once for every marker added to the globe.
     */
    abstract fun getMarkerInfo(): MarkerInfo
}
