/*
 * Contract for the quick-file chart screen's presenter: the view reports each user action on the
 * ADEP and ADES fields, route text, validation and advanced edit through one method, and the owner
 * brackets event delivery with subscribeOnEvents and unSubscribeFromEvents.
 */
package com.DradeNor.activity.quickfile.chart;

import com.DradeNor.database.model.Airport;

public interface QuickFileChartPresenter {

    void onActionApplyRoute(String route);

    void onActionClickAdepClean();

    void onActionClickAdepHome();

    void onActionClickAdepLoc();

    void onActionClickAdesClean();

    void onActionClickAdesHome();

    void onActionClickAdesLoc();

    void onActionClickAdvancedEdit();

    void onActionClickReverseAdepAdes();

    void onActionClickRouteClear();

    void onActionClickValidate();

    void onActionUpdateRoute(String route);

    void onActionSearchAdep(String search);

    void onActionSearchAdes(String search);

    void onActionSearchItemClickAdep(Airport airport);

    void onActionSearchItemClickAdes(Airport airport);

    /**
     * Coordinates arrive as raw text, and the implementation hands the listener to the coordinate
     * check so it can report the result for each part.
     */
    void onActionSetAdepAirportUsingCoordinates(String lat, String log, ResultListener resultListener);

    void onActionSetAdesAirportUsingCoordinates(String lat, String log, ResultListener resultListener);

    void onActionSetupViews();

    void subscribeOnEvents();

    void unSubscribeFromEvents();
}
