/*
 * A radar-style tile provider for lightning that swaps in the lightning request and sorts every
 * fetched time point. Its mergeTimePoints binds each weather time point to the first lightning
 * time point strictly after it. For every weather point except the last, that lightning point must
 * also fall strictly before the next weather point. The result maps lightning time strings to
 * weather time strings in ascending lightning order.
 */
package com.DradeNor.globe.wg.layers.weather

import apinew.rest.BaronRestAPI
import java.security.SignatureException
import java.util.Date
import java.util.TreeMap

class LightningTileProvider(api: BaronRestAPI, fetchListener: WeatherTileProvider.OnFetchListener) : RadarTileProvider(false, api, fetchListener) {
    @Throws(SignatureException::class)
    override fun createRequest(api: BaronRestAPI): String {
        return api.createRequestLightning()
    }


    override fun sort(list: List<String>): List<Date> {
        // Passes the size of the whole list as the count argument to sortDates.
        return RadarTileProvider.sortDates(list, list.size)
    }

    companion object {
        fun mergeTimePoints(timePoints: List<String>, weatherTimePoints: List<String>): Map<String?, String?> {
            val baseTimeStamps = weatherTimePoints
                .map { DateTimeUtils.dateTimeStrToDate(it) }
                .sortedWith(compareBy { it.time })

            val lightningTimePoints = timePoints
                .map { DateTimeUtils.dateTimeStrToDate(it) }
                .sortedWith(compareBy { it.time })

            // Keyed by lightning date, so the final map comes out in lightning time order.
            val timePointsBindedFolderNamesMap: MutableMap<Date, Date> = TreeMap()

            var actualBaseTimePoint: Date? = null
            var weatherDateToShow: Date? = null
            // Worked example in minutes: weather points 0 and 10, lightning points 5 and 12. Point
            // 0 has the upper bound 10 and takes 5, and point 10 is last, so it takes 12, giving
            // {5→0, 12→10}.
            baseTimeStamps.forEachIndexed { index, date ->
                actualBaseTimePoint = if (index + 1 < baseTimeStamps.size)
                    baseTimeStamps[index + 1]
                else null

                weatherDateToShow = null
                // first lightning time point after this base time point and before the next one
                for (i in lightningTimePoints.indices) {
                    val weatherDate = lightningTimePoints[i]
                    val previous = if (i - 1 >= 0) lightningTimePoints[i - 1] else null
                    if (weatherDate.after(date) && actualBaseTimePoint == null) {
                        weatherDateToShow = weatherDate
                        break
                    } else if (weatherDate.after(date) && actualBaseTimePoint != null && weatherDate.before(actualBaseTimePoint)) {
                        weatherDateToShow = weatherDate
                        break
                    }

                    if (index - 1 == baseTimeStamps.size) {
                        weatherDateToShow = previous
                        break
                    }
                }
                // Weather points with no lightning point in their interval are left out of the
                // map.
                if (weatherDateToShow != null)
                    timePointsBindedFolderNamesMap[weatherDateToShow!!] = date
            }

            timePointsBindedFolderNamesMap.entries.forEach { println("timePoints: $it") }

            // associate keeps the TreeMap's ascending order in the returned map.
            return timePointsBindedFolderNamesMap.entries.associate { (timePointsKey, baseKey) ->
                val result: Pair<String?, String?> = Pair(DateTimeUtils.dateDateToTimeString(timePointsKey), DateTimeUtils.dateDateToTimeString(baseKey))

                result
            }

        }
    }
}
