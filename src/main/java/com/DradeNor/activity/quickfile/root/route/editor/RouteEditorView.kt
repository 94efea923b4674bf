/*
 * Gathers the views of the route editor's sub-features into one type, so a single object can be
 * handed to every sub-presenter that RouteEditorPresenterImpl builds.
 */
package com.DradeNor.activity.quickfile.root.route.editor

import com.DradeNor.activity.quickfile.root.route.editor.edit.EditPointView
import com.DradeNor.activity.quickfile.root.route.editor.insert.InsertAfterPointView
import com.DradeNor.activity.quickfile.root.route.editor.instruction.SpeedAltitudeView
import com.DradeNor.activity.quickfile.root.route.editor.move.MovePointView
import com.DradeNor.activity.quickfile.root.route.editor.pick.EditPointOnMapView
import com.DradeNor.activity.quickfile.root.route.editor.pick.PickPointOnMapView
import com.DradeNor.activity.quickfile.root.route.editor.stay.StayPointView

/**
 * Declares no members of its own; everything it requires comes from the seven inherited view
 * interfaces.
 */
interface RouteEditorView : MovePointView, PickPointOnMapView,
        EditPointOnMapView, InsertAfterPointView, EditPointView, StayPointView,
        SpeedAltitudeView
