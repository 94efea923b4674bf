/*
 * Shows a radar layer and a lightning layer on the globe from two tile providers, one shared
 * time-slot index and a frame animator, and posts fetch state and timestamps over EventBus.
 * Leaving the off state only starts the radar provider; its onFinish loads the radar layer, starts
 * the lightning provider and then re-applies the current group. The lightning onFinish merges its
 * time points with the radar ones and updates the lightning layer. Lightning indices are shifted
 * so that lightning fills the last slots of WEATHER_TIME_POINTS. Without a connection, both
 * providers fall back to cached time points, and the download maps decide which frames may be
 * shown.
 */
package com.DradeNor.globe.wg.layers.weather

import apinew.rest.BaronRestAPI
import com.DradeNor.globe.wg.drawapi.WGModel
import com.DradeNor.globe.wg.layers.IGlobeController
import com.DradeNor.globe.wg.layers.animation.LayerAnimator
import com.DradeNor.map.features.weather.EventFetchingWeatherTimeFrame
import com.DradeNor.map.features.weather.EventUpdateCurrentTimestamp
import java.text.ParseException
import java.util.Collections
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger
import org.greenrobot.eventbus.EventBus
import utils.ConnectionDetector
import utils.LogUtils
import utils.Utils

class WGLayerWX(globeController: IGlobeController) : IWGLayerWeather {

    companion object {
        const val TAG = "WGLayerWX"
    }

    private val api            = BaronRestAPI("YOUR_BARON_API_KEY", "YOUR_BARON_API_SECRET")
    /**
     * Slot index into WEATHER_TIME_POINTS. It starts at 5, the same value passed as the last
     * LayerAnimator argument.
     */
    private var currentTimeIndex = AtomicInteger(5)
    /**
     * Last state posted by sendFetchingEvent, kept so that repeated states are not posted again.
     */
    private var fetchingState = EventFetchingWeatherTimeFrame.STATE_DEFAULT
    /**
     * Selected weather group. It stays OFF until showByType receives another group.
     */
    private var currentState   = AtomicInteger(WGModel.NextWGObject.WEATHER_GROUP_OFF)
    /**
     * Maps a radar slot index to whether its frame is cached or downloaded. Offline, only keys
     * marked true can be shown, and they set the animator's minimum layer.
     */
    private val downloadedRadar = mutableMapOf<Int, Boolean>()
    /**
     * Keyed by the lightning-local index, which is the slot index minus the lightning offset, not
     * by the slot index itself.
     */
    private val downloadedLightning = mutableMapOf<Int, Boolean>()
    /**
     * Epoch milliseconds of the last posted timestamp, used to skip duplicate posts. showByType
     * resets it to 0 so that the same time can be posted again.
     */
    private var updatedTimeStamp = 0L

    /**
     * Merged lightning time points. The keys become the lightning layer's time list, and
     * onStartedLoading parses the value for a key as the displayed date. The map size sets the
     * offset of lightning inside the slot range.
     */
    private var lightningTimePointsMap = Collections.synchronizedMap(mutableMapOf<String, String>())

    private val lightningCacheManager = CacheManagerImpl(
        48,
        "${Utils.getStorage()}/weather/lightning_cache"
    )

