/*
 * Gives a no-op body for every VREBaseDialogActionListener callback, so a caller can subclass it
 * and override only the actions it handles.
 */
package com.DradeNor.activity.quickfile.vre.dialogs

import unnamed.RoutePart

open class SimpleVREBaseDialogActionListener : VREBaseDialogActionListener {
    override fun onActionDelete(part: RoutePart) {
        //no-op
    }

    override fun onActionMove(part: RoutePart) {
        //no-op
    }

    override fun onActionInsert(part: RoutePart) {
        //no-op
    }

    override fun onActionEdit(part: RoutePart) {
        //no-op
    }

    override fun onActionDirectTo(point: RoutePart) {
        //no-op
    }

    override fun onActionAddStay(part: RoutePart?) {
        //no-op
    }

    override fun onActionEditStay(part: RoutePart?, stay: RoutePart) {
        //no-op
    }

    override fun onActionSpeedAltitudeChange(point: RoutePart) {
        //no-op
    }
}
