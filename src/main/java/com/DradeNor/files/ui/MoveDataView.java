/*
 * Callbacks through which the presenter updates the screen: the storage list, the selection, move
 * progress and outcome, and hints when a move cannot start.
 */
package com.DradeNor.files.ui;

import java.util.List;

import utils.StorageItem;

public interface MoveDataView {
    void clearSelection();

    void onItemSelected(StorageItem storageItem);

    void onLoadingStarted();

    void onMoveDataError(String error);

    void onMoveDataFinished();

    /**
     * Receives the percentage read from the manager's update bundle.
     */
    void onMoveDataProgress(int progress);

    void onMoveDataRejected(String errorMessage);

    void onMoveDataStarted();

    void onMoveDataStopped();

    void onStart();

    void onStop();

    void onStorageListLoaded(List<StorageItem> list);

    void setRequiredSize(long mb);

    void showChartDownloadIsRunning();

    void showDataUpdateIsRunning();

    void showHintNotEnoughAvailableStorage();

    void showHintSelectStorage();
}
