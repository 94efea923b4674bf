/*
 * Reads and writes two region codes kept in separate preference groups: one saved through
 * saveRegionCode and an auto-detected one saved through saveDetectedRegionCode. Each getter uses
 * the same group and key as its matching setter.
 */
package com.DradeNor.activity.main

import android.content.Context

import com.DradeNor.library.preferences.SharedPreferencesManager
import com.DradeNor.library.preferences.SharedPreferenceConstants

class RegionUtils {
    companion object {
        /**
         * Reads the group and key that saveRegionCode writes, passing an empty string as the
         * default for when nothing has been saved.
         */
        fun getRegionCode(context: Context): String {
            return SharedPreferencesManager.getInstance(context).getPreference(SharedPreferenceConstants.REGION_SETTING_PREFERENCE_ID).getString("REGION_PREFERENCE_KEY", "")
        }

        fun getDetectedRegionCode(context: Context): String {
            return SharedPreferencesManager.getInstance(context).getPreference(SharedPreferenceConstants.REGION_SETTING_AUTODETECTED_PREFERENCE_ID).getString("REGION_PREFERENCE_AUTODETECTED_KEY", "")
        }

        fun saveDetectedRegionCode(context: Context, regionCode: String) {
            SharedPreferencesManager.getInstance(context).getPreference(SharedPreferenceConstants.REGION_SETTING_AUTODETECTED_PREFERENCE_ID).putString("REGION_PREFERENCE_AUTODETECTED_KEY", regionCode)
        }

        fun saveRegionCode(context: Context, regionCode: String) {
            SharedPreferencesManager.getInstance(context).getPreference(SharedPreferenceConstants.REGION_SETTING_PREFERENCE_ID).putString("REGION_PREFERENCE_KEY", regionCode)
        }
    }
}
