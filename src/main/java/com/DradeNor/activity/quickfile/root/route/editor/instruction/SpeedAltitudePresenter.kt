package com.DradeNor.activity.quickfile.root.route.editor.instruction

import com.DradeNor.map.features.LifeCyclePresenter
import unnamed.RoutePoint2 as RoutePoint
import unnamed.SpeedAltitudeInstruction

interface SpeedAltitudePresenter : LifeCyclePresenter {
    fun actionApplyInstruction(instruction: SpeedAltitudeInstruction, point: RoutePoint)
    fun actionDeleteInstruction(point: RoutePoint)

    /**
     * This event opens the instruction dialog directly. The edit event first offers edit or
     * delete.
     */
    class EventSpeedAltitudeChange(val point: RoutePoint)
    class EventEditSpeedAltitudeChange(val point: RoutePoint)
}
