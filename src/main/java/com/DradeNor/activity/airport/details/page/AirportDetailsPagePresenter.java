/*
 * Operations the page view can ask for beyond the base presenter: confirming and queuing deletion
 * of the whole airport, and opening a document in the PDF reader.
 */
package com.DradeNor.activity.airport.details.page;

import androidx.annotation.NonNull;

import com.DradeNor.activity.airport.details.base.AirportDetailsPageBasePresenter;
import com.DradeNor.database.model.airports.Document;
import com.DradeNor.database.model.airports.DocumentListItem;

import java.util.Collection;

public interface AirportDetailsPagePresenter extends AirportDetailsPageBasePresenter {

    void actionDeleteAirport();

    void actionOpenDocument(@NonNull Collection<DocumentListItem> documentsItems,
                            @NonNull Document doc);

}
