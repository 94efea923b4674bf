/*
 * Route drawing commands with lifecycle hooks, where K types adep and ades and T the route parts.
 */
package com.DradeNor.map.features.route

import com.DradeNor.map.features.LifeCyclePresenter

interface DrawRoutePresenter<K, T>: LifeCyclePresenter {
    fun actionDrawRoute(parts: List<T>, adep: K?, ades: K?)
    fun actionUpdateRoute()
    fun actionClearRoute()
}
