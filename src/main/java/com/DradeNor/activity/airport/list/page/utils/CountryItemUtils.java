/*
 * Maps a country entry to the same row-state numbers used for airports. A positive special state
 * is returned as-is. Otherwise the country's task state code is mapped, and only the idle or
 * finished codes consult how many of its airports are installed. Unlike the airport mapping,
 * nothing on the country is modified.
 */
package com.DradeNor.activity.airport.list.page.utils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.DradeNor.database.model.airports.Country;
import com.DradeNor.downloadmanager.state.TaskStateConstants;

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

        // Any positive special state is returned directly; 0 means derive the state.
        if (stateSpecial > 0)
            return stateSpecial;

        switch (country.getStateCode()) {

            case TaskStateConstants.STATE_NONE:
            case TaskStateConstants.STATE_FINISHED:
            case TaskStateConstants.STATE_CANCELED: {
                // These codes depend on installed airports: a count of 3 gives STATE_DOWNLOADED, a
                // count of 0 gives STATE_DOWNLOAD.
                if (country.getInstalledAirportsCount() > 0)//Downloaded airports
                    return STATE_DOWNLOADED;
                else
                    return STATE_DOWNLOAD;
            }


            case TaskStateConstants.STATE_STARTED: {
                return STATE_DOWNLOADING_STARTED;
            }

            case TaskStateConstants.STATE_IN_PROGRESS: {
                return STATE_DOWNLOADING_IN_PROGRESS;
            }

            // Stopped or failed tasks show STATE_DOWNLOAD even if some airports of the country are
            // already installed.
            case TaskStateConstants.STATE_STOPPED:
            case TaskStateConstants.STATE_ERROR:
            case TaskStateConstants.STATE_REJECTED:
            case TaskStateConstants.STATE_NOT_RUNNING:
            case TaskStateConstants.STATE_ERROR_DURING_DOWNLOADING: {
                return STATE_DOWNLOAD;
            }


        }

        // Unlisted codes give STATE_UNKNOWN, whereas the airport mapping falls back to its
        // downloaded flag.
        return STATE_UNKNOWN;
    }


}
