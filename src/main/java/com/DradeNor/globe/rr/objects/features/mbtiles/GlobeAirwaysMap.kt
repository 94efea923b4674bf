package com.DradeNor.globe.rr.objects.features.mbtiles

import com.DradeNor.globe.rr.drawapi.IDrawAPI
import com.DradeNor.globe.rr.objects.features.FeatureInitListener
import com.DradeNor.globe.rr.objects.features.GlobeFeature
import com.DradeNor.globe.rr.objects.features.IGlobeFeatureAirways
import com.DradeNor.globe.rr.objects.features.IGlobeFeaturesNextable
import com.DradeNor.globe.wg.WGPathProvider
import com.DradeNor.globe.wg.drawapi.WGModel
import kotlinx.coroutines.launch

/**
 * An implementation of the IGlobeFeatureAirways interface that represents a MBTiles based map
 * that shows the airways.
 */
class GlobeAirwaysMap(drawAPI: IDrawAPI, featureListener: FeatureInitListener)
    : GlobeFeature(drawAPI, featureListener), IGlobeFeatureAirways, IGlobeFeaturesNextable {

    /**
     * Returns the current airways data display state.
     */
    var airwaysState: Int = 0
        private set

    init {
        // Reports at construction whether the airways MBTiles exist, tagging the result with TAG.
        selfCheck()
    }

    /**
     * Shows the next airway data display state.
     *
     * @return The current airway data display state number.
     */
    override fun showNext(): Int {
        // The state advances even when the tiles are missing. In that case the returned value is
        // 0, while airwaysState keeps the advanced number.
        return showState(nextAirportState())
    }

    /**
     * Does nothing for this feature.
     */
    override fun hide() {
    }

    /**
     * Does nothing for this feature.
     */
    override fun show() {
    }


    /**
     * Increments the current airways state, wrapping back to 0 (zero) after the last one.
     *
     * @return The new airways state.
     */
    private fun nextAirportState(): Int {
        // Only the number of AIRWAYS_STATES matters here. With three states the sequence runs 1,
        // 2, 0, 1 and so on.
        airwaysState++

        if (airwaysState >= WGModel.NextWGObject.AIRWAYS_STATES.size) {
            airwaysState = 0
        }
        return airwaysState
    }

    /**
     * Checks to see if the airways MBTiles this feature represents are available.
     */
    override fun selfCheck() {
        super.selfCheck(WGPathProvider.checkAiwaysMBTiles(), TAG)
    }

    /**
     * Shows the given airway state number.
     *
     * @param state The given state number.
     * @return The given state number or 0 (zero) if the airways MBTiles are not available.
     */
    override fun showState(state: Int): Int {

        var set = state

        if (WGPathProvider.checkAiwaysMBTiles()) {
            // Drawing runs in a coroutine, so the state is returned before the airways are shown.
            launch {
                mDrawAPI.showAirways(state)
            }
        } else {
            // The listener hears of the missing tiles on every call, not only at construction.
            mFeatureInitListener.onError(TAG)
            set = 0
        }
        return set
    }

    companion object {
        val TAG: String = GlobeAirwaysMap::class.java.simpleName
    }

}
