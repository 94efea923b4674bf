package com.DradeNor.activity.quickfile.root.route.editor.insert

import com.DradeNor.activity.quickfile.PlanDraft
import com.DradeNor.activity.quickfile.QuickFileModel
import com.DradeNor.activity.quickfile.root.insert.listeners.OnPickPointOnMapListener
import com.DradeNor.activity.quickfile.root.insert.listeners.OnSelectPointListener
import com.DradeNor.activity.quickfile.root.route.editor.RouteEditorPresenterImpl
import org.greenrobot.eventbus.EventBus
import unnamed.RoutePart
import com.dradenor.routeparser.model.IRoutePoint
import unnamed.StayPart
import org.greenrobot.eventbus.Subscribe
import unnamed.UnknownPoint

class InsertAfterPointPresenterImpl(private val view: InsertAfterPointView) : InsertAfterPointPresenter {
    /**
     * Walks back from position to the nearest IRoutePoint or StayPart, taking a StayPart's endPart. With
     * parts [A, B, X] and position 2, where X is neither type, index 1 gives B. Index 0 is never
     * read: positions of 0 or below, or size and above, use the fallback. A StayPart without endPart
     * yields null, not the fallback.
     */
    private fun getAfterPoint(position: Int, routePoints: List<RoutePart>): IRoutePoint? {
        return if (position in 1..<routePoints.size) {
            when (val prev = routePoints[position]) {
                is IRoutePoint -> prev
                is StayPart -> prev.endPoint
                else -> getAfterPoint(position - 1, routePoints)
            }
        } else {
            // Falls back to the departure aerodrome, or the current location if none is set
            PlanDraft.getInstance().getADEP()
                    ?: UnknownPoint("DEPARTURE", QuickFileModel.getInstance().getCurrentGoogleLocation())
        }
    }

    override fun actionInsertAfter(newPart: RoutePart, position: Int) {
        QuickFileModel.getInstance().insertPoint(position, newPart)
    }

    @Suppress("unused")
    @Subscribe
    fun onEvent(event: EventShowInsertEditPointDialog) {
        val position = event.position
        val routePoints = QuickFileModel.getInstance().getRoutePoints()
        // afterPoint may be null and is passed to the dialog as-is.
        val afterPoint = getAfterPoint(position, routePoints)
        view.showInsertAfterDialog(afterPoint, object : OnSelectPointListener {
            override fun onSelected(point: IRoutePoint?) {
                // A null selection inserts nothing.
                point?.let { QuickFileModel.getInstance().insertPoint(event.position, it) }
            }
        }, object : OnPickPointOnMapListener {
            override fun onPickOnMap() {
                // Map picking is delegated to the route editor with the same position.
                EventBus.getDefault().post(RouteEditorPresenterImpl.EventPickPointOnMap(event.position))
            }
        })
    }

    override fun onStart() {
        // Guarded so repeated onStart calls do not register twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        // Guarded so onStop without a registration is a no-op.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Suppress("unused")
    class EventShowInsertEditPointDialog(val part: RoutePart, val position: Int)
}
