package com.DradeNor.activity.quickfile.root.route.editor.stay

import com.DradeNor.map.features.LifeCyclePresenter
import unnamed.RoutePart
import unnamed.RoutePoint2

/**
 * Responsible for coordinating
 * stay dialogs
 */
interface StayPresenter : LifeCyclePresenter {
    fun actionEditStay(point: RoutePoint2, stay: RoutePart): Unit
    fun actionAddStay(point: RoutePoint2): Unit
    /**
     * Shown instead of the add dialog once the stay limit is reached.
     */
    fun actionLimitStay(): Unit
}
