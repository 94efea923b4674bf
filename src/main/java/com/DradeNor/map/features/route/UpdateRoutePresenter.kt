/*
 * Narrow interface offering only the route update and clear commands.
 */
package com.DradeNor.map.features.route

interface UpdateRoutePresenter {
    fun actionUpdateRoute()
    fun actionClearRoute()
}
