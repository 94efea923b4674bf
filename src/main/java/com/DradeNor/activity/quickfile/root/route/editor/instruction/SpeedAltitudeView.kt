/*
 * Displays the speed/altitude dialog, prefilled from an optional instruction, and the
 * delete-or-edit choice for a point's existing instruction.
 */
package com.DradeNor.activity.quickfile.root.route.editor.instruction

import com.DradeNor.activity.quickfile.vre.dialogs.SimpleVREBaseDialogActionListener
import com.dradenor.routeparser.model.IRoutePoint
import unnamed.SpeedAltitudeInstruction

interface SpeedAltitudeView {
    fun onShowInstructions(instruction: SpeedAltitudeInstruction?, point: IRoutePoint, listener: OnApplySpeedAltitudeListener)
    fun onEditInstructions(point: IRoutePoint, listener: SimpleVREBaseDialogActionListener)
}
