/*
 * Immutable SKU and state pair implementing Feature; the holder uses it to post a not-available
 * event for a removed SKU.
 */
package com.DradeNor.features.manager.core;

public class FeatureInfo implements Feature {
    public final String mSku;
    public final int mState;

    public FeatureInfo(String skuId, int state) {
        this.mSku = skuId;
        this.mState = state;
    }

    @Override
    public String getSku() {
        return mSku;
    }

    @Override
    public int getState() {
        return mState;
    }
}
