/*
 * Declares the lifecycle-bound presenter that swaps an existing route part, with its optional
 * parent, for a new point.
 */
package com.DradeNor.activity.quickfile.root.route.editor.edit

import com.DradeNor.map.features.LifeCyclePresenter
import unnamed.RoutePart
import com.dradenor.routeparser.model.IRoutePoint

interface EditPointPresenter : LifeCyclePresenter {
    fun actionEdit(oldPoint: RoutePart, oldPointParent: RoutePart?, newPoint: IRoutePoint, position: Int)
}
