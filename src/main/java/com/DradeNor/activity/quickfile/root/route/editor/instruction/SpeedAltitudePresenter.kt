/*
 * Contract for setting or removing a point's speed/altitude instruction. The nested events ask the
 * implementation to open the instruction dialog, or the delete-or-edit choice, for a point.
 */
package com.DradeNor.activity.quickfile.root.route.editor.instruction

import com.DradeNor.map.features.LifeCyclePresenter
import com.dradenor.routeparser.model.IRoutePoint
import unnamed.SpeedAltitudeInstruction

interface SpeedAltitudePresenter : LifeCyclePresenter {
    fun actionApplyInstruction(instruction: SpeedAltitudeInstruction, point: IRoutePoint)
    fun actionDeleteInstruction(point: IRoutePoint)

    class EventSpeedAltitudeChange(val point: IRoutePoint)
    class EventEditSpeedAltitudeChange(val point: IRoutePoint)
}
