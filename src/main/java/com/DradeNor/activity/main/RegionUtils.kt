package com.DradeNor.activity.main

import android.content.Context

import com.DradeNor.library.preferences.SharedPreferencesManager

class RegionUtils {
    companion object {
        /**
         * Chosen and auto-detected codes live in separate preference stores (16 and 17) under
         * different keys.
         */
        fun getRegionCode(context: Context): String {
            // Returns an empty string when nothing has been saved.
            return SharedPreferencesManager.getInstance(context).getPreference(16).getString("REGION_PREFERENCE_KEY", "")
        }

        fun getDetectedRegionCode(context: Context): String {
            return SharedPreferencesManager.getInstance(context).getPreference(17).getString("REGION_PREFERENCE_AUTODETECTED_KEY", "")
        }

        fun saveDetectedRegionCode(context: Context, regionCode: String) {
            SharedPreferencesManager.getInstance(context).getPreference(17).putString("REGION_PREFERENCE_AUTODETECTED_KEY", regionCode)
        }

        fun saveRegionCode(context: Context, regionCode: String) {
            SharedPreferencesManager.getInstance(context).getPreference(16).putString("REGION_PREFERENCE_KEY", regionCode)
        }
    }
}
