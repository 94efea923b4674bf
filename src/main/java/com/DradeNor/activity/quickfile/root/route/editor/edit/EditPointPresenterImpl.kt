/*
 * Opens an edit dialog whenever an EventEditPointDialog arrives on the default EventBus. The
 * user's choice then takes one of two paths: a selected point goes into QuickFileModel through
 * actionEdit, while a request to pick on the map is forwarded as EventEditPointOnMap. Events
 * arrive only between onStart and onStop, which register and unregister this presenter.
 */
package com.DradeNor.activity.quickfile.root.route.editor.edit

import com.DradeNor.activity.quickfile.QuickFileModel
import com.DradeNor.activity.quickfile.root.insert.listeners.OnPickPointOnMapListener
import com.DradeNor.activity.quickfile.root.insert.listeners.OnSelectPointListener
import com.DradeNor.activity.quickfile.root.route.editor.RouteEditorPresenterImpl
import org.greenrobot.eventbus.EventBus
import unnamed.RoutePart
import com.dradenor.routeparser.model.IRoutePoint
import org.greenrobot.eventbus.Subscribe
class EditPointPresenterImpl(val view: EditPointView) : EditPointPresenter {
    override fun actionEdit(oldPoint: RoutePart, oldPointParent: RoutePart?, newPoint: IRoutePoint, position: Int) {
        QuickFileModel.getInstance().editPart(oldPoint, oldPointParent, newPoint, position)
    }

    @Suppress("unused")
    @Subscribe
    fun onEvent(event: EventEditPointDialog) {
        val oldPoint = event.oldPoint
        val oldPointParent = event.stay
        val position = event.position
        view.showEditPointDialog(oldPoint, object : OnSelectPointListener {
            override fun onSelected(point: IRoutePoint?) {
                // A null selection is ignored, so the model stays unchanged.
                point?.let { actionEdit(oldPoint, oldPointParent, it, position) }
            }
        }, object : OnPickPointOnMapListener {
            override fun onPickOnMap() {
                // Passes on the captured part, parent and position so the map picker edits the
                // same slot the dialog was opened for.
                EventBus.getDefault().post(RouteEditorPresenterImpl.EventEditPointOnMap(oldPoint, oldPointParent, event.position))
            }
        })
    }

    override fun onStart() {
        // The guard keeps a second onStart from registering again, which EventBus would reject
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * stay is handed on as the old point's parent part and may be null.
     */
    class EventEditPointDialog(val oldPoint: RoutePart, val stay: RoutePart?, val position: Int)
}
