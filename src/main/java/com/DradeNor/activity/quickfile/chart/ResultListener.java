/*
 * Callbacks through which coordinate validation reports the outcome for latitude, longitude and
 * the pair.
 */
package com.DradeNor.activity.quickfile.chart;

public interface ResultListener {
    void onInValidLat();

    void onInValidLon();

    void onValidLat();

    void onValidLon();

    void onValidCoordinate();
}
