/*
 * Periodically fetches a list of radar time points through the REST API and hands them to a
 * listener on the main thread. startRequesting launches the network call on a background coroutine
 * and at once schedules the next run on a main-looper Handler. While automatic refresh is enabled,
 * runs repeat every 15 minutes, or every 2 minutes after a failure or a missing connection. The
 * response is parsed into dates, sorted, trimmed to the newest entries and formatted back to
 * strings. The resumed flag lives in the companion object, so every instance shares it, and
 * stopRequesting clears it and cancels the pending refresh.
 */
package com.DradeNor.globe.wg.layers.weather

import android.os.Handler
import android.os.Looper
import apinew.rest.BaronRestAPI
import com.DradeNor.globe.wg.drawapi.WGModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import java.util.Date
import utils.ConnectionDetector
import utils.LogUtils

open class RadarTileProvider(
    private val enableAutomaticRefresh: Boolean,
    private val api: BaronRestAPI,
    private val fetchListener: WeatherTileProvider.OnFetchListener
) :
    WeatherTileProvider {

    /**
     * Network work runs on the Default dispatcher, and results from the coroutine reach the
     * listener through handler on the main thread.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default)
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Each run calls startRequesting, which schedules the next run, so posting this runnable forms
     * the refresh loop.
     */
    private val runnableRefresh: Runnable = Runnable {
        startRequesting()
    }

    ////////////START REQUEST////////////////

    override fun startRequesting() {
        isResumed = true
        if (ConnectionDetector.isConnectedToInternet()) {
            try {
                // executeRequest only launches the coroutine and returns, so the 15-minute refresh
                // is scheduled before the fetch finishes, and request failures are reported from
                // inside the coroutine rather than by this catch.
                executeRequest()
                reRunUpdateTask(UPDATE_TIME)
            } catch (e: Exception) {
                fetchListener.onError(e.message ?: e.toString())
                reRunUpdateTask(UPDATE_TIME_ON_ERROR)
            }
        } else {
            fetchListener.onNoInternetConnection()
            reRunUpdateTask(UPDATE_TIME_ON_ERROR)
        }
    }

    /**
     * Start request in a coroutine of [scope]
     */
    private fun executeRequest() {
        scope.launch {
            try {
                LogUtils.LOGD(TAG, "executeRequest...")
                val timeStrings = requestTimePoints(createRequest(api))
                handler.post {
                    fetchListener.onFinish(timeStrings)
                    timeStrings.forEach { timeString ->
                        LogUtils.LOGD(TAG, "executeRequest$timeString")
                    }
                }
            } catch (e: Exception) {
                handler.post {
                    fetchListener.onError(e.message ?: e.toString())
                    // reRunUpdateTask removes pending callbacks first, so this replaces the
                    // 15-minute run already posted by startRequesting with the shorter error
                    // interval; it is skipped if stopRequesting ran in the meantime.
                    if (isResumed) reRunUpdateTask(UPDATE_TIME_ON_ERROR)
                }
            }
        }
    }

    private fun reRunUpdateTask(time: Long) {
        if (!enableAutomaticRefresh) {
            LogUtils.LOGD(TAG, "Automatic refresh is disabled!")
            return
        }
        // Removing first keeps at most one pending refresh, so repeated calls reset the timer
        // instead of stacking runs.
        handler.removeCallbacks(runnableRefresh)
        LogUtils.LOGD(TAG, "Automatic refresh is enabled!")
        handler.postDelayed(runnableRefresh, time)
        LogUtils.LOGD(TAG, "reRunUpdateTask: $time")
    }

    ////////////STOP REQUEST////////////////

    override fun stopRequesting() {
        handler.removeCallbacks(runnableRefresh)
        isResumed = false
    }

    ////////////Statefull REQUEST managing////////////////

    override fun isResumed(): Boolean {
        return isResumed
    }

    override fun resumeRequesting() {
        // Acts only when refresh is enabled and not already resumed, so a running loop is not
        // started a second time.
        if (enableAutomaticRefresh && !isResumed) {
            isResumed = true
            startRequesting()
        }
    }

    //////////////////////////////////////////////////////

    /**
     * Run request in current thread
     */
    private fun requestTimePoints(request: String): List<String> {
        // Runs on the coroutine thread; a response that is not an array throws ClassCastException,
        // which executeRequest catches and reports through onError.
        val response = api.getJSONBasic(request) as JSONArray
        LogUtils.LOGD(TAG, "response: $response")

        var timeStrings = response.map {
            (it as JSONObject).get("time").toString()
        }
        val dates = sort(timeStrings)

        return date2array(dates)
    }

    open fun createRequest(api: BaronRestAPI): String {
        return api.createRequestRadar()
    }

    open fun sort(list: List<String>): List<Date> {
        return sortDates(list, WGModel.NextWGObject.WEATHER_TIME_POINTS.size)
    }


    companion object {
        var isResumed = false
        /**
         * 15 minutes is 900000 ms, and the error interval below, 2 minutes, is 120000 ms.
         */
        const val UPDATE_TIME = 15 * 60 * 1000L
        const val UPDATE_TIME_ON_ERROR = 2 * 60 * 1000L
        const val TAG = "WeatherTileProvider"

        fun sortDates(
            list: List<String>,
            limit: Int = list.size
        ): List<Date> {
            val dates = ArrayList<Date>()
            list.forEach { timeString ->
                LogUtils.LOGD(TAG, "time: $timeString")
                try {
                    // Strings that fail to parse are logged and skipped, so the result can hold
                    // fewer dates than the input.
                    val date = DateTimeUtils.dateFormat.parse(timeString)
                    LogUtils.LOGD(TAG, "sortDates: $date")
                    dates.add(date)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            dates.sort()

            // Keep only the last `limit` dates; fewer dates than the limit are all kept
            val firstIndex = dates.size - limit
            // Example: 10 parsed dates with limit 8 give firstIndex 2 and keep the latest 8, while
            // 5 dates with limit 8 keep all 5.
            if (firstIndex < 0) return dates
            if (dates.isEmpty()) return mutableListOf()

            return dates
                .subList(firstIndex, dates.size)
                .toList()
        }

        fun date2array(dates: List<Date>): List<String> {
            val result = mutableListOf<String>()
            if (dates.isEmpty()) return result
            for (i in dates.indices) {
                val date = dates[i]
                LogUtils.LOGD(TAG, "date2array date before: $date")
                // Formatting with the same dateFormat returns normalized strings in the input
                // order; for example, three ascending dates yield three strings, oldest first.
                val timeString = DateTimeUtils.dateFormat.format(date)
                result.add(timeString)
                LogUtils.LOGD(TAG, "date2array date after: $timeString")
            }
            return result
        }
    }

}
