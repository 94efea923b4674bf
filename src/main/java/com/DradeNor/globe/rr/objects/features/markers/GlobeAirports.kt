/*
 * Uses the same cycling pattern as the AirBp feature, for airports: showNext advances a private
 * index modulo the airport state count and showState draws it. hide clears the layer but leaves
 * the index where it was.
 */
package com.DradeNor.globe.rr.objects.features.markers

import com.DradeNor.database.Db
import com.DradeNor.globe.rr.drawapi.IDrawAPI
import com.DradeNor.globe.rr.objects.features.FeatureInitListener
import com.DradeNor.globe.rr.objects.features.GlobeFeature
import com.DradeNor.globe.rr.objects.features.IGlobeFeatureAirports
import com.DradeNor.globe.wg.drawapi.WGModel
import kotlinx.coroutines.launch

/**
 * The concrete implementation of [IGlobeFeatureAirports]
 *
 * @see IDrawAPI.showAirports
 */
class GlobeAirports(drawAPI: IDrawAPI, featureInitListener: FeatureInitListener)
    : GlobeFeature(drawAPI, featureInitListener), IGlobeFeatureAirports {
    private val TAG = GlobeAirports::class.java.simpleName
    private var airportState = 0

    init {
        selfCheck()
    }

    private fun nextAirportState(): Int {
        airportState++
        if (airportState >= WGModel.NextWGObject.AIRPORT_STATES.size) airportState = 0
        return airportState
    }

    override fun show() {}

    override fun hide() {
        mDrawAPI.hideAirports()
    }

    override fun update() {}

    override fun showNext(): Int {
        return showState(nextAirportState())
    }

    override fun showState(state: Int): Int {
        // Drawing runs in a launched coroutine, so the index is returned before the draw API has
        // finished.
        launch { mDrawAPI.showAirports(state) }
        return state
    }

    /**
     * Reports availability as true only when the airports table is not empty.
     */
    override fun selfCheck() {
        super.selfCheck(!Db.getAirports().checkIsAirportsTableEmpty(), TAG)
    }
}
