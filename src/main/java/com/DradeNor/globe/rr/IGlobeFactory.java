/*
 * Contract for a globe factory: it hands out its feature controller and accepts a gesture
 * delegate.
 */
package com.DradeNor.globe.rr;

import com.DradeNor.globe.rr.features.IFeatureController;
import com.DradeNor.globe.rr.objects.IGlobeGestures;

public interface IGlobeFactory {
    IFeatureController getFeatureControllerInstance();

    void setGesturesDelegate(IGlobeGestures globeGestures);
}
