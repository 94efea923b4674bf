/*
 * Forwards each OwnshipPresenter command unchanged to the injected IFeatureController, one
 * controller call per method, and holds no state of its own, so any ordering or threading rules
 * come from that controller.
 */
package com.DradeNor.map.features.ownship

import android.location.Location
import com.DradeNor.database.model.aircraft.Aircraft
import com.DradeNor.globe.rr.features.IFeatureController

class OwnshipPresenterImpl (private val featureController: IFeatureController)
    : OwnshipPresenter{
    override fun actionDrawOwnship(location: Location) {
        featureController.showOwnship(location)
    }

    override fun actionClearOwnship() {
        featureController.hideOwnship()
    }

    override fun refreshOwnshipIconColor() {
        featureController.refreshOwnshipIconColor()
    }

    override fun setupAircraftType(aircraftType : Aircraft.CLASS) {
        featureController.setupAircraftType(aircraftType)
    }

}
