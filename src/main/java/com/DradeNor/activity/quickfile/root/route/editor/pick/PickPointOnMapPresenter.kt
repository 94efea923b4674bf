package com.DradeNor.activity.quickfile.root.route.editor.pick

import com.dradenor.routeparser.model.IRoutePoint

/**
 * Presenter responsible for coordinating [MapView] on Insert stage
 * and editing logic called [QuickFileModel]
 */
interface PickPointOnMapPresenter {
    /**
     * Enter [PickPointOnMapView.activatePickPointOnMapMode] mode
     */
    fun actionEnterPickPointOnMapMode(positionAfter: Int): Unit

    /**
     * Leave [PickPointOnMapView.deactivatePickPointOnMapMode] mode
     */
    fun actionInsertPointFromMap(newPoint: IRoutePoint): Unit

    /**
     * Cancel [PickPointOnMapView.deactivatePickPointOnMapMode] mode
     */
    fun actionCancelPickOnMap(): Unit
}
