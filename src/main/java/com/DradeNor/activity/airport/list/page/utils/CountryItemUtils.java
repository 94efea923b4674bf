package com.DradeNor.activity.airport.list.page.utils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.DradeNor.database.model.airports.Country;

/**
 * Same STATE_* values as AirportItemUtils, but derived from the country's installed airports
 * count, and the country is not changed.
 */
public class CountryItemUtils {

    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_DOWNLOAD = 1;
    public static final int STATE_DOWNLOADING_STARTED = 2;
    public static final int STATE_DOWNLOADING_IN_PROGRESS = 3;
    public static final int STATE_DOWNLOADED = 4;
    public static final int STATE_SEARCH_MODE = 5;
    public static final int STATE_DELETE_MODE_NOT_SELECTED = 6;
    public static final int STATE_DELETE_MODE_SELECTED = 7;

    public static int getState(@NonNull Country country) {
        return getState(country, 0);
    }

    public static int getState(@NonNull Country country, @IntRange(from = STATE_UNKNOWN,
            to = STATE_DELETE_MODE_SELECTED) int stateSpecial) {

        if (stateSpecial > 0)
            return stateSpecial;

        switch (country.getStateCode()) {

            // These codes give STATE_DOWNLOADED once at least one airport of the country is
            // installed; a count of 1 is enough.
            case 0:
            case 4:
            case 5: {
                if (country.getInstalledAirportsCount() > 0)//Downloaded airports
                    return STATE_DOWNLOADED;
                else
                    return STATE_DOWNLOAD;
            }


            case 1: {
                return STATE_DOWNLOADING_STARTED;
            }

            case 2: {
                return STATE_DOWNLOADING_IN_PROGRESS;
            }

            // These codes give STATE_DOWNLOAD even when airports are installed.
            case 6:
            case 7:
            case 8:
            case 9:
            case 10: {
                return STATE_DOWNLOAD;
            }


        }

        // Unlisted codes give STATE_UNKNOWN, unlike AirportItemUtils, which falls back to its
        // downloaded flag.
        return STATE_UNKNOWN;
    }


}
