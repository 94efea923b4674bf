/*
 * View contract for airport details: rebinding the airport, switching pages, closing and showing
 * warnings, on top of the download listener callbacks.
 */
package com.DradeNor.activity.airport.details;

import androidx.annotation.NonNull;

import com.DradeNor.database.model.airports.AirportListItem;
import com.DradeNor.downloadmanager.client.DownloadListener;

public interface AirportDetailsView extends DownloadListener {
    void close();

    void setItem(@NonNull AirportListItem airport);

    void openPage(int pageNo);

    void initViews();

    void onNotEnoughSpaceWarning();

    void onShowErrorMessage(String message);

    void onNoInternetConnection();
}
