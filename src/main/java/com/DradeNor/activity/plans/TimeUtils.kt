/*
 * Handles four-digit HHmm UTC times from flight plans. getCtot builds a display label for a CTOT
 * with an optional delay. getDifferenceInMin gives the signed minutes between two such times and
 * allows CTOT to fall on the next day.
 */
package com.DradeNor.activity.plans

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Returns "" when ctot is null, not four characters, or "0000". For example, "1435" with delay
 * "0105" gives "CTOT 14:35Z (+1h 5min)", "0100" gives "(+1h)", and "0020" gives "(+20min)".
 */
fun getCtot(ctot: String?, delay: String?): String {
    var eta = ""
    if (ctot != null && ctot.length == 4 && ctot != "0000") {
        val ctotH = ctot.substring(0, 2)
        val ctotM = ctot.substring(2, 4)
        eta = "CTOT $ctotH:${ctotM}Z"
        if (delay != null && delay.length == 4 && delay != "0000") {
            val delayH = delay.substring(0, 2).toInt()
            val delayM = delay.substring(2, 4).toInt()
            eta += " ("
            // A negative part only sets the sign; only the parts above zero are printed.
            if (delayH < 0 || delayM < 0)
                eta += "-"
            else
                eta += "+"

            if (delayH > 0) {
                eta += delayH
                eta += 'h'
                if (delayM > 0) {
                    eta += " "
                }
            }

            if (delayM > 0) {
                eta += delayM
                eta += "min"
            }
            eta += ")"
        }
    }

    return eta
}

// Signed minutes from EOBT to CTOT, also trying CTOT on the next day and taking the smaller gap.
fun getDifferenceInMin(eobt: String, ctot: String): Int {
    // Any parse failure makes the result 0.
    return try {
        val formatter = SimpleDateFormat("HHmm", Locale.US)
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        val cCtotTime = Calendar.getInstance()
        cCtotTime.timeZone = TimeZone.getTimeZone("UTC")
        cCtotTime.time = formatter.parse(ctot)

        val cEobtTime = Calendar.getInstance()
        cEobtTime.timeZone = TimeZone.getTimeZone("UTC")
        cEobtTime.time = formatter.parse(eobt)

        val eobt = cEobtTime.time.time
        val ctot = cCtotTime.time.time
        // This runs after ctot is captured, so secondDelay measures to the same CTOT on the
        // following day.
        cCtotTime.add(Calendar.DATE, 1)
        val firstDelay = ctot - eobt
        val secondDelay = cCtotTime.time.time - eobt
        val minDelay = Math.min(Math.abs(firstDelay), Math.abs(secondDelay))
        // Milliseconds are truncated to whole minutes.
        var result = (minDelay / 60 / 1000).toInt()

        // For example, EOBT 1200 with CTOT 1130 gives -30 or +1410, so the result is -30. EOBT
        // 2350 with CTOT 0010 gives -1420 or +20, so the result is 20.
        if (firstDelay < 0L && minDelay == Math.abs(firstDelay)) {
            result = -result
        }

        result
    } catch (error: Throwable) {
        0
    }
}
