package com.DradeNor.activity.quickfile.root.route.editor.move

import com.dradenor.routeparser.model.IRoutePoint

/**
 * Responsible for editing route via special MoveMode
 */
interface MovePointPresenter {
    /**
     * Enter [MovePointView.activateMovePointMode] mode
     */
    fun actionEnterMovePointMode(point: IRoutePoint): Unit

    /**
     * Leave [MovePointView.deactivateMovePointMode] mode
     */
    fun actionMovePoint(toPoint: IRoutePoint): Unit

    /**
     * Cancel [MovePointView.deactivateMovePointMode] mode
     */
    fun actionCancelMove(): Boolean
}
