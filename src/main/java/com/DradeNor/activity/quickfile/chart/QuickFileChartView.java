/*
 * Operations the quick-file chart presenter drives on its screen: ADEP and ADES text and search
 * popups, the route field and its error state, the autoroute panel, and dialogs. The presenter
 * calls initViews from its constructor and then showAutoroutePanel(false), before any other call.
 */
package com.DradeNor.activity.quickfile.chart;

import android.location.Location;

import com.DradeNor.database.model.AirportSearch;

import java.util.ArrayList;

public interface QuickFileChartView {

    void initViews();

    void setupViews();

    void showHideAdepPopup(boolean value);

    void setAdepText(String airport, String latitude, String longitude);

    void showHideAdesPopup(boolean value);

    void setAdesText(String airport, String latitude, String longitude);

    void setRouteText(String value);

    void showAutoroutePanel(boolean value);

    /**
     * orderLocation can be null when no current location is known and the other airport is unset.
     */
    void updateAdepSearchAdapter(ArrayList<AirportSearch> results, String search, Location orderLocation);

    void updateAdesSearchAdapter(ArrayList<AirportSearch> results, String search, Location orderLocation);

    void clearAdepSearchAdapter();

    void clearAdesSearchAdapter();

    void openHomeLocationScreen();

    void setRouteTextError();

    void showSnackBar(String msg);

    void showNoInternetDialog();

    void showProgressDialog();

    void hideProgressDialog();
}
