/*
 * Waypoints feature with Int display states plus a separate update call.
 */
package com.DradeNor.globe.rr.objects.features

import com.DradeNor.globe.rr.objects.IGlobeFeature

interface IGlobeFeatureWaypoints : IGlobeFeaturesNextable, IGlobeFeature {

    fun update()
}
