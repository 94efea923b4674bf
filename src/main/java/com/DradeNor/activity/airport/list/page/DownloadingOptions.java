/*
 * Defines the two download choices, update or download all, and an IntDef that limits int
 * parameters to them.
 */
package com.DradeNor.activity.airport.list.page;

import androidx.annotation.IntDef;

public interface DownloadingOptions {
    int OPTION_ID_UPDATE = 0;
    int OPTION_ID_DOWNLOAD_ALL = 1;

    @IntDef({
            OPTION_ID_UPDATE,
            OPTION_ID_DOWNLOAD_ALL
    })
    @interface DownloadingMode {
    }
}
