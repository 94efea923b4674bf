/*
 * View side of the flight-plans screen, adding search and tab controls.
 */
package com.DradeNor.activity.plans

interface PlansSearchView : OnActionListener {
    fun showSearchBar()
    fun showSearchClearBtn(show: Boolean)
    fun showHideTemplatesTab(showTab: Boolean)
}
