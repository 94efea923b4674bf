/*
 * Defines the callbacks a presenter uses to show or hide loading and no-data states and to report
 * that there is no connection.
 */
package com.DradeNor.activity.airport.details.base;

public interface AirportDetailsPageBaseView {

    void showLoadingProgress(boolean show);

    void showNoDataMessage(boolean show);

    void showNoInternetConnectionDialog();

}
