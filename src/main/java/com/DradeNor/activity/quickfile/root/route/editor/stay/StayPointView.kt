package com.DradeNor.activity.quickfile.root.route.editor.stay

import unnamed.RoutePart
import com.dradenor.routeparser.model.IRoutePoint

/**
 * UI part of [StayPresenter]
 */
interface StayPointView {
    /**
     * Show Dialog for specified [stay]
     */
    fun showEditStayDialog(point: IRoutePoint, stay: RoutePart): Unit

    /**
     * Show Dialog for adding a stay at [point]
     */
    fun showAddStayDialog(point: IRoutePoint): Unit

    /**
     * Show Dialog if there are too many stay points
     */
    fun showLimitStayDialog(): Unit
}
