package com.DradeNor.activity.quickfile.root.route.editor.stay

import unnamed.RoutePart
import unnamed.RoutePoint2

/**
 * UI part of [StayPresenter]
 */
interface StayPointView {
    /**
     * Show Dialog for specified [stay]
     */
    fun showEditStayDialog(point: RoutePoint2, stay: RoutePart): Unit

    /**
     * Show Dialog for adding a stay at [point]
     */
    fun showAddStayDialog(point: RoutePoint2): Unit

    /**
     * Show Dialog if there are too many stay points
     */
    fun showLimitStayDialog(): Unit
}
