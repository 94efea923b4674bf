/*
 * Combines the route editor's move, map pick, map edit, insert, point edit, stay, speed/altitude
 * and lifecycle presenter contracts into one presenter type, and adds a click hook for route
 * parts.
 */
package com.DradeNor.activity.quickfile.root.route.editor

import com.DradeNor.activity.quickfile.root.route.editor.edit.EditPointPresenter
import com.DradeNor.activity.quickfile.root.route.editor.insert.InsertAfterPointPresenter
import com.DradeNor.activity.quickfile.root.route.editor.instruction.SpeedAltitudePresenter
import com.DradeNor.activity.quickfile.root.route.editor.move.MovePointPresenter
import com.DradeNor.activity.quickfile.root.route.editor.pick.EditPointOnMapPresenter
import com.DradeNor.activity.quickfile.root.route.editor.pick.PickPointOnMapPresenter
import com.DradeNor.activity.quickfile.root.route.editor.stay.StayPresenter
import com.DradeNor.map.features.LifeCyclePresenter

import unnamed.RoutePart

interface RouteEditorPresenter : MovePointPresenter, PickPointOnMapPresenter, EditPointOnMapPresenter,
        InsertAfterPointPresenter, EditPointPresenter, LifeCyclePresenter, StayPresenter,
        SpeedAltitudePresenter {

    /**
     * In RouteEditorPresenterImpl, true means the clicked part completed a pending modal action
     * and the click was consumed.
     */
    fun onHandleClick(part: RoutePart): Boolean
}
