/*
 * Implements FeatureManager by keeping feature sources by integer id and sharing one
 * FeatureListHolder among them. Each added source gets the holder as its listener,
 * refreshFeatureList asks every stored source to refresh, and availability queries read the holder
 * directly.
 */
package com.DradeNor.features.manager;

import androidx.annotation.NonNull;

import com.DradeNor.features.manager.sources.FeatureSource;

import java.util.concurrent.ConcurrentHashMap;

import utils.LogUtils;

public class FeatureManagerImpl implements FeatureManager {

    // =============================================================================
    // Constants
    // =============================================================================
    public static final String TAG = FeatureManager.class.getSimpleName();

    // =============================================================================
    // Fields
    // =============================================================================
    public final FeatureListHolder mFeatureList;
    public final ConcurrentHashMap<Integer, FeatureSource> mSources = new ConcurrentHashMap<>(); // supported features sources by source id


    // =============================================================================
    // Constructor
    // =============================================================================
    public FeatureManagerImpl(final FeatureListHolder featureList) {
        this.mFeatureList = featureList;
    }

    // =============================================================================
    // API
    // =============================================================================
    @Override
    public void addSource(int sourceId, @NonNull final FeatureSource source) {
        // Null is checked despite the annotation because the annotation is not enforced at
        // runtime; a null source is logged and not stored.
        if (source == null) {
            LogUtils.LOGD(TAG, "Can't add feature source. FeatureSource is null!");

            return;
        }
        source.setFeatureListener(mFeatureList);
        // A source added with an existing id replaces the previous one in the map.
        mSources.put(sourceId, source);
    }

    @Override
    public void removeSource(int sourceId){
        // Only the source is dropped; features it already put into the holder stay there.
        mSources.remove(sourceId);
    }

    @Override
    public boolean isFeatureAvailable(@NonNull final String sku) {
        return mFeatureList.isFeatureAvailable(sku);
    }

    @Override
    public void refreshFeatureList() {
        if (mSources.size() > 0) {
            for (FeatureSource source : mSources.values()) {
                source.refreshFeatureList();
            }
        }
    }
}
