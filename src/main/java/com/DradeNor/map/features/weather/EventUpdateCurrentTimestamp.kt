package com.DradeNor.map.features.weather

/**
 * Be sure that the data which is needed to display on the UI is passed only
 */
class EventUpdateCurrentTimestamp
/**
 * @param currentlyDisplayedTimestamp timestamp of the date displayed on the globe
 * @param currentTimeStampOrderId order id of the displayed timestamp
 */
(val currentlyDisplayedTimestamp: Long, val currentTimeStampOrderId: Int) {

    // Milliseconds since the epoch, formatted in UTC and compared with the current time.
    fun getTimestamp(): Long {
        return currentlyDisplayedTimestamp
    }

    fun getTimestampId(): Int {
        return currentTimeStampOrderId
    }
}
