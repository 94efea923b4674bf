/*
 * Callbacks for row actions: country rows are opened, downloaded, re-downloaded or stopped, and
 * airport rows are downloaded, opened, made favourite or stopped.
 */
package com.DradeNor.activity.airport.list.page;

import androidx.annotation.NonNull;

import com.DradeNor.database.model.airports.AirportListItem;
import com.DradeNor.database.model.airports.Country;

public interface ListItemClickListener {
    void onActionCountyOpen(Country country);

    void onActionCountyDownload(Country country);

    void onActionAirportDownload(AirportListItem airport);

    void onClickAirportOpenDocs(AirportListItem airport);

    void onActionAirportFavourite(AirportListItem airport);

    void onActionCountryReDownload(@NonNull Country item);

    void onActionStopCountyDownload(Country country);

    void onActionStopAirportDownload(AirportListItem airport);
}
