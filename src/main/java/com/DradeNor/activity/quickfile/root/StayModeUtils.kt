/*
 * Keeps a history of stay reasons and normalises stay durations. Reasons are stored as a JSON
 * array of strings in the file-form preferences: reasonHistory reads and parses them, and
 * addStayReason appends a new reason and writes the whole list back. Durations are four-digit HHMM
 * strings, and the default comes from the "keyStayTime" minutes preference in the main
 * preferences.
 */
package com.DradeNor.activity.quickfile.root

import lorrevio.App
import com.DradeNor.library.preferences.SharedPreferenceConstants
import com.DradeNor.library.preferences.SharedPreferencesManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.Locale

class StayModeUtils {

    companion object {
        const val DEF_STAY_TIME_MINUTES = 10
        const val DEF_STAY_TIME_HOURS = 0

        /**
         * Runtime type of ArrayList<String>, which Gson needs to deserialize the saved reason list
         * with its element type.
         */
        @JvmField
        val TYPE: Type = object :
            TypeToken<java.util.ArrayList<String>>() {}.type
    }

    private fun defaultStayTime() = SharedPreferencesManager.getInstance(App.getAppContext())
        .getPreference(SharedPreferenceConstants.AEROPLATES_SHARED_PREFERENCE_ID)
        .getInt(
            "keyStayTime",
            DEF_STAY_TIME_MINUTES
        )

    private fun saveReasonHistory(reasons: String?) {
        reasons?.let {
            SharedPreferencesManager.getInstance(App.getAppContext())
                .getPreference(SharedPreferenceConstants.FILE_FORM_PREFERENCE_ID).putString(
                "STAY_ARRAY_IST_HISTORY_PREFERENCE_ID",
                    it
            )
        }
    }

    private fun formatStayTime(time: Int): String {
        // %04d zero-pads to at least four digits, so 130 becomes "0130"; values of 10000 or more
        // give longer strings.
        return String.format(Locale.US, "%04d", time)
    }

    fun addStayReason(reason: String) {
        val list = reasonHistory()
        // A reason already in the list, compared by exact string equality, is not added again and
        // nothing is written.
        if (list.contains(reason).not()) {
            list.add(reason)
            saveReasonHistory(
                    Gson().toJson(
            list
        )
            )
        }
    }

    fun geDefaultStayMinutes() = defaultStayTime()

    fun geDefaultStayHours() = 0

    /**
     * Normalises an HHMM string: "90" pads to "0090", giving 0 hours and 90 minutes, which becomes
     * "0130". Input that does not parse as an Int falls back to the preference default, so with
     * the default of 10 minutes it returns "0010".
     */
    fun formatStayTime(time: String): String {
        return try {
            val timeInt = formatStayTime(time.toInt())
            val toMin = (timeInt.substring(2, 4).toIntOrNull() ?: 0)
            val toHour = (timeInt.substring(0, 2).toIntOrNull() ?: 0)
            // Minutes above 59 carry over into the hours
            val totalHours = toMin / 60 + toHour
            formatStayTime(
            totalHours * 100 + toMin % 60
        )
        } catch (ex: Exception) {
            formatStayTime(
            defaultStayTime()
        )
        }
    }

    fun reasonHistory(): MutableList<String> {
        val string = SharedPreferencesManager.getInstance(App.getAppContext())
            .getPreference(SharedPreferenceConstants.FILE_FORM_PREFERENCE_ID)
            .getString(
                "STAY_ARRAY_IST_HISTORY_PREFERENCE_ID",
                ""
        )
        // An empty stored string makes Gson return null, which is replaced by a new empty list;
        // the list is mutable so that addStayReason can append to it.
        val reasons = Gson().fromJson<java.util.ArrayList<String>?>(
            string,
            TYPE
        )
            ?: ArrayList<String>()
        return reasons
    }
}
