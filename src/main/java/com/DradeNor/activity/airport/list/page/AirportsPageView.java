/*
 * Declares the callbacks a presenter uses to drive an airport list page: a progress pop-up
 * identified by a tag, list refreshes, dialogs for downloading, re-downloading and deleting, and
 * scroll and selection changes. Because it extends DownloadListener, every implementation also
 * receives the download callbacks declared there.
 */
package com.DradeNor.activity.airport.list.page;

import android.content.DialogInterface;
import android.util.Pair;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.DradeNor.activity.airport.list.page.dialogs.AirportDownloadUpdateCountryDialogFragment;
import com.DradeNor.database.model.airports.Country;
import com.DradeNor.dialogs.OnActionClickListener;
import com.DradeNor.downloadmanager.client.DownloadListener;

import java.util.List;

import com.google.common.collect.BiMap;

public interface AirportsPageView extends DownloadListener {
    /**
     * The tag names the caller, as AirportRefreshAirportsPresenterImpl passes its own TAG, and the
     * cancel listener may be null when the pop-up needs no cancel handling.
     */
    void onStartedFetchingData(@NonNull String tag, @Nullable DialogInterface.OnCancelListener onCancelListener, @NonNull String message);

    void onUpdateFetchingData(@NonNull String tag, int totalAirports, int downloadedAirports);

    void showReDownloadCountry(@NonNull Country item, @NonNull AirportDownloadUpdateCountryDialogFragment.OnOptionClickListener listener);

    void onStoppedFetchingData(@NonNull String tag);

    void updateList(List<ListItemWrapper> airportsList, String expandedCountry);

    /**
     * Takes the same pair type that LoadAirportsByCountriesJob returns: a BiMap from row id to
     * list index, and the row list those indices point into.
     */
    void updateList(final Pair<BiMap<Long, Integer>, List<ListItemWrapper>> loadJobEvel);

    void onOpenAirportDetails(String icao);

    void onNoInternetConnection();

    void onErrorDuringFetchingDocuments(@NonNull String reason);

    /**
     * position is one of the DownloadingOptions modes; the annotations declare totalAirports as at
     * least 1 and airportsToDownload as at least 0.
     */
    void onShowDownloadingDocumentsDialog(@DownloadingOptions.DownloadingMode int position, @NonNull OnActionClickListener onActionClickListener,
                                          @IntRange(from = 1, to = Integer.MAX_VALUE) int totalAirports, @IntRange(from = 0, to = Integer.MAX_VALUE) int airportsToDownload,
                                          @NonNull String title, @NonNull String message, @NonNull String positiveButton);

    void onNotEnoughSpaceWarning();

    void onShowAirportDocumentsUpToDateDialog();

    void updateList();

    void notifyListChanged();

    void onSelectedChanged(int selected);

    void scrollToPosition(int position);

    void showEmptyListMsg();

    void showDeleteAirportsDialog(int itemsCount, @NonNull OnActionClickListener onActionClickListener);

    void showOnDeleteNoSelectedItems();
}
