/*
 * Picks a globe factory by engine id; the only id, WHIRLY_GLOBE, yields a GlobeFactory wrapping a
 * new WGDrawAPI bound to the given globe controller. getFactory builds a fresh factory on each
 * call and does not read the static map that addFactoryToCache fills.
 */
package com.DradeNor.globe.rr;

import com.DradeNor.globe.rr.drawapi.IDrawAPI;
import com.DradeNor.globe.wg.drawapi.WGDrawAPI;
import com.DradeNor.globe.wg.layers.IGlobeController;

import java.util.HashMap;
import java.util.Map;

public class GlobeFactoryManager {

    public enum FACTORIES {
        WHIRLY_GLOBE
    }

    public final static Map<FACTORIES, IGlobeFactory> mFactories = new HashMap<>();

    public static void addFactoryToCache(FACTORIES id, IGlobeFactory factory) {
        mFactories.put(id, factory);
    }

    public static IGlobeFactory getFactory(FACTORIES id, IGlobeController globeController) {
        switch (id) {
            case WHIRLY_GLOBE:
                return initWGDrawApi(globeController);
        }
        throw new IllegalArgumentException("Set a factory for Map Engine.");
    }

    public static IGlobeFactory initWGDrawApi(IGlobeController globeController) {
        IDrawAPI drawAPI = new WGDrawAPI(globeController);
        return new GlobeFactory(drawAPI);
    }
}
