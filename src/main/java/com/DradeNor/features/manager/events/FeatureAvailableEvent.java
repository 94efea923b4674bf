/*
 * Bus message carrying an SKU and its feature; subscribers match on the SKU and read the state
 * from the feature.
 */
package com.DradeNor.features.manager.events;

import com.DradeNor.features.manager.core.Feature;

public class FeatureAvailableEvent {
    public final String mSku;
    public final Feature mFeature;

    public FeatureAvailableEvent(String sku, Feature feature) {
        this.mSku = sku;
        this.mFeature = feature;
    }

    public Feature getFeature() {
        return mFeature;
    }

    public String getSku() {
        return mSku;
    }
}
