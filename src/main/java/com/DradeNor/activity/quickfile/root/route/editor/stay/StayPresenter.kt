/*
 * Declares the three stay dialog actions on top of the start and stop hooks inherited from
 * LifeCyclePresenter.
 */
package com.DradeNor.activity.quickfile.root.route.editor.stay

import com.DradeNor.map.features.LifeCyclePresenter
import unnamed.RoutePart
import com.dradenor.routeparser.model.IRoutePoint

/**
 * Responsible for coordinating
 * stay dialogs
 */
interface StayPresenter : LifeCyclePresenter {
    fun actionEditStay(point: IRoutePoint, stay: RoutePart): Unit
    fun actionAddStay(point: IRoutePoint): Unit
    fun actionLimitStay(): Unit
}
