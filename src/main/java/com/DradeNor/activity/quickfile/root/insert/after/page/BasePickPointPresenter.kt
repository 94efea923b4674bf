package com.DradeNor.activity.quickfile.root.insert.after.page

import android.location.Location
import com.DradeNor.activity.quickfile.root.insert.after.root.InsertAfterPage
import unnamed.RoutePoint2 as RoutePoint

/**
 * Forwards fetch start and finish to the view. Selection and lifecycle hooks do nothing unless
 * overridden.
 */
abstract class BasePickPointPresenter<T>(val view: PickPointView<T>, val page: InsertAfterPage, val fromLocation: Location) : PickPointPresenter {

    fun onFetchDataStarted() {
        view.onFetchDataStarted()
    }

    fun onFetchDataFinished() {
        view.onFetchDataFinished()
    }

    override fun actionSelectPoint(point: RoutePoint) {
    }

    override fun onStart() {

    }

    override fun onStop() {

    }
}
