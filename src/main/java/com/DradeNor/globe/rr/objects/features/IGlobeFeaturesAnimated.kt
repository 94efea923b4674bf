/*
 * Animation controls for a feature's weather time-point playback.
 */
package com.DradeNor.globe.rr.objects.features

interface IGlobeFeaturesAnimated {

    fun startWeatherAnimation()

    fun stopAutomaticTimePointsRefresh()

    fun stopWeatherAnimation()
}
