/*
 * Base-map feature that forwards show and update straight to the draw API and does nothing on
 * hide, so the draw API never hears a hide from it. Its self-check passes a fixed true to the
 * superclass. GlobeMBtileMap passes true only when its file is absent.
 */
package com.DradeNor.globe.rr.objects.features.mbtiles;

import com.DradeNor.globe.rr.drawapi.IDrawAPI;
import com.DradeNor.globe.rr.objects.features.FeatureInitListener;
import com.DradeNor.globe.rr.objects.features.GlobeFeature;
import com.DradeNor.globe.rr.objects.features.IGLobeFeatureBaseMap;

public class GlobeBaseMap extends GlobeFeature implements IGLobeFeatureBaseMap {
    public static final String TAG = "GlobeBaseMap";

    public GlobeBaseMap(IDrawAPI drawAPI, FeatureInitListener initListener) {
        super(drawAPI, initListener);
        // Runs after super so the draw API and listener are already stored when the check reports.
        selfCheck();
    }

    @Override
    public void selfCheck() {
        super.selfCheck(true, TAG);
    }

    @Override
    public void updateBaseMap() {
        mDrawAPI.updateBaseMap();
    }

    @Override
    public void show() {
        mDrawAPI.showBaseMap();
    }

    /**
     * Empty: a hide call leaves the draw API untouched.
     */
    @Override
    public void hide() {

    }
}
