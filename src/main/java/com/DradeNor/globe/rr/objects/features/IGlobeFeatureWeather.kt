/*
 * Weather feature combining Int states and animation control with an hour-based time point.
 */
package com.DradeNor.globe.rr.objects.features

import com.DradeNor.globe.rr.objects.IGlobeFeature

interface  IGlobeFeatureWeather: IGlobeFeaturesAnimated, IGlobeFeaturesNextable, IGlobeFeature {
    fun update()
    fun showTimePoint(hrs: Int)
}
