/*
 * Lets the presenter show an edit dialog for a route part and receive either the selected point or
 * a request to pick on the map.
 */
package com.DradeNor.activity.quickfile.root.route.editor.edit

import com.DradeNor.activity.quickfile.root.insert.listeners.OnPickPointOnMapListener
import com.DradeNor.activity.quickfile.root.insert.listeners.OnSelectPointListener
import unnamed.RoutePart

interface EditPointView {
    fun showEditPointDialog(oldPoint: RoutePart, selectPointListener: OnSelectPointListener, pickPointOnMapListener: OnPickPointOnMapListener)
}
