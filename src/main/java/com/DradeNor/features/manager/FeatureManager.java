package com.DradeNor.features.manager;

import androidx.annotation.NonNull;

import com.DradeNor.features.manager.sources.FeatureSource;

/**
 * Feature sources are registered under integer ids. Availability is answered from the features
 * those sources report.
 */
public interface FeatureManager {
    /**
     * Add instance of FeatureSource.
     * @param sourceId case of source
     * @param source instance of FeatureSource
     */
    void addSource(int sourceId, @NonNull final FeatureSource source);

    /**
     * Check for given feature availability.
     * @param sku feature sku id
     * @return true if feature is available
     */
    boolean isFeatureAvailable(@NonNull final String sku);

    /**
     * Asks every added source to refresh its feature list.
     */
    void refreshFeatureList();

    /**
     * Remove FeatureSource from feature list.
     * @param sourceId case of source we want to remove
     */
    void removeSource(int sourceId);
}
