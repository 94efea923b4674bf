/*
 * Screen operations a document category page must provide to its presenter, on top of the base
 * view: list updates, single-row download progress, the delete-all footer, delete and offline
 * dialogs, and file-missing and offline messages.
 */
package com.DradeNor.activity.airport.details.page;

import com.DradeNor.activity.airport.details.base.AirportDetailsPageBaseView;
import com.DradeNor.database.model.airports.DocumentListItem;
import com.DradeNor.dialogs.OnActionClickListener;
import com.DradeNor.downloadmanager.state.StateHolder;

import java.util.List;
import java.util.Map;

public interface AirportDetailsPageView extends AirportDetailsPageBaseView {

    void hideDeleteAllItem();

    void onDocumentDownloaded(StateHolder stateHolder);

    void onFileNotExist(String string);

    void showDeleteAirportDialog(String airportName, OnActionClickListener onActionClickListener);

    void showDeleteAllItem();

    void showNoInternetWarning();

    /**
     * The position map and the list come from the same loaded category and are passed to the
     * adapter together.
     */
    void swapData(Map<Long, Integer> mapPositionUuid, List<DocumentListItem> airportDocs);

}
