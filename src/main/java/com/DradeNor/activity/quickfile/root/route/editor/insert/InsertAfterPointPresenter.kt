/*
 * Presenter contract for inserting a route part at a given index, bound to the lifecycle.
 */
package com.DradeNor.activity.quickfile.root.route.editor.insert

import com.DradeNor.map.features.LifeCyclePresenter
import unnamed.RoutePart

interface InsertAfterPointPresenter : LifeCyclePresenter {
    fun actionInsertAfter(newPart: RoutePart, position: Int)
}
