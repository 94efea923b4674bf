/*
 * Lifecycle presenter that focuses the view on a route, selected by an integer code.
 */
package com.DradeNor.map.features.route.display

import com.DradeNor.map.features.LifeCyclePresenter

interface RouteFocusPresenter : LifeCyclePresenter {
	fun actionFocusOnRoute(focus: Int)
}
