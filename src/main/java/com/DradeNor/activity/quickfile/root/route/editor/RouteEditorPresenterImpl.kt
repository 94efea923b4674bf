/*
 * Implements the combined route editor presenter by forwarding each action to one of seven
 * sub-presenters built on the same view. Move, pick-new-point and edit-on-map actions are modal. A
 * single currentActionMode records which of them is active. Entering one first cancels the
 * previous one through cancelAction, and completing or cancelling one sets the mode back to NONE.
 * onHandleClick routes a clicked route point to whichever modal action is pending, while stay,
 * speed/altitude, insert and point edit actions pass straight through without touching the mode.
 */
package com.DradeNor.activity.quickfile.root.route.editor

import com.DradeNor.activity.quickfile.root.route.editor.edit.EditPointPresenter
import com.DradeNor.activity.quickfile.root.route.editor.edit.EditPointPresenterImpl
import com.DradeNor.activity.quickfile.root.route.editor.insert.InsertAfterPointPresenter
import com.DradeNor.activity.quickfile.root.route.editor.insert.InsertAfterPointPresenterImpl
import com.DradeNor.activity.quickfile.root.route.editor.instruction.SpeedAltitudePresenter
import com.DradeNor.activity.quickfile.root.route.editor.instruction.SpeedAltitudePresenterImpl
import com.DradeNor.activity.quickfile.root.route.editor.move.MovePointPresenterImpl
import com.DradeNor.activity.quickfile.root.route.editor.pick.EditPointOnMapPresenter
import com.DradeNor.activity.quickfile.root.route.editor.pick.EditPointOnMapPresenterImpl
import com.DradeNor.activity.quickfile.root.route.editor.pick.PickPointOnMapPresenter
import com.DradeNor.activity.quickfile.root.route.editor.pick.PickPointOnMapPresenterImpl
import com.DradeNor.activity.quickfile.root.route.editor.stay.StayPresenter
import com.DradeNor.activity.quickfile.root.route.editor.stay.StayPresenterImpl

import unnamed.RoutePart
import com.dradenor.routeparser.model.IRoutePoint
import unnamed.SpeedAltitudeInstruction

class RouteEditorPresenterImpl(view: RouteEditorView) : RouteEditorPresenter {
    /**
     * This is kept as the concrete type, while the other sub-presenters are typed by their
     * interfaces; all seven share the view passed to the constructor.
     */
    val movePresenter = MovePointPresenterImpl(view)
    val pickOnMapPresenter: PickPointOnMapPresenter = PickPointOnMapPresenterImpl(view)
    val editOnMapPresenter: EditPointOnMapPresenter = EditPointOnMapPresenterImpl(view)
    val insertAfterPresenter: InsertAfterPointPresenter = InsertAfterPointPresenterImpl(view)
    val editPointPresenter: EditPointPresenter = EditPointPresenterImpl(view)
    val stayPresenter: StayPresenter = StayPresenterImpl(view)
    val speedAltitudePresenter: SpeedAltitudePresenter = SpeedAltitudePresenterImpl(view)

    /**
     * onHandleClick and cancelAction read this field; within this class only the enter, complete
     * and cancel methods below change it.
     */
    var currentActionMode = ActionModes.NONE

    /**
     * NONE means no click-driven action is pending, and each of the other three values maps to one
     * sub-presenter.
     */
    enum class ActionModes {
        NONE,
        MOVE_POINT,
        PICK_NEW_POINT_ON_MAP,
        PICK_EDIT_POINT_ON_MAP
    }


    class EventEnterMoveMode(
            val routePoint: IRoutePoint)

    class EventCancelMoveMode()

    class EventPickPointOnMap(
            val position: Int)

    /**
     * Carries the same three values that actionEnterEditPointOnMapMode receives.
     */
    class EventEditPointOnMap(
            val oldPoint: RoutePart,
            val oldPointParent: RoutePart?,
            val position: Int)

    /**
     * Stay actions go straight to stayPresenter and leave currentActionMode unchanged, so they do
     * not cancel a pending move or map pick.
     */
    override fun actionEditStay(point: IRoutePoint, stay: RoutePart) {
        stayPresenter.actionEditStay(point, stay)
    }

    override fun actionAddStay(point: IRoutePoint) {
        stayPresenter.actionAddStay(point)
    }

    override fun actionLimitStay() {
        stayPresenter.actionLimitStay()
    }

    /* region EditPointOnMap */
    override fun actionCancelEditOnMap() {
        // This goes through cancelAction's edit branch, whatever mode is currently set: the mode
        // is reset to NONE, then editOnMapPresenter is told to cancel.
        cancelAction(ActionModes.PICK_EDIT_POINT_ON_MAP)
    }

    override fun actionEnterEditPointOnMapMode(oldPoint: RoutePart,
                                               oldPointParent: RoutePart?, position: Int) {
        // The old mode must be cancelled before the new one is set, because cancelAction resets
        // currentActionMode to NONE and would overwrite it. Example: in MOVE_POINT this calls
        // actionCancelMove, then sets PICK_EDIT_POINT_ON_MAP.
        cancelAction(currentActionMode)
        currentActionMode = ActionModes.PICK_EDIT_POINT_ON_MAP
        editOnMapPresenter.actionEnterEditPointOnMapMode(oldPoint, oldPointParent, position)
    }

