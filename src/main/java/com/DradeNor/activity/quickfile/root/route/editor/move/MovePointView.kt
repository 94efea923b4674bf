package com.DradeNor.activity.quickfile.root.route.editor.move

import com.dradenor.routeparser.model.IRoutePoint

/**
 * UI part of [MovePointPresenter]
 */
interface MovePointView {
    /**
     * Activate MOVE MODE on Mapview
     */
    fun activateMovePointMode(point: IRoutePoint): Unit

    /**
     * Deactivate MOVE MODE on Mapview
     */
    fun deactivateMovePointMode(): Unit
}
