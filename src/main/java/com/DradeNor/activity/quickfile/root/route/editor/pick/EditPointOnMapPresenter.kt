package com.DradeNor.activity.quickfile.root.route.editor.pick

import unnamed.RoutePart
import unnamed.RoutePoint2

/**
 *  Edit point presenter
 */
interface EditPointOnMapPresenter {
    /**
     * Enter [EditPointOnMapView.activateEditPointOnMapMode] mode
     */
    fun actionEnterEditPointOnMapMode(oldPoint: RoutePart, oldPointParent: RoutePart?, pointPosition: Int): Unit

    /**
     * Leave [EditPointOnMapView.deactivateEditPointOnMapMode] mode
     */
    fun actionEditPointFromMap(newPoint: RoutePoint2): Unit

    /**
     * Cancel [EditPointOnMapView.deactivateEditPointOnMapMode] mode
     */
    fun actionCancelEditOnMap(): Unit
}
