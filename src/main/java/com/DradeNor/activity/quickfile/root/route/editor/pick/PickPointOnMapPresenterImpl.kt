/*
 * Remembers the insert position given on entry. When a point is picked on the map, it asks the
 * shared QuickFileModel to insert the point there and then leaves pick mode; cancel only leaves
 * the mode.
 */
package com.DradeNor.activity.quickfile.root.route.editor.pick

import com.DradeNor.activity.quickfile.QuickFileModel
import com.dradenor.routeparser.model.IRoutePoint

/**
 * Implementation of [PickPointOnMapPresenter]
 */
class PickPointOnMapPresenterImpl(private val view: PickPointOnMapView) : PickPointOnMapPresenter {
    /**
     * Starts at 0 and is never reset, so an insert without a prior entry uses 0 or the last
     * position.
     */
    private var positionAfter: Int = 0

    //PickPointOnMapView COMMAND by end user =======================================================
    override fun actionEnterPickPointOnMapMode(positionAfter: Int) {
        this.positionAfter = positionAfter
        view.activatePickPointOnMapMode()
    }

    override fun actionInsertPointFromMap(newPoint: IRoutePoint) {
        QuickFileModel.getInstance().insertPoint(positionAfter, newPoint)
        view.deactivatePickPointOnMapMode()
    }

    override fun actionCancelPickOnMap() {
        view.deactivatePickPointOnMapMode()
    }
}
