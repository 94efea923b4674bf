package com.DradeNor.activity.quickfile.root.insert.after.page

import android.location.Location
import com.DradeNor.map.features.LifeCyclePresenter
import unnamed.RoutePoint2 as RoutePoint

/**
 * Contract for pick-point pages. onStart and onStop come from LifeCyclePresenter.
 */
interface PickPointPresenter : LifeCyclePresenter {

    fun actionSearch(search: String, fromLocation: Location)
    fun actionSelectPoint(point: RoutePoint)
}
