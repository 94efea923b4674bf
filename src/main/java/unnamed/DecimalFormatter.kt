package unnamed

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Formats distances for display with one decimal, e.g. 12.5.
 */
object DecimalFormatter {
    private val FORMAT = DecimalFormat("0.0", DecimalFormatSymbols(Locale.US))

    fun format(value: Double): String = synchronized(FORMAT) { FORMAT.format(value) }
}
