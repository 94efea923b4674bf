/*
 * Base for globe features holding a draw API and an init listener. Subclasses must override the
 * no-argument selfCheck, which otherwise throws; the two-argument form reports the outcome,
 * passing the message to onSuccess when valid and to onError otherwise, so a listener must be set
 * before it is called.
 */
package com.DradeNor.globe.rr.objects;

import com.DradeNor.globe.rr.drawapi.IDrawAPI;
import com.DradeNor.globe.rr.objects.features.FeatureInitListener;

public abstract class AbstractGlobeFeature implements IGlobeFeature {

    public IDrawAPI mDrawAPI;
    public FeatureInitListener mFeatureInitListener;

    public void selfCheck() {
        throw new UnsupportedOperationException("Implement selfCheck() method for this feature");
    }

    public void selfCheck(boolean isValid, String errorMessage) {
        if (isValid) {
            mFeatureInitListener.onSuccess(errorMessage);
        } else {
            mFeatureInitListener.onError(errorMessage);
        }
    }

    public AbstractGlobeFeature(IDrawAPI drawAPI, FeatureInitListener listener) {
        mDrawAPI = drawAPI;
        mFeatureInitListener = listener;
    }
}
