package com.DradeNor.activity.quickfile.root.route.editor.move

import unnamed.RoutePoint2

/**
 * Responsible for editing route via special MoveMode
 */
interface MovePointPresenter {
    /**
     * Enter [MovePointView.activateMovePointMode] mode
     */
    fun actionEnterMovePointMode(point: RoutePoint2): Unit

    /**
     * Leave [MovePointView.deactivateMovePointMode] mode
     */
    fun actionMovePoint(toPoint: RoutePoint2): Unit

    /**
     * Cancel [MovePointView.deactivateMovePointMode] mode
     */
    fun actionCancelMove(): Boolean
}
