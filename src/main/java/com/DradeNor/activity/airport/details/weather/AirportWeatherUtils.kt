package com.DradeNor.activity.airport.details.weather

import android.graphics.Color
import android.text.Html
import android.text.Spanned
import android.text.SpannedString
import apinew.model.weather.Clouds
import apinew.model.weather.Metar
import apinew.model.weather.Wind
import apinew.model.weather.WindInfo
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt

/**
 * Return information about wind level in <b>FL ...</b> format, for example <b>FL 360</b>. In case of the fact that
 * there is no information, <b>FL 000</b> is returned.
 *
 * @receiver Wind? Wind data.
 * @return String Formatted FL information.
 */
fun Wind?.createWindLevel() = this?.level?.takeIf { it.isNotEmpty() }
    ?.run { String.format(Locale.US, "FL %03d", this.toString().toIntOrNull() ?: 0) } ?: "FL 000"

/**
 * Return information about temperature at a height in ° + <b>C</b> format, for example <b>-24° C</b>. In case of the
 * fact that there is no information, an empty string is returned.
 *
 * @receiver Wind? Wind data.
 * @return String Formatted temperature.
 */
fun Wind?.createWindTemperature(): String =
    this?.tmp?.toFloatOrNull()?.run { this.roundToInt().toString() + "°C" }.orEmpty()

/**
 * Return information about wind direction and speed in ° + <b>kt</b> or ° + <b>mph</b> format, depending on providing
 * arguments, for example <b>334° 2 kt</b>. In case of the fact that there is no information, an empty string is
 * returned.
 *
 * @receiver String? Wind direction.
 * @param speed String? Wind speed.
 * @param units String? Wind speed suffix. Could be `kt` or `mph`.
 * @return String Formatted wind direction and speed.
 */
fun String?.createWindDirectionAndSpeed(speed: String?, units: String? = "kt") =
    if (this == null || speed == null || speed.toFloatOrNull() == null || units == null) "" else {

        // Cannot throw, because the check above already rejected a speed that does not parse.
        // Example: "334" and "2.4" give "334° 2 kt".
        val floatSpeed = speed.toFloat()
        "$this° " + floatSpeed.roundToInt() + " " + units
    }

/**
 * Return information about METAR's clouds data, one cloud layer per line, for example <b>BKN 3000ft AGL</b> and
 * <b>OVC 6000ft AGL</b>. In case of the fact that there is no information, an empty string is returned.
 *
 * @receiver Array<Clouds>? Array of cloud's data.
 * @return String Formatted cloud's data.
 */
fun Array<Clouds>?.createCloudsLabel(): String = this?.joinToString("\n") { it.display.orEmpty() }.orEmpty()

/**
 * A null or malformed colour fails parsing and falls back to transparent, so callers always get a
 * usable Int.
 */
fun Metar?.getMetarColor(): Int {
    return try {
        Color.parseColor("#${this?.color}")
    } catch (ex: IllegalArgumentException) {
        Color.TRANSPARENT
    }
}

/**
 * A non-numeric direction yields null instead of throwing.
 */
fun WindInfo?.getWindDirection(): Int? = this?.direction?.toIntOrNull()


fun String?.trimWhitespaceFromRawData(): String {
    if (null == this) return ""
    // A newline plus any following whitespace, including further newlines, becomes one newline.
    // Example: "A\n\n   B" becomes "A\nB".
    return this.replace(Regex("\\n\\s+"), "\n")
}

/**
 * Create label about last update information about airport's METAR in [String] format.
 *
 * @param lastUpdateSec Long? Last update time in seconds.
 * @param labelFormat String? Label format text. It expects two <b>%s</b> symbols: the minutes since the last update
 * and the formatted last update timestamp.
 * @return String Ready to use string for representation last update information about airport's METAR.
 */
