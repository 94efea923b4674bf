/*
 * Manages the speed/altitude instruction stored under key 1 on route points, reacting to two
 * EventBus events. EventSpeedAltitudeChange opens the instruction dialog, prefilled with the
 * point's own instruction or, failing that, the nearest earlier one. EventEditSpeedAltitudeChange
 * first offers delete or edit, and edit leads into that same dialog. Applying or deleting changes
 * the point in place and then calls QuickFileModel.updateInstructions. Events arrive only between
 * onStart and onStop.
 */
package com.DradeNor.activity.quickfile.root.route.editor.instruction

import com.DradeNor.activity.quickfile.PlanDraft
import com.DradeNor.activity.quickfile.QuickFileModel
import com.DradeNor.activity.quickfile.vre.dialogs.SimpleVREBaseDialogActionListener
import org.greenrobot.eventbus.EventBus
import unnamed.RoutePart
import com.dradenor.routeparser.model.IRoutePoint
import unnamed.SpeedAltitudeInstruction
import unnamed.StayPart
import org.greenrobot.eventbus.Subscribe
class SpeedAltitudePresenterImpl(private val view: SpeedAltitudeView) : SpeedAltitudePresenter {

    private fun actionEditInstruction(point: IRoutePoint) {
        // If key 1 holds another instruction type, the safe cast gives null and no earlier
        // instruction is looked up.
        val instruction = when (point.instructions.containsKey(1)) {
            true -> point.instructions[1] as? SpeedAltitudeInstruction
            false -> getPrevSpeedAltitude(point)
        }
        view.onShowInstructions(instruction, point, object : OnApplySpeedAltitudeListener {
            override fun onApply(instruction: SpeedAltitudeInstruction, point: IRoutePoint) {
                actionApplyInstruction(instruction, point)
            }
        })
    }

    // Returns the speed/altitude instruction of the nearest preceding route part that has one
    private fun getPrevSpeedAltitude(point: IRoutePoint): SpeedAltitudeInstruction? {
        var stopSearch = false
        val index = point.routePartIndex
        // Only parts before the point's own index are scanned. routePartIndex must lie within 0
        // and the list size, or subList throws.
        val prevParts = PlanDraft.getInstance().getRouteParts().subList(0, index)
        // Starting at the end walks backwards, so the closest earlier part is checked first.
        val iterator = prevParts.listIterator(prevParts.size)
        var prevPartInstructed: RoutePart? = null
        var prev: RoutePart?
        while (!stopSearch && iterator.hasPrevious()) {
            prev = iterator.previous()
            // Parts that are neither points nor stay parts are skipped. A stay part stops the
            // search if its start or its end point carries key 1.
            when (prev) {
                is IRoutePoint -> stopSearch = prev.hasInstruction(1)
                is StayPart -> {
                    prev.startPoint?.let {
                        if (it.hasInstruction(1)) {
                            stopSearch = true
                        }
                    }
                    prev.endPoint?.let {
                        if (it.hasInstruction(1)) {
                            stopSearch = true
                        }
                    }
                }
            }
            // prev is recorded only on the pass that ends the loop, so prevPartInstructed is the
            // nearest instructed part or stays null.
            if (stopSearch) {
                prevPartInstructed = prev
            }
        }
        // A key-1 entry of another type casts to null here, and the search does not continue past
        // it.
        return when (prevPartInstructed) {
            is IRoutePoint -> prevPartInstructed.instructions[1] as? SpeedAltitudeInstruction
            is StayPart -> {
                // For a StayPart, endPart is checked before startPart.
                if (prevPartInstructed.endPoint?.hasInstruction(1) == true) {
                    prevPartInstructed.endPoint?.instructions?.get(1) as? SpeedAltitudeInstruction
                } else {
                    prevPartInstructed.startPoint?.instructions?.get(1) as? SpeedAltitudeInstruction
                }
            }
            else -> null
        }
    }

    override fun actionApplyInstruction(instruction: SpeedAltitudeInstruction, point: IRoutePoint) {
        // Clearing key 1 before adding leaves the point holding only the new instruction in that
        // slot.
        point.removeInstruction(1)
        point.addInstruction(1, instruction)
        // Runs after the point has been changed, so the model works from the updated instruction.
        QuickFileModel.getInstance().updateInstructions()
    }

    override fun actionDeleteInstruction(point: IRoutePoint) {
        point.removeInstruction(1)
        QuickFileModel.getInstance().updateInstructions()
    }

    @Suppress("unused")
    @Subscribe
    fun onEvent(event: SpeedAltitudePresenter.EventSpeedAltitudeChange) {
        // Only opens the dialog; nothing changes until the user applies.
        return actionEditInstruction(event.point)
    }

    override fun onStart() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Suppress("unused")
    @Subscribe
    fun onEvent(event: SpeedAltitudePresenter.EventEditSpeedAltitudeChange) {
        val point = event.point
        // Both actions work on the event's point, and the part argument from the dialog is not
        // used.
        view.onEditInstructions(point, object : SimpleVREBaseDialogActionListener() {
            override fun onActionDelete(part: RoutePart) {
                actionDeleteInstruction(point)
            }

            override fun onActionEdit(part: RoutePart) {
                // Edit opens the same prefilled dialog as EventSpeedAltitudeChange.
                actionEditInstruction(point)
            }
        })
    }
}
