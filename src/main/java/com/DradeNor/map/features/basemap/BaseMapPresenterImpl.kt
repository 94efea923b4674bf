/*
 * Implements BaseMapPresenter by forwarding each action straight to the injected
 * IFeatureController, adding no state or checks of its own.
 */
package com.DradeNor.map.features.basemap

import com.DradeNor.globe.rr.features.IFeatureController

class BaseMapPresenterImpl(val featureController: IFeatureController) : BaseMapPresenter {
    override fun actionShowBaseMap() {
        featureController.showBaseMap()
    }

    override fun actionUpdateBaseMap() {
        featureController.updateBaseMap()
    }
}
