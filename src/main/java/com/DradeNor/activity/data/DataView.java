package com.DradeNor.activity.data;

import androidx.annotation.Nullable;

import com.DradeNor.activity.data.model.DataModelState;
import com.DradeNor.database.model.DataModel;
import com.DradeNor.downloadmanager.state.StateHolder;

import java.util.List;

/**
 * Screen contract driven by DataPresenterImpl.
 */
public interface DataView {

    /**
     * Screen states passed to setState.
     */
    int STATE_UPDATE_RUNNING = 100;
    int STATE_DATA_OK = 200;
    int STATE_DATA_OUTDATED = 300;

    /**
     * user wants to re download all data
     */
    void onActionReDownloadAllData(OnActionCallback actionClick);

    /**
     * user wants to re download data item
     */
    void onActionReDownloadDataItem(DataModel dataItem, OnActionCallback actionClick);

    /**
     * user wants to download data item
     */
    void onActionDownloadDataItem(DataModel dataItem, OnActionCallback actionClick);

    /**
     * download of a data item has finished
     */
    void onDownloadDataItemFinished(StateHolder dataItemState);

    /**
     * download of a data item has failed
     */
    void onDownloadDataItemError(StateHolder dataItemState);

    /**
     * download of a data item has started
     */
    void onDownloadDataItemStarted(StateHolder dataItemState);

    /**
     * download of a data item has stopped
     */
    void onDownloadDataItemStopped(StateHolder dataItemState);

    /**
     * download of a data item has been canceled
     */
    void onDownloadDataItemCanceled(StateHolder dataItemState);

    /**
     * download progress of a data item
     */
    void onDownloadDataItemProgress(StateHolder dataItemState);

    /**
     * download of a data item has been paused
     */
    void onDownloadDataItemPaused(StateHolder taskState);

    /**
     * Sets the screen state: STATE_UPDATE_RUNNING, STATE_DATA_OK or STATE_DATA_OUTDATED
     */
    void setState(int state);

    /**
     * There is no Internet connection to start data update
     */
    void onStartDataUpdateNoInternetConnection();

    /**
     * to show progress ui (get data)
     */
    void onFetchDataStarted(boolean isDataInstalled);

    /**
     * fetch data request has failed
     */
    void onFetchDataError(String errorMessage);

    /**
     * fetch data has finished
     */
    void onFetchDataFinished(@Nullable List<DataModelState> data);

    /**
     * fetch data request has stopped
     */
    void onFetchDataStopped();

    /**
     * There is no Internet connection in fetch data request
     */
    void onFetchDataNoInternetConnection();

    /**
     * Display information about local AIRAC
     */
    void setAiracInfoDevice(String date, String version);

    /**
     * Display information about server AIRAC
     */
    void setAiracInfoServer(String date, String version);

    /**
     * Get list of data
     */
    @Nullable
    List<DataModelState> getDataList();

    /**
     * Called when the whole-data update fails with the info text "not enough free space".
     */
    void onNotEnoughFreeSpace();

}
