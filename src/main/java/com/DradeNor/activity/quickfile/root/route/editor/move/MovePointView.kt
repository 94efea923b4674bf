package com.DradeNor.activity.quickfile.root.route.editor.move

import unnamed.RoutePoint2

/**
 * UI part of [MovePointPresenter]
 */
interface MovePointView {
    /**
     * Activate MOVE MODE on Mapview
     */
    fun activateMovePointMode(point: RoutePoint2): Unit

    /**
     * Deactivate MOVE MODE on Mapview
     */
    fun deactivateMovePointMode(): Unit
}
