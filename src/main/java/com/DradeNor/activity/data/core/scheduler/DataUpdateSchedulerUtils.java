/*
 * Keeps the automatic-update settings in a Preferences store under fixed string keys, with
 * defaults when a key is absent: a twelve-hour period, updates enabled, and the last run not
 * successful. The first-run period and the on-boot flag are constants rather than stored values,
 * so their setters do not exist and their reads never touch preferences.
 */
package com.DradeNor.activity.data.core.scheduler;

import android.app.AlarmManager;

import androidx.annotation.NonNull;

import com.DradeNor.library.preferences.Preferences;

/**
 * Stores automatic data update scheduler settings in preferences.
 */
public class DataUpdateSchedulerUtils implements DataUpdateScheduler {


    public static final String TAG = DataUpdateSchedulerUtils.class.getSimpleName();

    public final Preferences mPreference;

    public DataUpdateSchedulerUtils(@NonNull Preferences preferences) {
        mPreference = preferences;
    }

    @Override
    public long getScheduledDataUpdatePeriod() {
        return mPreference.getLong("KEY_LONG_AUTOMATIC_DATA_UPDATE_PERIOD",
                AlarmManager.INTERVAL_HALF_DAY);
    }

    @Override
    public long getOnFreshInstallDataUpdatePeriod() {
        // 60000 ms equals the minimum accepted by DataUpdateSchedulerManager.isTimeIsValid, so it
        // passes validation unchanged.
        return 60000L;
    }

    @Override
    public boolean isOnBootEnabled() {
        // always on
        return true;
    }

    @Override
    public boolean isLastScheduledDataUpdateWasSuccessful() {
        return mPreference.getBoolean(
                "KEY_BOOLEAN_IS_LAST_DATA_UPDATE_WAS_SUCCESSFUL", false);
    }

    @Override
    public boolean isScheduledDataUpdateEnabled() {
        return mPreference.getBoolean("KEY_BOOLEAN_IS_AUTOMATIC_DATA_UPDATE_ENABLED",
                true);
    }

    @Override
    public void setLastScheduledDataUpdateWasSuccessful(
            boolean isLastScheduledDataUpdateWasSuccessful) {
        mPreference.putBoolean("KEY_BOOLEAN_IS_LAST_DATA_UPDATE_WAS_SUCCESSFUL",
                isLastScheduledDataUpdateWasSuccessful);
    }

    @Override
    public void setScheduledDataUpdateEnabled(boolean isScheduledDataUpdateEnabled) {
        mPreference.putBoolean("KEY_BOOLEAN_IS_AUTOMATIC_DATA_UPDATE_ENABLED",
                isScheduledDataUpdateEnabled);
    }

    @Override
    public void setScheduledDataUpdatePeriod(long automaticDataUpdatePeriod) {
        // Stores the value without checking it; DataUpdateSchedulerManager.getValidatedTime calls
        // this to save the twelve-hour default.
        mPreference.putLong("KEY_LONG_AUTOMATIC_DATA_UPDATE_PERIOD",
                automaticDataUpdatePeriod);
    }
}
