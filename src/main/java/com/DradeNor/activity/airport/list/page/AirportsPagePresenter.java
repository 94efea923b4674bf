/*
 * The contract the page fragment drives. It calls subscribeOnEvents and unSubscribeFromEvents
 * around start and stop, and actionCheckJobState and onActionLoadList on start. The adapter also
 * receives the presenter, which as a ListItemClickListener takes row clicks. Selection methods
 * take a position and, for countries, the country concerned.
 */
package com.DradeNor.activity.airport.list.page;

import android.location.Location;

import androidx.annotation.NonNull;

import com.DradeNor.activity.airport.list.AirportsPage;
import com.DradeNor.database.model.airports.AirportListItem;
import com.DradeNor.database.model.airports.Country;

public interface AirportsPagePresenter extends ListItemClickListener {

    void subscribeOnEvents();

    void unSubscribeFromEvents();

    void actionCheckJobState();

    void onActionSearch(String query);

    void actionDeleteSelectedItems();

    void onActionLoadList();

    void actionSelectAirportItem(int position, @NonNull AirportListItem airport);

    void actionSelectCountry(int position,
                             @NonNull Country country);

    boolean isSelectedCountry(int position,
                              @NonNull Country country);

    boolean isSelectedAirport(int position);

    void actionClearSelectedList();

    void onActionNewLocation(Location lastLocation);

    AirportsPage getPage();

}