    private val tileProviderLightning: LightningTileProvider =
        LightningTileProvider(api,
            object : WeatherTileProvider.OnFetchListener {

                override fun onError(error: String) {
                    LogUtils.LOGE(TAG, error)
                }

                // Does nothing until the radar layer has time points, because the merge needs both
                // lists. The date list passed to sortDates is capped at WEATHER_TIME_POINTS.size,
                // so at most that many download flags are written.
                override fun onFinish(timePoints: List<String>) {
                    layerRadar.timePoints?.let {
                        lightningTimePointsMap.clear()
                        lightningTimePointsMap.putAll(
                            LightningTileProvider.mergeTimePoints(
                                timePoints.toList(),
                                it.toList())
                        )
                        val lt = lightningTimePointsMap.keys.toList()
                        RadarTileProvider.sortDates(
                            lt,
                            if (lt.size >= WGModel.NextWGObject.WEATHER_TIME_POINTS.size)
                                WGModel.NextWGObject.WEATHER_TIME_POINTS.size
                            else lt.size).forEachIndexed { index, date ->
                            downloadedLightning[index] = lightningCacheManager
                                .isNotEmpty(DateTimeUtils.dateFormat.format(date))
                        }
                        layerLightning.updateLayers(lt)
                        // Re-applies the current group so that the freshly loaded lightning layer
                        // is switched to the current slot.
                        showByType(currentState.get())
                    }
                }

                // Posts the no-connection state first. It rebuilds from the cache only when no
                // lightning points have been merged yet, and onFinish still requires radar time
                // points.
                override fun onNoInternetConnection() {
                    sendFetchingEvent(EventFetchingWeatherTimeFrame.STATE_ERROR_NO_CONNECTION)
                    if (lightningTimePointsMap.isEmpty()) {
                        val timePoints = lightningCacheManager.getCachedTimePoint()
                        if (timePoints.isNotEmpty()) {
                            RadarTileProvider.sortDates(
                                timePoints,
                                if (timePoints.size >= WGModel.NextWGObject.WEATHER_TIME_POINTS.size)
                                    WGModel.NextWGObject.WEATHER_TIME_POINTS.size
                                else timePoints.size)
                            .forEachIndexed { index, date ->
                                downloadedLightning[index] = lightningCacheManager
                                    .isNotEmpty(DateTimeUtils.dateFormat.format(date))
                            }
                        }
                        onFinish(timePoints)
                    }
                }
            })
    private val layerLightning: WGLayerLightning =
        WGLayerLightning(globeController, lightningCacheManager,
        object : IWGWxLayer.OnDownloadTimePointListener {
            override fun onIdle() {
                sendFetchingEvent(EventFetchingWeatherTimeFrame.STATE_DEFAULT)
            }

            override fun isDownloading() {
                sendFetchingEvent(EventFetchingWeatherTimeFrame.STATE_DOWNLOADING)
            }

            // Turns the whole weather group off only if no lightning index has ever been recorded.
            override fun onNoRequiredTimePoint(timePoint: Int) {
                if (downloadedLightning.isEmpty()) {
                    showByType(WGModel.NextWGObject.WEATHER_GROUP_OFF)
                    sendFetchingEvent(EventFetchingWeatherTimeFrame.STATE_TURNED_OFF)
                }
            }

            override fun onStartedLoading(timePoint: Int, time: String) {
                // Timestamps are reported here only in lightning-only mode. In combined mode,
                // switchLightningTimePoint posts the radar time instead.
                if (currentState.get() != WGModel.NextWGObject.WEATHER_GROUP_LIGHTNING) return
                try {
                    val date = DateTimeUtils.dateFormat.parse(lightningTimePointsMap[time])
                    // Converts the lightning-local index to a slot index. For example, with 10
                    // slots and 6 lightning points the offset is 4, so local index 2 is reported
                    // as slot 6.
                    val correctTimePoint = timePoint + (WGModel.NextWGObject.WEATHER_TIME_POINTS.size-lightningTimePointsMap.size)
                    sendUpdateTimestampEvent(correctTimePoint, date)
                } catch (e: ParseException) {
                    LogUtils.LOGE(TAG, e.message)
                }
            }

            override fun onDownloaded(timePoint: Int) {
                // Marking the index before updateAnimator lets a running animation restart from
                // this frame.
                downloadedLightning[timePoint] = true
                updateAnimator(timePoint)
            }

            override fun onNoInternetConnection(timePoint: Int) {
                // do nothing
            }
        })

    private val radarCacheManager = CacheManagerImpl(
        48,
        "${Utils.getStorage()}/weather/weather_cache"
    )

