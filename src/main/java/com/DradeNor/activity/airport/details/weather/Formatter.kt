/*
 * Holds one shared formatter that renders a Date as day, abbreviated month and UTC clock time
 * followed by a Z suffix.
 */
package com.DradeNor.activity.airport.details.weather

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object Formatter {

    /**
     * Dates are always formatted in UTC with an English month name, whatever the device's time
     * zone or locale. SimpleDateFormat keeps internal state, so this single instance should not be
     * used from several threads at once.
     */
    val NOTAM_DATE_FORMATTER = SimpleDateFormat("dd MMM HH':'mm'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

}
