/*
 * Reports the app's package id to App Center Analytics at most once while a boolean flag stays set
 * in private SharedPreferences. The event name carries the OS release.
 */
package utils

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.analytics.EventProperties

object AnalyticsUtils {
    const val analyticsPreferencesName = "ANALYTICS_PREFERENCES_NAME"
    const val analyticsPreferencesKeySendUserInfo =
        "ANALYTICS_PREFERENCES_KEY_SEND_USER_INFO"

    const val propertyName = "Data"
    const val propertyPackageId = "PackageId"
    const val eventName = "Log Android"

    fun sendUserData(context: Context) {
        val osVersion = Build.VERSION.RELEASE
        val userInfo = UserInfo.getInstance()
        val packageId = userInfo.packageId
        val preferences: SharedPreferences =
            context.getSharedPreferences(analyticsPreferencesName, Context.MODE_PRIVATE)
        val alreadySent: Boolean =
            preferences.getBoolean(analyticsPreferencesKeySendUserInfo, false)
        // A package id of "0" sends nothing and leaves the flag false, so a later call can still
        // send.
        if (!alreadySent && packageId != "0") {
            // The flag is saved synchronously before tracking, so the event is not sent again even
            // if tracking fails.
            preferences.edit().putBoolean(analyticsPreferencesKeySendUserInfo, true).commit()
            val properties = EventProperties()
            properties.set(propertyName, "$propertyPackageId $packageId")
            Analytics.trackEvent("$eventName $osVersion", properties)
        }
    }
}