    private val tileProviderRadar: RadarTileProvider =
        RadarTileProvider(true, api,
            object : WeatherTileProvider.OnFetchListener {
            override fun onError(error: String) {
                LogUtils.LOGE(TAG, error)
            }

            override fun onFinish(timePoints: List<String>) {
                // The radar layer must be updated before lightning is requested, because the
                // lightning onFinish reads layerRadar.timePoints.
                layerRadar.updateLayers(timePoints)
                tileProviderLightning.startRequesting()
                RadarTileProvider.sortDates(
                    timePoints,
                    if(timePoints.size >= WGModel.NextWGObject.WEATHER_TIME_POINTS.size)
                        WGModel.NextWGObject.WEATHER_TIME_POINTS.size
                    else timePoints.size
                ).forEachIndexed { index, item ->
                    downloadedRadar[index] = radarCacheManager
                        .isNotEmpty(DateTimeUtils.dateFormat.format(item))
                }
                // Needed after the first fetch, because showByType only stored the state while
                // leaving OFF.
                showByType(currentState.get())
            }

            override fun onNoInternetConnection() {
                // Cached radar is used only while no lightning points are merged; otherwise the
                // current group is simply re-applied.
                if(lightningTimePointsMap.isEmpty()) {
                    sendFetchingEvent(EventFetchingWeatherTimeFrame.STATE_ERROR_NO_CONNECTION)
                    val timePoints = radarCacheManager.getCachedTimePoint()
                    if (timePoints.isNotEmpty()) {
                        if (timePoints.isNotEmpty()) {
                            val dates = RadarTileProvider.sortDates(
                                timePoints,
                                if(timePoints.size >= WGModel.NextWGObject.WEATHER_TIME_POINTS.size)
                                    WGModel.NextWGObject.WEATHER_TIME_POINTS.size
                                else timePoints.size
                            )
                            // This is the number of slots with no cached radar. The list is
                            // front-padded with that many empty strings so that cached dates fill
                            // the last slots. For example, with 10 slots and 7 cached points, 3
                            // blanks are added and the flags go to keys 3 to 9. maxOf keeps the
                            // shift from going negative when the cache holds more points than
                            // there are slots.
                            var lastCount = WGModel.NextWGObject.WEATHER_TIME_POINTS.size-timePoints.size
                            dates.forEachIndexed { index, date ->
                                downloadedRadar[index + maxOf(lastCount, 0)] = radarCacheManager
                                    .isNotEmpty(DateTimeUtils.dateFormat.format(date))
                            }
                            val resultTimePoints = mutableListOf<String>()
                            if(lastCount>0)
                                while (lastCount>0) {
                                    resultTimePoints.add("")
                                    lastCount--
                                }
                            resultTimePoints.addAll(
                                RadarTileProvider.date2array(dates)
                            )
                            onFinish(resultTimePoints)
                        }
                    } else {
                        // With no cached radar at all, the group is switched off and the
                        // turned-off state is posted.
                        showByType(WGModel.NextWGObject.WEATHER_GROUP_OFF)
                        sendFetchingEvent(EventFetchingWeatherTimeFrame.STATE_TURNED_OFF)
                    }
                } else showByType(currentState.get())
            }
        })

    private val layerRadar: WGLayerWeather =
        WGLayerWeather(globeController, radarCacheManager,
        object : IWGWxLayer.OnDownloadTimePointListener {
        override fun onIdle() {
            sendFetchingEvent(EventFetchingWeatherTimeFrame.STATE_DEFAULT)
        }

        override fun isDownloading() {
            sendFetchingEvent(EventFetchingWeatherTimeFrame.STATE_DOWNLOADING)
        }

        override fun onNoRequiredTimePoint(timePoint: Int) {
            // Turns the group off only if no radar slot has ever been recorded.
            if (downloadedRadar.isEmpty()) {
                showByType(WGModel.NextWGObject.WEATHER_GROUP_OFF)
                sendFetchingEvent(EventFetchingWeatherTimeFrame.STATE_TURNED_OFF)
            }
        }

        override fun onStartedLoading(timePoint: Int, time: String) {
            try {
                sendUpdateTimestampEvent(timePoint, DateTimeUtils.dateFormat.parse(time))
            } catch (e: ParseException) {
                LogUtils.LOGE(TAG, e.message)
            }
        }

        override fun onDownloaded(timePoint: Int) {
            // Marks the slot as downloaded so that offline playback and updateAnimator can use it.
            downloadedRadar[timePoint] = true
            updateAnimator(timePoint)
        }

        override fun onNoInternetConnection(timePoint: Int) {
            // do nothing
        }
    })

