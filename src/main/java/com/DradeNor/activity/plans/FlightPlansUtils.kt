/*
 * Persists the recent flight plan count in the flight-plans preference group under a single key
 * shared by the getter and the setter.
 */
package com.DradeNor.activity.plans

import lorrevio.App

import com.DradeNor.library.preferences.SharedPreferencesManager
import com.DradeNor.library.preferences.SharedPreferenceConstants

object FlightPlansUtils {
    @JvmStatic
    fun getRecentFlightPlanCount(): Int {
        // Yields 100 when no count has been stored yet.
        return SharedPreferencesManager.getInstance(App.getAppContext()).getPreference(SharedPreferenceConstants.FLIGHT_PLANS_PREFERENCE_ID)
                .getInt("KEY_INT_COUNT",
                        100)
    }

    @JvmStatic
    fun setRecentFlightPlanCount(period: Int) {
        SharedPreferencesManager.getInstance(App.getAppContext()).getPreference(SharedPreferenceConstants.FLIGHT_PLANS_PREFERENCE_ID)
                .putInt("KEY_INT_COUNT", period)
    }
}
