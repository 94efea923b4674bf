/*
 * Callback through which the dialog hands back a confirmed speed/altitude instruction together
 * with its route point.
 */
package com.DradeNor.activity.quickfile.root.route.editor.instruction

import com.dradenor.routeparser.model.IRoutePoint
import unnamed.SpeedAltitudeInstruction

interface OnApplySpeedAltitudeListener {
    fun onApply(instruction: SpeedAltitudeInstruction, point: IRoutePoint)
}
