/*
 * Holds the point chosen for moving from entering move mode until the matching move or cancel. A
 * move reaches the shared QuickFileModel only when the target differs from that point, and both
 * endings clear the point and leave move mode on the view.
 */
package com.DradeNor.activity.quickfile.root.route.editor.move

import com.DradeNor.activity.quickfile.QuickFileModel
import com.dradenor.routeparser.model.IRoutePoint

/**
 * Implementation of [MovePointPresenter]
 */
class MovePointPresenterImpl(private val view: MovePointView) : MovePointPresenter {
    private var movePoint: IRoutePoint? = null

    /**
     * Compares route strings; gives false when no point is held or its string is empty, so an
     * empty string never counts as a match.
     */
    private fun isMoveToPointIsTheSame(toPoint: IRoutePoint): Boolean = movePoint?.run {
        toRouteString().isNotEmpty() && toRouteString() == toPoint.toRouteString()
    } ?: false

    //MovePointView COMMAND by end user ============================================================
    override fun actionEnterMovePointMode(point: IRoutePoint) {
        movePoint = point
        movePoint?.run { view.activateMovePointMode(point = this) }
    }

    override fun actionMovePoint(toPoint: IRoutePoint) {
        // When the target equals the source, the model call is skipped, but the view still leaves
        // move mode and the state is cleared.
        if (!isMoveToPointIsTheSame(toPoint) && movePoint != null) {
            QuickFileModel.getInstance().movePoint(movePoint!!, toPoint)
        }
        view.deactivateMovePointMode()
        movePoint = null
    }

    override fun actionCancelMove(): Boolean {
        if (movePoint != null) {
            movePoint = null
            view.deactivateMovePointMode()
            // Returns false when a pending move was cancelled and true when there was nothing to
            // cancel.
            return false
        }
        return true
    }
}
