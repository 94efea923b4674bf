/*
 * Adds to AirportsPageView the callbacks for refreshing installed airports: showing, updating and
 * hiding the refresh progress pop-up, and the dialogs shown when updates are found or nothing
 * needs updating. AirportRefreshAirportsPresenterImpl calls them from its event handler and passes
 * its TAG as the tag.
 */
package com.DradeNor.activity.airport.list.page.installed;

import android.content.DialogInterface;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.DradeNor.activity.airport.list.page.AirportsPageView;
import com.DradeNor.dialogs.OnActionClickListener;

public interface AirportRefreshAirportsView extends AirportsPageView {
    void onRefreshStartedFetchingData(@NonNull String tag, @Nullable DialogInterface.OnCancelListener onCancelUpdateDocumentsListener);

    @Override
    void onNoInternetConnection();

    void onShowRefreshDocumentsUpToDateDialog();

    /**
     * totalDocumentsCount is declared at least 1 and receivedDocuments at least 0; the presenter
     * fills them with the totalAirports and downloadedAirports values it gets from handleResults.
     */
    void onShowRefreshDocumentsDialog(@NonNull OnActionClickListener onActionClickListener,
                                      @IntRange(from = 1, to = Integer.MAX_VALUE) int totalDocumentsCount,
                                      @IntRange(from = 0, to = Integer.MAX_VALUE) int receivedDocuments,
                                      @NonNull String title,
                                      @NonNull String message,
                                      @NonNull String positiveButtonText);

    void onRefreshStoppedFetchingData(@NonNull String tag);

    void onRefreshUpdateFetchingData(@NonNull String tag, int total, int downloaded);
}
