/*
 * Holds one process-wide IGlobeController, built by init from the Maply base and globe
 * controllers. The holder class creates INSTANCE on the first getInstance call. getGlobeController
 * returns null until init has run. Each init call replaces the stored controller with a new
 * WGGlobeController set to keep north up.
 */
package com.DradeNor.globe.wg;

import com.DradeNor.globe.wg.layers.IGlobeController;
import com.mousebird.maply.GlobeController;
import com.mousebird.maply.MaplyBaseController;

public class WGControllerSingleton {
    public IGlobeController mGlobeController;

    public static class Singleton {
        public static final WGControllerSingleton INSTANCE = new WGControllerSingleton();
    }

    public static WGControllerSingleton getInstance() {
        return Singleton.INSTANCE;
    }

    private WGControllerSingleton() {}

    private IGlobeController makeGlobeController(MaplyBaseController baseController, GlobeController globeController) {
        IGlobeController globeControllerInc = new WGGlobeController(baseController, globeController);
        globeController.getContentView();
        globeControllerInc.setKeepNorthUp(true);

        // Stored before returning, so later getGlobeController calls see this controller rather
        // than an older one.
        mGlobeController = globeControllerInc;
        return globeControllerInc;
    }

    public IGlobeController getGlobeController() {
        return mGlobeController;
    }

    public IGlobeController init(MaplyBaseController baseController, GlobeController globeController) {
        return makeGlobeController(baseController, globeController);
    }
}
