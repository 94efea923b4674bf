/*
 * Keeps the current features keyed by SKU in a concurrent map and announces changes on the event
 * bus. Adding features re-posts an availability event for every stored feature, and removing one
 * posts a not-available event; presenters filter these by SKU.
 */
package com.DradeNor.features.manager;

import com.DradeNor.features.manager.core.Feature;
import com.DradeNor.features.manager.core.FeatureInfo;
import com.DradeNor.features.manager.events.FeatureAvailableEvent;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class FeatureListHolder {
    public final ConcurrentHashMap<String, Feature> mFeatures = new ConcurrentHashMap<>();

    public boolean isFeatureAvailable(String sku) {
        // An SKU that was never added reports false, the same as one present with another state.
        return mFeatures.containsKey(sku) && mFeatures.get(sku).getState() == Feature.STATE_AVAILABLE;
    }

    public Feature getFeature(String skuId) {
        return mFeatures.get(skuId);
    }

    public Map<String, Feature> getFeatures() {
        return mFeatures;
    }

    public void addFeatures(Map<String, Feature> features) {
        // Merging replaces any feature with the same SKU; then every stored feature is re-posted,
        // not only the new ones, e.g. holding A and adding B posts events for A and B.
        mFeatures.putAll(features);
        if (mFeatures.size() > 0) {
            // TODO: can optimize
            onFeatureListChanged(mFeatures);
        }
    }

    public void remove(String skuId) {
        mFeatures.remove(skuId);
        // Posted even if the SKU was not stored, so listeners always hear it as not available.
        EventBus.getDefault().post(new FeatureAvailableEvent(skuId, new FeatureInfo(skuId, Feature.STATE_NOT_AVAILABLE)));
    }

    // =============================================================================
    // Internal
    // =============================================================================
    private void onFeatureListChanged(ConcurrentHashMap<String, Feature> features) {
        // keySet() through AbstractMap returns a plain Set
        Set<String> skuSet = ((AbstractMap<String, Feature>) features).keySet();

        for (String sku : skuSet) {
            EventBus.getDefault().post(new FeatureAvailableEvent(sku, features.get(sku)));
        }
    }
}
