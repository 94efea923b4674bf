/*
 * Maps an airport list item to one of the row states below. A caller-supplied special state
 * overrides everything. Otherwise the item's download task state code decides, and several
 * branches fall back to the item's downloaded flag. Some branches also update the item: they set
 * or clear the downloaded flag, and they reset its state holder once it counts as downloaded.
 */
package com.DradeNor.activity.airport.list.page.utils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.DradeNor.database.model.airports.AirportListItem;
import com.DradeNor.downloadmanager.state.TaskState;
import com.DradeNor.downloadmanager.state.TaskStateConstants;

public class AirportItemUtils {

    /**
     * Row states returned by getState; values 5 to 7 are only ever returned when passed in as
     * stateSpecial.
     */
    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_DOWNLOAD = 1;
    public static final int STATE_DOWNLOADING_STARTED = 2;
    public static final int STATE_DOWNLOADING_IN_PROGRESS = 3;
    public static final int STATE_DOWNLOADED = 4;
    public static final int STATE_SEARCH_MODE = 5;
    public static final int STATE_DELETE_MODE_NOT_SELECTED = 6;
    public static final int STATE_DELETE_MODE_SELECTED = 7;


    /**
     * Passes 0, so the result is always derived from the item's task state.
     */
    public static int getState(@NonNull AirportListItem airportListItem) {
        return getState(airportListItem, 0);
    }


    public static int getState(@NonNull AirportListItem airportListItem, @IntRange(from = STATE_UNKNOWN,
            to = STATE_DELETE_MODE_SELECTED) int stateSpecial) {

        // Any positive special state wins without reading the item; for example, passing 7 returns
        // 7 and leaves the item untouched.
        if (stateSpecial > 0)
            return stateSpecial;

        switch (airportListItem.getStateCode()) {
            case TaskStateConstants.STATE_NONE:
            case TaskStateConstants.STATE_CANCELED:
            case TaskStateConstants.STATE_STOPPED:
            case TaskStateConstants.STATE_ERROR:
            case TaskStateConstants.STATE_REJECTED:
            case TaskStateConstants.STATE_NOT_RUNNING:
            case TaskStateConstants.STATE_ERROR_DURING_DOWNLOADING: {
                return checkDownloadedState(airportListItem);
            }
            case TaskStateConstants.STATE_FINISHED: {
                // A finished task marks the item downloaded first, so the check below always
                // returns STATE_DOWNLOADED for this case.
                airportListItem.setDownloaded(true);
                return checkDownloadedState(airportListItem);
            }
            case TaskStateConstants.STATE_STARTED: {
                // A running task clears the downloaded flag so a later idle state reports
                // STATE_DOWNLOAD until the task finishes.
                airportListItem.setDownloaded(false);
                return STATE_DOWNLOADING_STARTED;
            }
            case TaskStateConstants.STATE_IN_PROGRESS: {
                airportListItem.setDownloaded(false);
                return STATE_DOWNLOADING_IN_PROGRESS;
            }

        }

        // Task codes not listed above are judged by the downloaded flag alone.
        return checkDownloadedState(airportListItem);
    }

    public static int checkDownloadedState(@NonNull AirportListItem airportListItem) {
        if (airportListItem.isDownloaded()) {
            // A downloaded item gets a fresh TaskState for its task id, replacing whatever state
            // holder it had.
            airportListItem.setStateHolder(new TaskState(airportListItem.getTaskId()));
            return STATE_DOWNLOADED;
        }
        return STATE_DOWNLOAD;
    }

}
