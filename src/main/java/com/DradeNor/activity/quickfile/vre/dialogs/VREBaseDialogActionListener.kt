/*
 * Callbacks the route-part dialogs fire for each action; the two stay actions accept a null part,
 * and the others require one.
 */
package com.DradeNor.activity.quickfile.vre.dialogs

import unnamed.RoutePart

interface VREBaseDialogActionListener {
    fun onActionDelete(part: RoutePart)
    fun onActionMove(part: RoutePart)
    fun onActionInsert(part: RoutePart)
    fun onActionEdit(part: RoutePart)
    fun onActionDirectTo(point: RoutePart)
    fun onActionAddStay(part: RoutePart?)
    fun onActionEditStay(part: RoutePart?, stay: RoutePart)
    fun onActionSpeedAltitudeChange(point: RoutePart)
}
