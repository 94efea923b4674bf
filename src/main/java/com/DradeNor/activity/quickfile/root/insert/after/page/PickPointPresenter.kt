/*
 * Presenter contract for a pick-point page: it runs a text search from a location and accepts the
 * chosen point.
 */
package com.DradeNor.activity.quickfile.root.insert.after.page

import android.location.Location
import com.DradeNor.map.features.LifeCyclePresenter
import com.dradenor.routeparser.model.IRoutePoint

interface PickPointPresenter : LifeCyclePresenter {

    fun actionSearch(search: String, fromLocation: Location)
    fun actionSelectPoint(point: IRoutePoint)
}
