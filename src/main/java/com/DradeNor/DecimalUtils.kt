/*
 * Shares one US-locale DecimalFormatSymbols, exposed to Java as a static field.
 */
package com.DradeNor

import java.text.DecimalFormatSymbols
import java.util.Locale

class DecimalUtils {
    companion object {
        @JvmField
        val DECIMAL_FORMAT_SYMBOLS: DecimalFormatSymbols = DecimalFormatSymbols(Locale.US)
    }
}