    private val animator = LayerAnimator(
        object : LayerAnimator.SwitchLayerListener {
            // Online, every frame is shown. Offline, a frame is shown only if its radar slot is
            // downloaded or, failing that, its lightning-local index is downloaded. The method
            // returns true in every case, even when nothing was shown.
            override fun onSwitchLayer(layerNumber: Int): Boolean {
                val ltPos = layerNumber - (WGModel.NextWGObject.WEATHER_TIME_POINTS.size - lightningTimePointsMap.size)
                if(ConnectionDetector.isConnectedToInternet()) {
                    showTimePoint(layerNumber)
                } else if (downloadedRadar.containsKey(layerNumber)
                    && downloadedRadar[layerNumber] != null
                    && downloadedRadar[layerNumber] == true) {
                    showTimePoint(layerNumber)
                } else if (downloadedLightning.containsKey(ltPos)
                    && downloadedLightning[ltPos] != null
                ){ if(downloadedLightning[ltPos] == true)
                    showTimePoint(layerNumber) }
                return true
            }
        }, 0, 5)

    /**
     * Posts only when the state changes. The event carries the current slot index at the time of
     * posting.
     */
    private fun sendFetchingEvent(state: Int) {
        if (fetchingState != state) {
            LogUtils.LOGD(TAG, "sendFetchingEvent: old value: $fetchingState new state: $state")
            fetchingState = state
            EventBus.getDefault().post(EventFetchingWeatherTimeFrame(currentTimeIndex.get(), state))
        }
    }

    /**
     * Posts only when the epoch time differs from the last posted one, and stores it afterwards.
     */
    private fun sendUpdateTimestampEvent(timePoint: Int, date: Date) {
        val tPoint = date.time
        if (updatedTimeStamp != tPoint) {
            LogUtils.LOGD(TAG, "sendUpdateTimestampEvent: $timePoint $tPoint")
            EventBus.getDefault().post(EventUpdateCurrentTimestamp(tPoint, timePoint))
            updatedTimeStamp = tPoint
        }
    }

    // 10 hides both layers, 11 shows radar with lightning, 12 radar only, 13 lightning only
    private fun switchTimePoint(nextState: Int, timePoint: Int) {
        // Offline branches set the animator's minimum layer to the first key marked true, in
        // insertion order of the download map, and only when more than one such frame exists;
        // otherwise the minimum is left unchanged.
        when (nextState) {
            WGModel.NextWGObject.WEATHER_GROUP_WEATHER_LIGHTNING -> {
                layerRadar.showByType(timePoint)
                switchLightningTimePoint(timePoint)
                if(ConnectionDetector.isConnectedToInternet()) {
                    animator.setMinLayerNumber(0)
                } else {
                    val set = this.downloadedRadar.filterValues { it == true }.keys
                    if(set.size>1) {
                        animator.setMinLayerNumber(set.first())
                    }
                }

            }

            WGModel.NextWGObject.WEATHER_GROUP_WEATHER -> {
                layerRadar.showByType(timePoint)
                layerLightning.showByType(10)
                if(ConnectionDetector.isConnectedToInternet()) {
                    animator.setMinLayerNumber(0)
                } else {
                    val set = this.downloadedRadar.filterValues { it == true }.keys
                    if(set.size>1) {
                        animator.setMinLayerNumber(set.first())
                    }
                }
            }

            WGModel.NextWGObject.WEATHER_GROUP_LIGHTNING -> {
                if(ConnectionDetector.isConnectedToInternet()) {
                    // Online lightning playback starts at the offset, which is the first slot that
                    // has a lightning point.
                    animator.setMinLayerNumber(
                        WGModel.NextWGObject.WEATHER_TIME_POINTS.size - lightningTimePointsMap.size
                    )
                } else {
                    val set = this.downloadedLightning.filterValues { it == true }.keys
                    if(set.size>1) {
                        animator.setMinLayerNumber(set.first())
                    }
                }
                layerRadar.showByType(10)
                switchLightningTimePoint(timePoint)
            }

            // Besides hiding both layers, the off state stops the animation and the radar
            // provider's periodic requests.
            WGModel.NextWGObject.WEATHER_GROUP_OFF -> {
                layerRadar.showByType(10)
                layerLightning.showByType(10)
                stopWeatherAnimation()
                stopAutomaticTimePointsRefresh()
            }
        }
    }

