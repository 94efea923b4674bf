/*
 * Presenter contract: refresh and paging actions, recent-plan count, and the fragment's lifecycle
 * hooks.
 */
package com.DradeNor.activity.plans.page

interface FlightPagePresenter {

    val currentCountOfRecentPlans: Int

    fun actionRefreshFlightPlans()

    fun actionFetchFlightPlans()

    fun actionFetchMoreFlightPlans()

    fun onStart()

    fun onStop()

    fun onResume()

}
