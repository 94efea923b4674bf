/*
 * Turns EventStayPointDialog requests posted on the default EventBus into stay dialogs on the
 * view. Events arrive only between onStart and onStop, which register and unregister this
 * presenter. A request that carries a stay opens the edit dialog. One without a stay opens the add
 * dialog while the plan draft has fewer than MAX_STAY_POINT_COUNT stays, and the limit dialog
 * otherwise.
 */
package com.DradeNor.activity.quickfile.root.route.editor.stay

import com.DradeNor.activity.quickfile.PlanDraft
import unnamed.RoutePart
import com.dradenor.routeparser.model.IRoutePoint
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.EventBus
/**
 * Implementation of [StayPresenter]
 */
class StayPresenterImpl(private val view: StayPointView) : StayPresenter {

    companion object {
        private const val MAX_STAY_POINT_COUNT: Int = 9
    }

    /**
     * Dialog request from another part of program
     */
    class EventStayPointDialog(val point: IRoutePoint, val stay: RoutePart?)

    override fun onStart() {
        /**
         * The isRegistered check keeps a repeated onStart from registering twice, which EventBus
         * rejects with an exception.
         */
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    //StayPresenter COMMAND =======================================================================
    override fun actionEditStay(point: IRoutePoint, stay: RoutePart) {
        view.showEditStayDialog(point = point, stay = stay)
    }

    override fun actionAddStay(point: IRoutePoint) {
        view.showAddStayDialog(point = point)
    }

    override fun actionLimitStay() {
        view.showLimitStayDialog()
    }

    //Events
    @Subscribe
    fun onEvent(event: EventStayPointDialog) {
        if (event.stay != null) {
            actionEditStay(point = event.point, stay = event.stay)
        } else {
            val stayInfoList = PlanDraft.getInstance().stayInfos
            // With the limit of 9, a request with 8 existing stays opens the add dialog, and one
            // with 9 opens the limit dialog.
            if (stayInfoList.size < MAX_STAY_POINT_COUNT) {
                actionAddStay(point = event.point)
            } else {
                actionLimitStay()
            }
        }
    }
}
