/*
 * Converts between Date and UTC time strings, such as cache folder names, through one shared
 * SimpleDateFormat whose pattern writes a literal Z.
 */
package com.DradeNor.globe.wg.layers.weather

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DateTimeUtils {
    companion object {
        const val dateFormatPattern = "yyyy-MM-dd'T'HH:mm:ss'Z'"
        val dateFormat = getTimeFormat()

        /**
         * parse throws ParseException for text that does not match the pattern, which the caller
         * must handle.
         */
        val dateTimeStrToDate: (String) -> Date = { dateFormat.parse(it) }

        val dateDateToTimeString: (Date?) -> String? = { date -> date?.let { dateFormat.format(it) } }

        private fun getTimeFormat(): SimpleDateFormat {
            val sdf = SimpleDateFormat(dateFormatPattern, Locale.US)
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            return sdf
        }
    }
}
