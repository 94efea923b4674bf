/*
 * Cycles a waypoint display index like the other marker features, but checks the waypoints table
 * again on every showState. The draw is launched only when rows exist; otherwise the init
 * listener's onError receives the class tag.
 */
package com.DradeNor.globe.rr.objects.features.markers

import com.DradeNor.database.Db
import com.DradeNor.globe.rr.drawapi.IDrawAPI
import com.DradeNor.globe.rr.objects.features.FeatureInitListener
import com.DradeNor.globe.rr.objects.features.GlobeFeature
import com.DradeNor.globe.rr.objects.features.IGlobeFeatureWaypoints
import com.DradeNor.globe.wg.drawapi.WGModel
import kotlinx.coroutines.launch

/**
 * The concrete implementation of [IGlobeFeatureWaypoints]
 *
 * @see IDrawAPI.showWaypoints
 */
class GlobeWaypoints(drawAPI: IDrawAPI, featureInitListener: FeatureInitListener)
    : GlobeFeature(drawAPI, featureInitListener), IGlobeFeatureWaypoints {
    private var waypointsState = 0

    companion object {
        /**
         * Kept in the companion so it is ready before init calls selfCheck.
         */
        val TAG: String = GlobeWaypoints::class.java.simpleName
    }

    init {
        selfCheck()
    }

    /**
     * Wraps to 0 after the last index of the state list.
     */
    private fun nextWaypointsState(): Int {
        waypointsState++
        if (waypointsState >= WGModel.NextWGObject.WAYPOINTS_STATES.size) waypointsState = 0
        return waypointsState
    }

    override fun show() {}

    override fun hide() {
        mDrawAPI.hideWaypoints()
    }

    override fun update() {}

    override fun showNext(): Int {
        return showState(nextWaypointsState())
    }

    override fun showState(state: Int): Int {
        // On an empty table this returns 0 without drawing, while waypointsState keeps its
        // advanced value, so the next showNext continues from there.
        return if (!Db.getWaypoints().checkIsWaypointsTableEmpty()) {
            launch { mDrawAPI.showWaypoints(state) }
            state
        } else {
            mFeatureInitListener.onError(TAG)
            0
        }
    }

    override fun selfCheck() {
        super.selfCheck(!Db.getWaypoints().checkIsWaypointsTableEmpty(), TAG)
    }
}