fun createLastUpdateLabel(lastUpdateSec: Long?, labelFormat: String?): String {
    // A missing, zero or negative timestamp produces no label.
    if (lastUpdateSec == null || lastUpdateSec <= 0L || labelFormat.isNullOrEmpty()) return ""
    // Long times Int stays Long, so epoch seconds do not overflow here.
    val millis = lastUpdateSec * MILLISECONDS_IN_SECOND

    val now = Calendar.getInstance(TimeZone.getTimeZone("UTC")).timeInMillis
    // Integer division truncates, so 90 seconds ago counts as 1 minute. A future timestamp gives a
    // negative count, because only the upper bound is clamped.
    val delta = (now - millis) / MILLISECONDS_IN_MINUTE
    val deltaMinutes = if (delta > MAX_MINUTES_SINCE_LAST_UPDATE) MAX_MINUTES_SINCE_LAST_UPDATE else delta

    // The result is a UTC day, month and HH:mm with a Z suffix.
    val updateTimeFormat = Formatter.NOTAM_DATE_FORMATTER.format(Date(millis))

    // Both values are passed as strings, so labelFormat must use %s for each, not %d.
    return String.format(Locale.US, labelFormat, deltaMinutes.toString(), updateTimeFormat)
}

/**
 * Create label about last update airport's wind in [String] format. In case of the fact that data is empty,
 * an empty string is returned.
 *
 * @receiver Array<Wind>? Array of [Wind], which will be using for detecting latest one.
 * @param labelFormat String? Label format.
 * @return String Ready to use string for representation last update information about airport's wind.
 */
fun Array<Wind>?.createLastUpdateLabelWind(labelFormat: String?): String =
    if (this.isNullOrEmpty() || labelFormat.isNullOrEmpty()) "" else
        createLastUpdateLabel(
            sortedByDescending { it.updateTime?.toLongOrNull() }[0].updateTime?.toLongOrNull(),
            labelFormat
        )

/**
 * Create warning/alert string about alternate airport's weather data.
 *
 * @param originalAirport String? The airport, for which the METAR (observation) is not available.
 * @param providedAirport String? The airport, for which provided subset of airport's METAR data.
 * @param message String? Label message text. It expects one <b>%s</b> symbol for [originalAirport] and
 * [providedAirport].
 * @return Spanned Message about alternate airport's weather data.
 */
@Suppress("DEPRECATION")
fun createMessageAboutAlternateWeather(originalAirport: String?, providedAirport: String?, message: String?): Spanned =
    if (originalAirport.isNullOrEmpty() || providedAirport.isNullOrEmpty() || message.isNullOrEmpty()) {
        // Returns an empty Spanned rather than null, so callers can assign it directly.
        SpannedString("")
    } else {
        // Both airports go into one argument, so message needs exactly one %s.
        val info = "<font color='#FFFFFF'>$originalAirport</font>, <font color='#FFFFFF'>$providedAirport</font>"
        Html.fromHtml(String.format(Locale.US, message, info))
    }



/**
 * Create label about temperature in [String] format.
 *
 * @param temperature Metar.Temperature? Characteristics of air's temperature, such as value and measurement units.
 * @param dewPoint Metar.DewPoint? Characteristics of dew point temperature value, such as value and measurement units.
 * @return String Ready to use string for representation of temperature.
 */
fun createLabelTemperature(temperature: Metar.Temperature?, dewPoint: Metar.DewPoint?): String {
    // Both units are required. Values are rounded, e.g. 12.6 and 3.4 in C give "13°C / 3°C".
    return if (temperature?.units == null || dewPoint?.units == null) {
        ""
    } else {
        "${temperature.value.roundToInt()}°${temperature.units}" +
                " / " +
                "${dewPoint.value.roundToInt()}°${dewPoint.units}"
    }
}





/**
 * Caps the displayed minutes at three digits.
 */
const val MAX_MINUTES_SINCE_LAST_UPDATE = 999L
/**
 * 60 000 ms.
 */
const val MILLISECONDS_IN_MINUTE = 60 * 1000
const val MILLISECONDS_IN_SECOND = 1000
