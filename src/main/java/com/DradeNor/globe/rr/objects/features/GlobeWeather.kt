/*
 * Weather feature that keeps the current weather state and time point and passes changes to the
 * draw API. showNext cycles the state and applies it through showState, which draws it and returns
 * it. show, hide and update do nothing here, so drawing happens only through the state, time-point
 * and animation calls.
 */
package com.DradeNor.globe.rr.objects.features

import com.DradeNor.globe.rr.drawapi.IDrawAPI
import com.DradeNor.globe.wg.drawapi.WGModel

class GlobeWeather(drawAPI: IDrawAPI, featureInitListener: FeatureInitListener) : GlobeFeature(drawAPI, featureInitListener), IGlobeFeatureWeather {


    val TAG = GlobeWeather::class.java.simpleName;
    /**
     * Starts at off, so the first showNext moves to the state after off.
     */
    var weatherState: Int = WGModel.NextWGObject.WEATHER_GROUP_OFF
    var weatherTimePoint = 5;

    // Advances to the next weather state, wrapping back to the first one after the last
    private fun nextWeatherState(): Int {
        // Assumes states are consecutive Ints from WEATHER_GROUP_OFF up to the first value of
        // WX_STATES' last pair. With that last value N, state N becomes N+1, fails the bound and
        // resets to off.
        weatherState++
        if (weatherState > WGModel.NextWGObject.WX_STATES.last().first) {
            weatherState = WGModel.NextWGObject.WEATHER_GROUP_OFF
        }
        return weatherState
    }

    override fun update() {
    }

    override fun show() {
    }

    override fun hide() {
    }

    override fun selfCheck() {
        super.selfCheck(true, TAG)
    }

    override fun showNext(): Int {
        // Cycles first, then draws and returns the new state.
        return showState(nextWeatherState())
    }

    override fun showState(state: Int): Int {
        weatherState = state
        mDrawAPI.showWeather(weatherState)
        return weatherState
    }

    override fun showTimePoint(hrs: Int) {
        weatherTimePoint = hrs
        mDrawAPI.showTimePoint(hrs)
    }

    override fun stopAutomaticTimePointsRefresh() {
        mDrawAPI.stopAutomaticTimePointsRefresh()
    }

    override fun stopWeatherAnimation() {
        // Takes the time point the draw API reports when animation stops, so a later read matches
        // where the animation halted.
        this.weatherTimePoint = mDrawAPI.stopWeatherAnimation()
    }

    override fun startWeatherAnimation() {
        mDrawAPI.startWeatherAnimation()
    }
}
