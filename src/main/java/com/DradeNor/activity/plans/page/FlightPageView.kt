/*
 * Callbacks the presenter uses to drive one plans page: queries for search state and the displayed
 * count, plus commands for progress, empty and error states, highlighting, loaded data and tab
 * switching.
 */
package com.DradeNor.activity.plans.page

import apinew.jobs.plans.AbstractPlansJob
import com.DradeNor.activity.plans.model.PlanDataWithHeader

/**
 * Flight page view.
 */
interface FlightPageView
{
    fun getFlightCount(): Int
    fun getSearchString(): String
    fun isSearchMode(): Boolean
    fun onHideLoadingProgress()
    fun onHideNoFlights()
    fun onHighLightSearchResult(search: String)
    fun onClearHighLightSearchResult()
    fun onLoadingPlansError(message: String)
    fun onNoIntentConnection()
    fun onPlansLoaded(items: List<PlanDataWithHeader>, count: Int)
    fun onShowLoadingProgress()
    fun onShowNoFlights()
    fun onShowTab(type: AbstractPlansJob.Type)
}
