package com.DradeNor.activity.data.core;

import android.content.Context;

import androidx.annotation.NonNull;

import apinew.JobManagerRR;

import com.DradeNor.activity.data.core.scheduler.DataUpdateScheduler;

/**
 * Class responsible to manage the process of update data
 */
public interface DataUpdateManager extends DataUpdateScheduler {

    /**
     * Initialize the DataUpdateManager with ApplicationContext.
     */
    DataUpdateManager init(@NonNull Context context);

    /**
     * Check if the process of data update is running
     */
    boolean isDataUpdateRunning();

    /**
     * Check if the process what fetch data update info is running
     */
    void isFetchDataUpdateListRunning(JobManagerRR.JobStatusListener listener);

    /**
     * Starts the process of data update with manual call
     */
    void fetchDataUpdateListManual(boolean isUserInitiated);

    /**
     * Starts the process of data update with scheduler
     */
    void fetchDataUpdateListScheduled();

    /**
     * Stop the current process of fetching data update info
     */
    void cancelFetchDataUpdateList();
}
