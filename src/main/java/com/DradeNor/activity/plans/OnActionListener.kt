/*
 * Actions that flight-plan pages ask of their host: fetching plans per type, reporting list
 * counts, showing messages, switching tabs and reading search state.
 */
package com.DradeNor.activity.plans

import androidx.annotation.StringRes

import apinew.jobs.plans.AbstractPlansJob

interface OnActionListener {
    val isSearchMode : Boolean
    val searchString: String

    fun fetchFlightPlans(count: Int, type: AbstractPlansJob.Type)
    fun onChangeListCount(type: Int, flightPlansCount: Int)
    fun onShowMessage(@StringRes resId: Int)
    fun onShowTab(type: AbstractPlansJob.Type)
    fun openBP(pk: Int)
    fun selectTab(page: Int)
}