    override fun actionEditPointFromMap(newPoint: IRoutePoint) {
        editOnMapPresenter.actionEditPointFromMap(newPoint)
        // The mode resets only after the sub-presenter has applied the edit, so later clicks in
        // onHandleClick return false until a mode is entered again.
        currentActionMode = ActionModes.NONE
    }

    /* endregion */

    override fun onHandleClick(part: RoutePart): Boolean {
        // Only a IRoutePoint completes the active mode. Any other part, or mode NONE, returns
        // false.
        when (currentActionMode) {
            // Each branch calls this class's own completion method rather than the sub-presenter,
            // so the mode resets to NONE together with the action. For example, in MOVE_POINT a
            // click on point P moves to P, and a second click returns false.
            ActionModes.MOVE_POINT -> {
                if (part is IRoutePoint) {
                    actionMovePoint(part)
                    return true
                }
            }
            ActionModes.PICK_NEW_POINT_ON_MAP -> {
                if (part is IRoutePoint) {
                    actionInsertPointFromMap(part)
                    return true
                }
            }
            ActionModes.PICK_EDIT_POINT_ON_MAP -> {
                if (part is IRoutePoint) {
                    actionEditPointFromMap(part)
                    return true
                }
            }
            else -> {
            }
        }

        return false
    }


    /**
     * Lifecycle calls reach the insert, point edit, stay and speed/altitude presenters in that
     * order, and onStop uses the same order.
     */
    override fun onStart() {
        insertAfterPresenter.onStart()
        editPointPresenter.onStart()
        stayPresenter.onStart()
        speedAltitudePresenter.onStart()
    }

    override fun onStop() {
        insertAfterPresenter.onStop()
        editPointPresenter.onStop()
        stayPresenter.onStop()
        speedAltitudePresenter.onStop()
    }

    /* region SpeedAltitude */
    override fun actionApplyInstruction(instruction: SpeedAltitudeInstruction, point: IRoutePoint) {
        speedAltitudePresenter.actionApplyInstruction(instruction, point)
    }

    override fun actionDeleteInstruction(point: IRoutePoint) {
        speedAltitudePresenter.actionDeleteInstruction(point)
    }
    /* endregion */

    /* region Edit */
    override fun actionEdit(oldPoint: RoutePart, oldPointParent: RoutePart?,
                            newPoint: IRoutePoint, position: Int) {
        editPointPresenter.actionEdit(oldPoint, oldPointParent, newPoint, position)
    }

    /* endregion */

    /* region InsertAfterPresenter */
    override fun actionInsertAfter(newPart: RoutePart, position: Int) {
        insertAfterPresenter.actionInsertAfter(newPart, position)
    }
    /* endregion */

    /* region PickPointOnMap */
    override fun actionEnterPickPointOnMapMode(positionAfter: Int) {
        // This follows the same cancel-then-set order as the other enter methods, so re-entering
        // while already picking cancels the earlier pick first.
        cancelAction(currentActionMode)
        currentActionMode = ActionModes.PICK_NEW_POINT_ON_MAP
        pickOnMapPresenter.actionEnterPickPointOnMapMode(positionAfter)
    }

    override fun actionCancelPickOnMap() {
        // The mode is cleared before the sub-presenter cancels, and cancelAction relies on this
        // method for the PICK_NEW_POINT_ON_MAP case.
        currentActionMode = ActionModes.NONE
        pickOnMapPresenter.actionCancelPickOnMap()
    }

    override fun actionInsertPointFromMap(newPoint: IRoutePoint) {
        pickOnMapPresenter.actionInsertPointFromMap(newPoint)
        currentActionMode = ActionModes.NONE
    }
    /* endregion */

    /* region MovePointPresenter */
    override fun actionCancelMove(): Boolean {
        currentActionMode = ActionModes.NONE
        // This returns whatever movePresenter reports, and the mode is NONE afterwards in every
        // case.
        return movePresenter.actionCancelMove()
    }

    override fun actionEnterMovePointMode(point: IRoutePoint) {
        cancelAction(currentActionMode)
        currentActionMode = ActionModes.MOVE_POINT
        movePresenter.actionEnterMovePointMode(point)
    }

    /**
     * The move is applied first, and only then is the mode cleared, matching the other completion
     * methods.
     */
    override fun actionMovePoint(toPoint: IRoutePoint) {
        movePresenter.actionMovePoint(toPoint)
        currentActionMode = ActionModes.NONE
    }
    /* endregion */

    private fun cancelAction(action: ActionModes) {
        // This dispatches on the given mode, which need not be currentActionMode. Each non-NONE
        // branch leaves currentActionMode as NONE, and NONE does nothing.
        when (action) {
            ActionModes.MOVE_POINT -> actionCancelMove()
            ActionModes.PICK_NEW_POINT_ON_MAP -> actionCancelPickOnMap()
            ActionModes.PICK_EDIT_POINT_ON_MAP -> {
                currentActionMode = ActionModes.NONE
                editOnMapPresenter.actionCancelEditOnMap()
            }
            else -> {
            }
        }
    }
}
