/*
 * Presenter contract for activating a list of charts, refreshing the active charts, and start and
 * stop hooks that take a context.
 */
package com.DradeNor.map.features.charts

import android.content.Context

import com.DradeNor.database.model.Chart

import java.util.ArrayList

interface ChartsPresenter {
    fun activateCharts(charts: ArrayList<Chart>)
    fun onStart(context: Context)
    fun onStop(context: Context)
    fun refreshActiveCharts()
}
