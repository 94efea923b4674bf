/*
 * Lifecycle and search actions the flight-plans screen forwards to its presenter.
 */
package com.DradeNor.activity.plans

interface PlansPresenter {
    fun onStart()
    fun onStop()
    fun actionSearch(text: String)
    fun actionShowSearch()
    fun actionShowSearchClear(show: Boolean)
}