    private fun updateAnimator(timePoint: Int) {
        // Restarts the animation at this index only while it is already running, and only if both
        // download maps hold an entry for it.
        if (animator.isRunning()) {
            if (downloadedLightning[timePoint] != null
                && downloadedRadar[timePoint] != null) {
                animator.start(timePoint)
            }
        }
    }

    override fun showTimePoint(timePoint: Int) {
        LogUtils.LOGD(TAG, "showTimePoint: $timePoint")
        // The index is stored before switching, so events posted during the switch carry the new
        // slot.
        currentTimeIndex.set(timePoint)
        switchTimePoint(currentState.get(), currentTimeIndex.get())
    }

    override fun startWeatherAnimation() {
        // Offline, playback needs more than one downloaded frame in either radar or lightning;
        // otherwise the call returns without starting.
        if(!ConnectionDetector.isConnectedToInternet()) {
            val set1 = this.downloadedRadar.filterValues { it == true }
            if(set1.size<=1) {
                val set2 = this.downloadedLightning.filterValues { it == true }
                if(set2.size<=1) {
                    return
                }
            }
        }
        animator.start(currentTimeIndex.get())
    }

    override fun stopAutomaticTimePointsRefresh() {
       tileProviderRadar.stopRequesting()
    }

    override fun updateLayers(newTimePoints: List<String>) {
        layerRadar.updateLayers(newTimePoints)
    }

    override fun stopWeatherAnimation(): Int {
        // Resets fetchingState without posting, so the next non-default state is posted again. The
        // return value is the slot where playback stopped.
        animator.stop()
        fetchingState = EventFetchingWeatherTimeFrame.STATE_DEFAULT
        return currentTimeIndex.get()
    }

    override fun showByType(nextState: Int) {
        // The first call out of OFF only stores the state and starts the radar fetch. The layers
        // are switched later, when the radar onFinish calls showByType again.
        if (currentState.get() == WGModel.NextWGObject.WEATHER_GROUP_OFF && nextState != WGModel.NextWGObject.WEATHER_GROUP_OFF) {
            currentState.set(nextState)
            tileProviderRadar.startRequesting()
            return
        }
        if (nextState != WGModel.NextWGObject.WEATHER_GROUP_OFF) {
            // If the provider was not running, clearing the last timestamp makes the next time
            // point post again.
            if (!tileProviderRadar.isResumed()) updatedTimeStamp = 0L
            tileProviderRadar.resumeRequesting()
        }
        currentState.set(nextState)
        switchTimePoint(currentState.get(), currentTimeIndex.get())
    }

    private fun switchLightningTimePoint(timePoint: Int) {
        // Lightning cannot be placed before its time points have been merged, so the call returns
        // early.
        if (lightningTimePointsMap.isEmpty()) {
            LogUtils.LOGD(TAG, "switchLightningTimePoint is not ready")
            return
        }
        // A negative position means the slot comes before the first lightning point, so the
        // lightning layer gets 10 instead.
        val ltPos = timePoint - (WGModel.NextWGObject.WEATHER_TIME_POINTS.size-lightningTimePointsMap.size)
        if(ltPos>= 0) {
            layerLightning.showByType(ltPos)
        } else layerLightning.showByType(10)
        if(currentState.get() == WGModel.NextWGObject.WEATHER_GROUP_WEATHER_LIGHTNING) {
            // In combined mode this posts the radar time for the slot. An index outside the radar
            // list or a time that fails to parse is caught and logged.
            try {
                layerRadar.timePoints?.let {
                    it[timePoint]?.let { time ->
                        sendUpdateTimestampEvent(
                            timePoint,
                            DateTimeUtils.dateFormat.parse(time)
                        ) }
                }
            } catch (e: Exception) {
                LogUtils.LOGE(TAG, e.message)
            }
        }
    }

    override fun add() {
        // do nothing
    }

    override fun remove() {
        // do nothing
    }

    override fun show() {
        // do nothing
    }

    override fun hide() {
        // do nothing
    }

    override fun update() {
        // do nothing
    }

    /**
     * Always null for this class. Each inner layer keeps its own time list.
     */
    override val timePoints: List<String>? = null
}
