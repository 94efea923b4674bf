/*
 * Declares the settings for automatic data updates: the period in milliseconds for the first run
 * and for repeating runs, the on-boot and enabled flags, and the last run's success flag, with
 * setters for the stored values.
 */
package com.DradeNor.activity.data.core.scheduler;

public interface DataUpdateScheduler {

    long getOnFreshInstallDataUpdatePeriod();

    long getScheduledDataUpdatePeriod();

    boolean isOnBootEnabled();

    boolean isLastScheduledDataUpdateWasSuccessful();

    boolean isScheduledDataUpdateEnabled();

    void setLastScheduledDataUpdateWasSuccessful(boolean isLastScheduledDataUpdateWasSuccessful);

    void setScheduledDataUpdateEnabled(boolean isScheduledDataUpdateEnabled);

    void setScheduledDataUpdatePeriod(long automaticDataUpdatePeriod);
}
