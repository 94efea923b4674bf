/*
 * Keeps one Maply image tile layer per weather time point for a single product code, with the
 * position of a time in the list serving as that layer's number. updateLayers replaces the time
 * list, cleans the cache and calls initLayers, which drops layers for outdated times and builds
 * layers for new ones. showByType then picks one index, disables every other layer and adds or
 * re-enables the chosen one. WeatherLayerManager holds each time's layer and its enabled, added
 * and first-time flags. LayerState counts each layer's pending tiles, and the tile callbacks
 * report a finished layer to downloadListener.
 */
package com.DradeNor.globe.wg.layers.weather

import apinew.rest.BaronRestAPI
import lorrevio.App
import android.os.Handler
import android.os.Looper
import com.DradeNor.globe.wg.layers.IGlobeController
import com.DradeNor.globe.wg.layers.WGLayer
import com.DradeNor.globe.wg.layers.WGRemoteTileSource
import com.DradeNor.globe.wg.layers.animation.LayerState
import com.mousebird.maply.CoordSystem
import com.mousebird.maply.MaplyTileID
import com.mousebird.maply.Point2d
import com.mousebird.maply.QuadImageTileLayer
import com.mousebird.maply.SphericalMercatorCoordSystem
import java.util.Collections
import java.util.Date
import java.util.TreeSet
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs
import utils.ConnectionDetector
import utils.LogUtils.LOGD
import utils.LogUtils.LOGE

