package com.DradeNor.activity.quickfile.root.insert.after.page

import android.location.Location
import com.DradeNor.activity.quickfile.root.insert.after.root.InsertAfterPage
import com.dradenor.routeparser.model.IRoutePoint

/**
 * Forwards fetch start and finish to the view. Selection and lifecycle hooks do nothing unless
 * overridden.
 */
abstract class BasePickPointPresenter<T>(val view: PickPointView<T>, val page: InsertAfterPage, val fromLocation: Location) : PickPointPresenter {

    /** Guards the latest search number and, in the subclasses, the id of the last search job. */
    @JvmField
    protected val mSearchLock = Any()

    private var mSearchRequest = 0

    /** Numbers a new search; call it holding mSearchLock. */
    protected fun nextSearchRequest(): Int = ++mSearchRequest

    /** Starts the search's jobs only if no newer search was asked for since it was numbered. */
    protected fun startIfLatest(request: Int, textToSearch: String, location: Location) {
        synchronized(mSearchLock) {
            if (request == mSearchRequest) {
                startSearchJobs(textToSearch, location)
            }
        }
    }

    protected abstract fun startSearchJobs(textToSearch: String, location: Location)

    fun onFetchDataStarted() {
        view.onFetchDataStarted()
    }

    fun onFetchDataFinished() {
        view.onFetchDataFinished()
    }

    override fun actionSelectPoint(point: IRoutePoint) {
    }

    override fun onStart() {

    }

    override fun onStop() {

    }
}
