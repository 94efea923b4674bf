/*
 * Stores the route part, its optional parent and its position when edit mode starts. It then
 * passes them, with the point picked on the map, to the shared QuickFileModel's editPart. The
 * stored fields are not reset after an edit or cancel, so they keep their last values until the
 * next entry.
 */
package com.DradeNor.activity.quickfile.root.route.editor.pick

import com.DradeNor.activity.quickfile.QuickFileModel
import unnamed.RoutePart
import com.dradenor.routeparser.model.IRoutePoint

/**
 * Implementation of [EditPointOnMapPresenter]
 */
class EditPointOnMapPresenterImpl(private val view: EditPointOnMapView) : EditPointOnMapPresenter {
    private var pointPosition: Int = 0
    private var oldPoint: RoutePart? = null
    private var oldPointParent: RoutePart? = null

    //EditPointOnMapView COMMAND by end user =======================================================
    override fun actionEnterEditPointOnMapMode(oldPoint: RoutePart,
                                               oldPointParent: RoutePart?,
                                               pointPosition: Int) {
        this.pointPosition = pointPosition
        this.oldPoint = oldPoint
        this.oldPointParent = oldPointParent
        view.activateEditPointOnMapMode()
    }

    override fun actionEditPointFromMap(newPoint: IRoutePoint) {
        // If no part was stored, nothing is edited, but the view still leaves edit mode.
        oldPoint?.run {
            QuickFileModel.getInstance().editPart(
                    this,
                    oldPointParent,
                    newPoint,
                    pointPosition)
        }
        view.deactivateEditPointOnMapMode()
    }

    override fun actionCancelEditOnMap() {
        view.deactivateEditPointOnMapMode()
    }
}