abstract class WGLayerWeatherBase(
    private val productCode: String,
    private val globeController: IGlobeController,
    private val cacheManager: CacheManager,
    private val downloadListener: IWGWxLayer.OnDownloadTimePointListener,
    private val minZoom: Int,
    private val maxZoom: Int,
) : WGLayer(), IWGWxLayer {

    private val TAG = WGLayerWeatherBase::class.java.simpleName
    /**
     * Index into timePoints of the time point being shown; showByType sets it and updateTimePoint
     * reads it.
     */
    private var currentTimeIndex = AtomicInteger(5)
    private var weatherManager = WeatherLayerManager()
    private val layerStates = LayerState()
    private var lastLoadedLayer = 5
    /**
     * Layer numbers whose pending tile count reached zero; isDownloaded reads it, and a large
     * camera move clears it.
     */
    private val downloadedLayers = TreeSet<Int>()
    private val handlerUI = Handler(Looper.getMainLooper())

    /**
     * Each entry's position becomes the layer number passed to initLayer, so reordering the list
     * changes which layer a number refers to.
     */
    final override var timePoints: MutableList<String> = Collections.synchronizedList(ArrayList<String>())
        private set

    /**
     * Per-axis threshold on the view position: a move in x from 0.10 to 0.30 (difference 0.20)
     * exceeds it and resets tile tracking.
     */
    private val GLOBE_MOVED_DIFF = 0.17
    private var currentCameraPosition = Point2d(0.0, 0.0)

    init {
        // A deleted cache folder name is used directly as the time key, so the layer for that time
        // is removed.
        cacheManager.setOnDeleteListener(object : CacheManager.OnDeleteListener {
            override fun onDelete(folder: String) {
                LOGD(TAG, "Removing layer based on cache $folder")
                removeLayer(folder)
            }
        })
    }

    /**
     * Returns early when timePoints is empty, even if times is not; only layers whose enabled flag
     * is true get disabled.
     */
    private fun disableLayersIfActive(times: List<String>) {
        if (timePoints.size == 0)
            return

        val size = times.size
        synchronized(weatherManager) {
            for (i in 0 until size) {
                val time = times[i]

                val layer = weatherManager[time]
                if (weatherManager.getStateEnabled(time)) {
                    weatherManager.setStateEnabled(time, false)
                    layer?.enable = false
                }
            }
        }
    }

    /**
     * A time with no recorded flag reads as enabled, so this does nothing for it; showByType
     * disables every time first so the chosen one passes this check.
     */
    private fun enableLayer(time: String, layer: QuadImageTileLayer?) {
        if (!weatherManager.getStateEnabled(time)) {
            weatherManager.setFirst(time, false)
            weatherManager.setStateAdded(time, true)
            weatherManager.setStateEnabled(time, true)
            layer?.enable = true
        }
    }

    /**
     * Builds the tile source with its own cache folder for the time, then hooks a delegate that
     * counts each tile from start to finish for this layer number.
     */
    private fun initLayer(layerNumber: Int, time: String): QuadImageTileLayer? {
        if (time.isEmpty()) {
            LOGE(TAG, "initLayer(): argument time is empty")
            return null
        }
        LOGD(TAG, "initLayer $layerNumber, time: $time")

        // make tile source
        val tileInfo = BaronRemoteTileInfo(BaronRestAPI.HOST, "png", minZoom, maxZoom, time, productCode)
        val tileSource: WGRemoteTileSource = WGRemoteTileSource(globeController.maplyBaseController, tileInfo, layerNumber)
        tileSource.cacheDir = cacheManager.getCacheRootDir(time)

        // create layer
        val layer: QuadImageTileLayer = createLayer(SphericalMercatorCoordSystem(), tileSource, layerNumber, time)

        // Keep track of it
        tileSource.delegate = object : WGRemoteTileSource.TileSourceDelegate {
            // removeTile returns the tiles still pending; at zero the layer is complete, so it is
            // recorded and the listener gets onDownloaded followed by onIdle.
            override fun tileDidLoad(layerNumber: Int, tileSource: WGRemoteTileSource?, tileID: MaplyTileID) {
                val tiles = layerStates.removeTile(layerNumber, tileID)
                if (tiles == 0) {
                    lastLoadedLayer = layerNumber
                    downloadedLayers.add(layerNumber)
                    downloadListener.onDownloaded(layerNumber)
                    downloadListener.onIdle()
                }
            }

            override fun tileDidLoadCached(layerNumber: Int, tileSource: WGRemoteTileSource?, tileID: MaplyTileID) {
                val tiles = layerStates.removeTile(layerNumber, tileID)
                if (tiles == 0) {
                    lastLoadedLayer = layerNumber
                    downloadedLayers.add(layerNumber)
                    downloadListener.onDownloaded(layerNumber)
                    downloadListener.onIdle()
                }
            }

            // With no connection the tile stays counted as pending; otherwise it is discounted but
            // the layer is neither marked downloaded nor reported.
            override fun tileDidNotLoad(layerNumber: Int, tileSource: WGRemoteTileSource?, tileID: MaplyTileID) {
                val noInternet = !ConnectionDetector.isConnectedToInternet()
                if (noInternet) {
                    downloadListener.onNoInternetConnection(layerNumber)
                    return
                }
                val tiles = layerStates.removeTile(layerNumber, tileID)
                if (tiles == 0) {
                    lastLoadedLayer = layerNumber
                }
            }

            // Returns true in both branches, so the fetch goes ahead even while offline after the
            // listener is told.
            override fun tileStartLoading(layerNumber: Int, tileID: MaplyTileID): Boolean {
                return if (ConnectionDetector.isConnectedToInternet()) {
                    if (abs(currentCameraPosition.getX() - globeController.viewState.pos.x) > GLOBE_MOVED_DIFF || abs(currentCameraPosition.getY() - globeController.viewState.pos.y) > GLOBE_MOVED_DIFF) {
                        layerStates.clear()
                        downloadedLayers.clear()
                    }
                    // Stored after the comparison, so each check measures movement since the
                    // previous tile start, not since the first one.
                    currentCameraPosition.setValue(globeController.viewState.pos.x, globeController.viewState.pos.y)

                    layerStates.addTile(layerNumber, tileID)
                    downloadListener.isDownloading()
                    true
                } else {
                    downloadListener.onNoInternetConnection(layerNumber)
                    true
                }
            }
        }

        return layer
    }

    /**
     * compareTimePoints returns the times to drop; new layers are created with their list index as
     * layer number, and any removal makes the listener hear the current time point again.
     */
    private fun initLayers(times: List<String>, oldTimePoints: List<String> = arrayListOf()) {
        val differentTimes = cacheManager.compareTimePoints(times.toMutableList(), oldTimePoints.toMutableList())

        for (oldTime in differentTimes) {
            LOGD(TAG, "Removing outdated redundant layer: $oldTime")
            removeLayer(oldTime)
        }

        var isCompareNeed = differentTimes.isNotEmpty()

        val size = times.size
        for (i in 0 until size) {
            val time = times[i]
            val layer = weatherManager[time]
            if (layer != null) {
                LOGD(TAG, "initLayers have this layer: time: $time, i: $i")
                continue
            }

            synchronized(weatherManager) {
                LOGD(TAG, "initLayers adding new layer. time: $time, i: $i")
                // initLayer returns null for an empty time, and the null is still stored, so later
                // calls see no layer for that time and try again.
                weatherManager.put(time, initLayer(i, time))
                weatherManager.setFirst(time, true)
                weatherManager.setStateEnabled(time, false)
                // removeLayer defers the map removal to the main thread, so the count here can
                // still include layers already scheduled for removal.
                if (weatherManager.size() > times.size) {
                    val differenceForRemove = cacheManager.compareTimePoints(times.toMutableList(), oldTimePoints.toMutableList())
                    for (oldTime in differenceForRemove) {
                        LOGD(TAG, "Removing outdated redundant layer: $oldTime")
                        removeLayer(oldTime)
                    }
                    if (!isCompareNeed) {
                        isCompareNeed = true
                    }
                }
            }
        }
        if (isCompareNeed) {
            updateTimePoint()
        }
    }

    /**
     * Lifecycle hooks do nothing here; layers are added and enabled through showByType instead.
     */
    override fun add() {}

    override fun remove() {}

    override fun show() {}

    override fun hide() {}

    override fun update() {}

    /**
     * Returns the current time point index.
     */
    override fun stopWeatherAnimation() = currentTimeIndex.get()

    override fun startWeatherAnimation() {}

    override fun stopAutomaticTimePointsRefresh() {}

    /**
     * Updates layers from received weather time points.
     */
    override fun updateLayers(newTimePoints: List<String>) {
        // Copied before clearing so initLayers can compare the old list with the new one; an empty
        // new list returns with existing layers left in place.
        val oldTimePoints = timePoints.toMutableList()
        timePoints.clear()
        timePoints.addAll(newTimePoints)
        if (timePoints.isEmpty()) return

        // Cache cleaning is keyed to the last saved server time in milliseconds, falling back to
        // the device clock.
        cacheManager.actionClean(App.getLastSavedServerDate()?.time ?: Date().time)
        initLayers(timePoints, oldTimePoints)
    }

    /**
     * Flags are reset at once on the calling thread, while detaching from the globe and dropping
     * the map entries run later on the main looper.
     */
    private fun removeLayer(cachedTimePoint: String) {
        LOGD(TAG, "Removing layer: $cachedTimePoint")
        weatherManager.setStateEnabled(cachedTimePoint, false)
        weatherManager.setStateAdded(cachedTimePoint, false)
        weatherManager.setFirst(cachedTimePoint, false)
        handlerUI.post {
            weatherManager[cachedTimePoint]?.let {
                globeController.removeLayer(it)
            }
            weatherManager.remove(cachedTimePoint)
        }
    }

    /**
     * Returns null when the list is shorter than needed, e.g. index 5 with only three time points;
     * otherwise notifies onStartedLoading and returns the time.
     */
    private fun updateTimePoint(): String? {
        val index = currentTimeIndex.get()
        //check if timePoints was not inited
        if (timePoints.size <= index) return null

        val timePoint = timePoints[index]
        downloadListener.onStartedLoading(index, timePoint)
        return timePoint
    }

    /**
     * Adds the layer to the globe and marks it added and enabled, so later selections of this time
     * go through enableLayer instead.
     */
    fun addLayerIfFirstTime(timePoint: String, layer: QuadImageTileLayer?) {
        weatherManager.setFirst(timePoint, false)
        globeController.addLayer(layer)
        weatherManager.setStateAdded(timePoint, true)
        weatherManager.setStateEnabled(timePoint, true)
    }

    /**
     * Subclasses may override to configure layers differently; the base version sets a 16-bit 4444
     * image format, single-depth images, pole coverage and three parallel fetches.
     */
    open fun createLayer(coordSystem: CoordSystem, tileSource: QuadImageTileLayer.TileSource, layerNumber: Int, time: String): QuadImageTileLayer {
        val quadLayer = QuadImageTileLayer(globeController.maplyBaseController, coordSystem, tileSource)
        quadLayer.apply {
            imageFormat = QuadImageTileLayer.ImageFormat.MaplyImageUShort4444
            flipY = false
            imageDepth = 1
            isSingleLevelLoading = false
            setUseTargetZoomLevel(false)
            setCoverPoles(true)
            setHandleEdges(true)
            // Priority rises by 2 per layer number, e.g. layer 3 gets 3 * 2 + 49450 = 49456,
            // keeping each time point's layer distinct.
            drawPriority = layerNumber * 2 + 49450
            setSimultaneousFetches(3)
        }

        return quadLayer
    }

    /**
     * Writes and clear take the internal lock, but the getters read the maps without it.
     */
    class WeatherLayerManager {
        private val lock = Any()

        private val mapLayers = HashMap<String, QuadImageTileLayer?>()
        private val mapStates = HashMap<String, Boolean>()
        private val mapStatesAdded = HashMap<String, Boolean>()
        private val mapFirstTime = HashMap<String, Boolean>()

        fun clear() {
            synchronized(lock) {
                mapLayers.clear()
                mapStates.clear()
                mapStatesAdded.clear()
                mapFirstTime.clear()
            }
        }

        operator fun get(time: String): QuadImageTileLayer? {
            return mapLayers[time]
        }

        fun getFirst(time: String): Boolean {
            // An unknown time reads as true for all three flags, so a time never stored looks
            // first-time, added and enabled.
            return mapFirstTime[time] ?: true
        }

        fun getStateAdded(time: String): Boolean {
            return mapStatesAdded[time] ?: true
        }

        fun getStateEnabled(time: String): Boolean {
            return mapStates[time] ?: true
        }

        fun put(time: String, layer: QuadImageTileLayer?) {
            synchronized(lock) {
                mapLayers[time] = layer
            }
        }

        fun remove(time: String) {
            synchronized(lock) {
                mapLayers.remove(time)
                mapStates.remove(time)
                mapStatesAdded.remove(time)
                mapFirstTime.remove(time)
            }
        }

        fun setFirst(time: String, state: Boolean) {
            synchronized(lock) {
                mapFirstTime[time] = state
            }
        }

        fun setStateAdded(time: String, state: Boolean) {
            synchronized(lock) {
                mapStatesAdded[time] = state
            }
        }

        fun setStateEnabled(time: String, state: Boolean) {
            synchronized(lock) {
                mapStates[time] = state
            }
        }

        /**
         * Counts only stored layers, including null entries, not the flag maps.
         */
        fun size(): Int {
            synchronized(lock) {
                return mapLayers.size
            }
        }
    }

    fun isDownloaded(layerNumber: Int): Boolean = downloadedLayers.contains(layerNumber)

    override fun showTimePoint(timePoint: Int) = showByType(timePoint)

    override fun showByType(nextState: Int) {
        // Asking for index 10 while another index is current only disables the layers and leaves
        // currentTimeIndex unchanged.
        if (currentTimeIndex.get() != 10 && nextState == 10) {
            // just disable layers, don't remove them
            disableLayersIfActive(timePoints)
            return
        } else {
            // The index is stored before the range check, so an out-of-range request stays current
            // after onNoRequiredTimePoint is sent.
            currentTimeIndex.set(nextState)
            if (timePoints.size <= nextState) {
                downloadListener.onNoRequiredTimePoint(nextState)
                return
            }

            val timePoint = updateTimePoint()
            when (timePoint) {
                null -> return
                else -> {
                    // Disabling everything before enabling the chosen layer keeps at most one of
                    // these layers enabled after the switch.
                    synchronized(timePoints) {
                        val layer = weatherManager[timePoint]
                        disableLayersIfActive(timePoints)
                        layer?.let {
                            // A first-time layer has not been attached to the globe yet, so it is
                            // added; otherwise the existing layer is only re-enabled.
                            if (weatherManager.getFirst(timePoint)) {
                                addLayerIfFirstTime(timePoint, it)
                            } else {
                                enableLayer(timePoint, it)
                            }
                        }
                    }
                }
            }
        }
    }
}
