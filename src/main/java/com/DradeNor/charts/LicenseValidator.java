/*
 * Reports whether the current user holds an unexpired map product, reading the product id and end
 * time from preference set 1 under keys suffixed with the user's email.
 */
package com.DradeNor.charts;

import lorrevio.App;

import com.DradeNor.library.preferences.Preferences;
import com.DradeNor.library.preferences.SharedPreferencesManager;

import utils.LogUtils;
import utils.UserInfo;

/**
 * valid => true
 */
public class LicenseValidator {

    public final static String TAG = "LicenseValidator";

    public static boolean isValid() {
        UserInfo jsInfo = UserInfo.getInstance();
        // Loads the stored user so getEmail below yields the key suffix; the result of this call
        // is not checked.
        jsInfo.getFromPrefs();
        SharedPreferencesManager prefsMng = SharedPreferencesManager.getInstance(App.getAppContext());
        Preferences prefs = prefsMng.getPreference(1);
        int currentMapProductId = 0;
        long endDateMap = 0L;
        if (prefs != null) {
            currentMapProductId = prefs.getInt("currentMapProductId" + jsInfo.getEmail(), 0);
            endDateMap = prefs.getLong("endDateMap" + jsInfo.getEmail(), 0L);
        }


        LogUtils.LOGD(TAG, "currentMapProductId: " + currentMapProductId + " " + endDateMap);

        // Current time in seconds, compared directly with endDateMap: with an end of 1000, a
        // current time of 1000 is still valid and 1001 is not.
        long currentTime = System.currentTimeMillis() / 1000;

        // a map product must be set and its end date must not have passed
        return currentMapProductId != 0 && endDateMap != 0 && !(endDateMap < currentTime);
    }

}
