/*
 * Shows the insert dialog relative to an optional preceding point, then reports either a selected
 * point or a request to pick on the map.
 */
package com.DradeNor.activity.quickfile.root.route.editor.insert

import com.DradeNor.activity.quickfile.root.insert.listeners.OnPickPointOnMapListener
import com.DradeNor.activity.quickfile.root.insert.listeners.OnSelectPointListener
import com.dradenor.routeparser.model.IRoutePoint

interface InsertAfterPointView {
    fun showInsertAfterDialog(afterPoint: IRoutePoint?, selectPointListener: OnSelectPointListener, pickPointOnMapListener: OnPickPointOnMapListener)
}
