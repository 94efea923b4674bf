package com.DradeNor.activity.quickfile.root.route.editor.pick

import unnamed.RoutePart
import com.dradenor.routeparser.model.IRoutePoint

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
    fun actionEditPointFromMap(newPoint: IRoutePoint): Unit

    /**
     * Cancel [EditPointOnMapView.deactivateEditPointOnMapMode] mode
     */
    fun actionCancelEditOnMap(): Unit
}
