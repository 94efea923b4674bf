package com.DradeNor.activity.quickfile.root.route.editor.instruction

import com.DradeNor.activity.quickfile.vre.dialogs.SimpleVREBaseDialogActionListener
import unnamed.RoutePoint2 as RoutePoint
import unnamed.SpeedAltitudeInstruction

interface SpeedAltitudeView {
    /**
     * instruction is null when neither the point nor any earlier part has one.
     */
    fun onShowInstructions(instruction: SpeedAltitudeInstruction?, point: RoutePoint, listener: OnApplySpeedAltitudeListener)
    fun onEditInstructions(point: RoutePoint, listener: SimpleVREBaseDialogActionListener)
}
