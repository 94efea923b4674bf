/*
 * Static entry points for the data-update feature, each forwarding to the singleton manager
 * returned by DataUpdateManagerImpl.getInstance. Every call goes through that getInstance, so the
 * manager is set up on the first call whichever method comes first. init() should still run early
 * because it also sets up the connectivity receiver. startScheduledDataUpdate is the only method
 * here that adds logic: it checks the prerequisites before delegating.
 */
package com.DradeNor.activity.data.core;

import android.content.Context;

import androidx.annotation.NonNull;

import utils.ConnectionChangeReceiver;

public class DataUpdate {

    public static boolean isLastScheduledDataUpdateWasSuccessful(@NonNull Context context) {
        return DataUpdateManagerImpl
                .getInstance(context)
                .isLastScheduledDataUpdateWasSuccessful();
    }

    public static void cancelFetchDataUpdateList(@NonNull Context context) {
        DataUpdateManagerImpl.getInstance(context).cancelFetchDataUpdateList();
    }

    /**
     * isManual is passed on as isUserInitiated; with false, a fetch still starts when the last
     * scheduled update failed or scheduling is disabled.
     */
    public static void fetchDataUpdate(@NonNull Context context, boolean isManual) {
        DataUpdateManagerImpl.getInstance(context).fetchDataUpdateListManual(isManual);
    }

    // call this method to start data update
    public static void startScheduledDataUpdate(@NonNull Context context) {
        // When a prerequisite fails, the run is stored as unsuccessful, so a later
        // fetchDataUpdate(context, false) is no longer blocked by an earlier successful run.
        boolean canExecute = DataUpdatePrerequisites.canExecuteScheduledDataUpdate();
        if (canExecute) {
            DataUpdateManagerImpl.getInstance(context).fetchDataUpdateListScheduled();
        } else {
            setLastScheduledDataUpdateWasSuccessful(context, false);
        }
    }

    public static void init(@NonNull Context context) {
        // Called only for its side effect: the first call stores the application context,
        // registers the manager on EventBus and initialises the scheduler manager.
        DataUpdateManagerImpl.getInstance(context);
        ConnectionChangeReceiver.setupConnectivityReceiver(context);
    }

    public static void setLastScheduledDataUpdateWasSuccessful(@NonNull Context context,
                                                               boolean isSuccess) {
        DataUpdateManagerImpl.getInstance(context)
                .setLastScheduledDataUpdateWasSuccessful(isSuccess);
    }

    public static void setScheduledDataUpdateEnabled(@NonNull Context context,
                                                     boolean isScheduledDataUpdateEnabled) {
        DataUpdateManagerImpl.getInstance(context)
                .setScheduledDataUpdateEnabled(isScheduledDataUpdateEnabled);
    }

    public static boolean isScheduledDataUpdateEnabled(@NonNull Context context) {
        return DataUpdateManagerImpl
                .getInstance(context)
                .isScheduledDataUpdateEnabled();
    }

    public static void setScheduledDataUpdatePeriod(@NonNull Context context, long millis) {
        DataUpdateManagerImpl.getInstance(context).setScheduledDataUpdatePeriod(millis);
    }

    public static long getScheduledDataUpdatePeriod(@NonNull Context context) {
        return DataUpdateManagerImpl
                .getInstance(context)
                .getScheduledDataUpdatePeriod();
    }
}
