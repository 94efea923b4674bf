/*
 * Cycles an index through the AirBp states and hands it to the draw API; construction checks once
 * whether the AirBp table holds rows.
 */
package com.DradeNor.globe.rr.objects.features.markers

import com.DradeNor.database.Db
import com.DradeNor.database.SQL.AirBPSQL
import com.DradeNor.globe.rr.drawapi.IDrawAPI
import com.DradeNor.globe.rr.objects.features.FeatureInitListener
import com.DradeNor.globe.rr.objects.features.GlobeFeature
import com.DradeNor.globe.rr.objects.features.IGlobeFeatureAirBp
import com.DradeNor.globe.wg.drawapi.WGModel
import kotlinx.coroutines.launch

/**
 * The concrete implementation of [IGlobeFeatureAirBp]
 *
 * @see IDrawAPI.showAirBp
 */
class GlobeAirBp(drawAPI: IDrawAPI, featureInitListener: FeatureInitListener)
    : GlobeFeature(drawAPI, featureInitListener), IGlobeFeatureAirBp {
    /**
     * Declared above init so it is already set when selfCheck reads it during construction; placed
     * below init it would still be null there.
     */
    private val TAG = GlobeAirBp::class.java.simpleName
    private var state = 0

    init {
        selfCheck()
    }

    /**
     * Wraps past the last index: with three states the sequence is 0, 1, 2, then 0 again, and the
     * first call yields 1, not 0.
     */
    private fun nextState(): Int {
        state++
        if (state >= WGModel.NextWGObject.AIRBP_STATES.size) state = 0
        return state
    }

    override fun showNext(): Int = showState(nextState())

    override fun showState(state: Int): Int {
        launch { mDrawAPI.showAirBp(state) }
        return state
    }

    override fun show() {}

    override fun hide() {
        mDrawAPI.hideAirBp()
    }

    override fun update() {}

    override fun selfCheck() {
        val airBPSQL: AirBPSQL = Db.getAirBPSQL()
        super.selfCheck(!airBPSQL.isTableEmpty(), TAG)
    }
}
