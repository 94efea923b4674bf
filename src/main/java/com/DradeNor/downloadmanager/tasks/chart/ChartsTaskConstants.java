/*
 * Holds the keys and default value that `ChartTask` reads from a request's extras bundle.
 */
package com.DradeNor.downloadmanager.tasks.chart;

public interface ChartsTaskConstants {

    /**
     * Default product id when a request lacks `EXTRA_INT_PRODUCT_ID`; it is stored as-is in the
     * saved chart.
     */
    int UNKNOWN_PRODUCT_ID = -1;

    String EXTRA_INT_PRODUCT_ID = "ChartsTaskConstants.EXTRA_INT_PRODUCT_ID";

    String EXTRA_BOOLEAN_UPDATE = "ChartsTaskConstants.EXTRA_BOOLEAN_UPDATE";

    String EXTRA_BOOLEAN_REDOWNLOAD = "ChartsTaskConstants.EXTRA_BOOLEAN_REDOWNLOAD";

    String EXTRA_BOOLEAN_RESUME_DOWNLOADING = "ChartsTaskConstants.EXTRA_BOOLEAN_RESUME_DOWNLOADIN";
    String EXTRA_BOOLEAN_RESUME_DOWNLOADING_BYTES = "ChartsTaskConstants.EXTRA_BOOLEAN_RESUME_DOWNLOADING_BYTES";
    String EXTRA_BOOLEAN_RESUME_DOWNLOADING_FILE_VERSION = "ChartsTaskConstants.EXTRA_BOOLEAN_RESUME_DOWNLOADING_FILE_VERSION";

}
