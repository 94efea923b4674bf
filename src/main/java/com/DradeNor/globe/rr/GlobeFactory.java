/*
 * Builds globe services around one draw API: the feature controller is created from it once in the
 * constructor and the same instance is returned on every call, while gesture delegates go straight
 * to the draw API's gesture setup.
 */
package com.DradeNor.globe.rr;

import com.DradeNor.globe.rr.drawapi.IDrawAPI;
import com.DradeNor.globe.rr.features.FeatureController;
import com.DradeNor.globe.rr.features.IFeatureController;
import com.DradeNor.globe.rr.objects.IGlobeGestures;

public class GlobeFactory implements IGlobeFactory {

    public final IDrawAPI mDrawAPI;
    public final IFeatureController mFeatureController;

    public GlobeFactory(IDrawAPI drawAPI) {
        this.mFeatureController = new FeatureController(drawAPI);
        this.mDrawAPI = drawAPI;
    }

    @Override
    public IFeatureController getFeatureControllerInstance() {
        return mFeatureController;
    }

    @Override
    public void setGesturesDelegate(IGlobeGestures delegate) {
        mDrawAPI.initGestures(delegate);
    }
}
