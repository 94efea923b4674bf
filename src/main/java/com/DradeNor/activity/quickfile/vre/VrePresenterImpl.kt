/*
 * Shows the parsed route as a list of tagged segments and turns taps on them into dialogs and
 * EventBus requests. Route updates arrive as EventUpdateRoute, are converted to TagRoutePart tags
 * on the main thread and cached in tagRouteParts, where the tap handlers look up neighbouring
 * points by list position. Edits either go straight to QuickFileModel (delete, replace with DCT)
 * or are posted as events to the other route-editor presenters. subscribeOnEvents and
 * unSubscribeFromEvents must bracket the visible lifetime, because they register with EventBus and
 * start and stop the data helper. The VRE mode flag is held off while the helper reports that its
 * data is not ready.
 */
package com.DradeNor.activity.quickfile.vre

import android.os.Handler
import android.os.Looper

import com.DradeNor.activity.quickfile.FlightRule
import com.DradeNor.activity.quickfile.PlanDraft
import com.DradeNor.activity.quickfile.QuickFileModel
import com.DradeNor.activity.quickfile.event.EventUpdateRoute
import com.DradeNor.activity.quickfile.root.route.editor.RouteEditorPresenterImpl
import com.DradeNor.activity.quickfile.root.route.editor.edit.EditPointPresenterImpl
import com.DradeNor.activity.quickfile.root.route.editor.insert.InsertAfterPointPresenterImpl
import com.DradeNor.activity.quickfile.root.route.editor.instruction.SpeedAltitudePresenter
import com.DradeNor.activity.quickfile.root.route.editor.stay.StayPresenterImpl
import com.DradeNor.activity.quickfile.vre.data.DataHelper
import com.DradeNor.activity.quickfile.vre.data.DataHelperImpl
import com.DradeNor.activity.quickfile.vre.dialogs.SimpleVREBaseDialogActionListener
import com.DradeNor.activity.quickfile.vre.dialogs.VRESegmentMenuDialog
import com.DradeNor.map.features.data.DataMissingView
import com.DradeNor.map.features.route.display.EventFocusOnLocation
import com.DradeNor.routeparser.tag.TagRoutePart
import com.DradeNor.routeparser.tag.TagSubType
import com.DradeNor.routeparser.tag.TagType
import com.DradeNor.routeparser.tag.convertToTags

import org.greenrobot.eventbus.EventBus
import unnamed.RoutePart
import com.dradenor.routeparser.model.IRoutePoint
import unnamed.StayPart
import org.greenrobot.eventbus.Subscribe
import unnamed.UnknownPoint
import unnamed.VreChecks

import utils.LogUtils

/**
 * dataMissingView is used only to build the data helper; vreView receives every mode change, tag
 * list and dialog.
 */
class VrePresenterImpl(private val vreView: VreView, dataMissingView: DataMissingView) :
    VrePresenter {

    /**
     * Bound to the main looper, so posted blocks run on the UI thread whatever thread delivered
     * the event.
     */
    private val uiHandler = Handler(Looper.getMainLooper())

    /**
     * When the helper reports new data, the route is parsed again from the model's current state.
     */
    private val dataHelper = DataHelperImpl(dataMissingView, object : DataHelper.Companion.OnDataUpdated {
                override fun onUpdated() {
                    QuickFileModel.getInstance().reParseRoute()
                }
            })

    private var isVreEnabled = true
    /**
     * Latest tags built from the route, or null until the first EventUpdateRoute arrives; view
     * positions index into this list.
     */
    private var tagRouteParts: List<TagRoutePart>? = null

    init {
        VreChecks.check(vreView)
        // VRE mode starts enabled only if data is ready at construction; otherwise it starts
        // disabled.
        isVreEnabled = if (dataHelper.isDataReady()) isVreEnabled else false
        setupView(isVreEnabled)
    }

    /**
     * Does nothing unless a current location exists and tags have been received.
     */
    override fun clickOnVREAddItem() {
        val location = QuickFileModel.getInstance().getCurrentGoogleLocation()
        if (location != null) {
            val tagRouteParts = this.tagRouteParts
            if (tagRouteParts != null) {
                // Passing the list size as the position makes the backward search cover every tag,
                // so the new point goes after the last real point, the last stay's end point, or
                // the ADEP.
                val lastPos = tagRouteParts.size
                val point = getDctFromPoint(lastPos)
                showInsertAfterDialog(point)
            }
        }
    }

    override fun clickOnVREItem(item: TagRoutePart, position: Int) {
        // available in VFR mode only
        if (QuickFileModel.getInstance().getFlightRule() != FlightRule.V) return

        //first of all - cancel move point mode
        EventBus.getDefault().post(RouteEditorPresenterImpl.EventCancelMoveMode())

        // Each branch chooses a dialog by tag type; point and stay branches also post a focus
        // event so the map centres on the resolved point.
        when (item.type) {
            TagType.TYPE_AIRWAY, TagType.TYPE_SID_STAR -> showAirwayDialog(item, position)
            TagType.TYPE_POINT, TagType.TYPE_AIRPORT_VFR, TagType.TYPE_AIRPORT_IFR -> {
                showVREPointDialog(item)
                // Stay entry and exit tags resolve to the stay's start and end points, so the map
                // focuses on the actual fix rather than the StayPart.
                val item = when (item.subType) {
                    TagSubType.SUBTYPE_STAY_ENTER_POINT -> (item.parent as StayPart).startPoint!!
                    TagSubType.SUBTYPE_STAY_EXIT_POINT -> (item.parent as StayPart).endPoint!!
                    else -> item.parent
                }
                actionFocusOnPoint(item)
            }
            TagType.TYPE_UNKNOWN -> {
                // An unparsed part has no location of its own, so the placeholder borrows the
                // location of the nearest earlier point.
                val iPt = getDctFromPoint(position) as IRoutePoint
                // The placeholder keeps the original part's text and routePartIndex, so deleting
                // or editing it targets the right slot in the route.
                val fakePt = UnknownPoint(item.parent!!.toRouteString(), iPt.location).apply {
                    routePartIndex = item.parent!!.routePartIndex
                }
                showVREErrorDialog(fakePt)
            }
            TagType.TYPE_DCT -> {
                showVreDctDialog(position)
            }
            TagType.TYPE_STAY -> {
                showVREInstructionStayDialog(item)
                (item.parent as? StayPart)?.also {
                    // Focus goes to the point where the stay begins.
                    val point = it.startPoint!!
                    actionFocusOnPoint(point)
                }
            }
            TagType.TYPE_INSTRUCTION_FLIGHT_SPEED_LEVEL -> {
                showVREInstructionSpeedAltitudeDialog(item.parent)
                actionFocusOnPoint(item.parent)
            }
            else -> {
                LogUtils.LOGD(TAG, "clickOnVREItem: the option is not implemented")
            }
        }
    }

    @Subscribe
    fun onEvent(event: EventUpdateRoute) {
        // EventBus delivers events on the posting thread by default, so the cache write and
        // setData are moved to the UI thread to keep them in step with tap handling.
        uiHandler.post {
            this.tagRouteParts = convertToTags(event.routeParts)
            vreView.setData(tagRouteParts)
        }
    }

    override fun subscribeOnEvents() {

        // EventBus rejects a second registration of the same subscriber, so repeated calls are
        // guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        dataHelper.onStart()
    }

    override fun switchVreMode(currentRoute: String) {
        // With data ready the mode toggles; without it the mode is forced off and a data check is
        // started.
        if (dataHelper.isDataReady()) {
            isVreEnabled = !isVreEnabled
        } else {
            isVreEnabled = false
            dataHelper.actionCheckData()
        }

        // When VRE turns on and the typed route differs from the draft, the typed text is applied
        // to the model first.
        if (isVreEnabled && PlanDraft.getInstance().getRouteStr() != currentRoute) {
            QuickFileModel.getInstance().applyRouteStr(currentRoute)
        }

        setupView(isVreEnabled)
    }

    override fun unSubscribeFromEvents() {
        EventBus.getDefault().unregister(this)
        dataHelper.onStop()
    }

    private fun showVreDctDialog(position: Int) {
        val dctStart = getDctFromPoint(position)
        val directToPair = getDirectToPoint(position)
        val directToPoint = directToPair.first
        val isValid = directToPair.second

        vreView.showVREDctDialog(dctStart, directToPoint, isValid, object : SimpleVREBaseDialogActionListener() {
            override fun onActionDelete(routePart: RoutePart) {
                actionDeletePart(routePart)
            }

            override fun onActionInsert(pt: RoutePart) {
                showInsertAfterDialog(dctStart)
            }
        })
    }

    /**
     * Scans forward from position, including the tapped tag, for the first point or stay; a stay
     * yields its start point. The Boolean is false only when it falls back to the ADES or a
     * DESTINATION placeholder, and the DCT dialog receives it as its validity flag. A null tag
     * cache also takes the fallback.
     */
    private fun getDirectToPoint(position: Int): Pair<IRoutePoint, Boolean> {
        val routeParts = this.tagRouteParts?.let { it.subList(position, it.size) }
        val directToPoint = routeParts?.firstOrNull { it.parent is IRoutePoint || it.parent is StayPart }?.parent

        return if (directToPoint is StayPart) {
            val startPoint = directToPoint.startPoint!!
            Pair(startPoint, true)
        } else if (directToPoint is IRoutePoint) {
            Pair(directToPoint, true)
        } else {
            // take an ADES point as directTo
            Pair(PlanDraft.getInstance().getADES() ?: UnknownPoint("DESTINATION"), false)
        }
    }

    private fun getDctFromPoint(position: Int): IRoutePoint {
        // Tags are mapped to their parent parts, so several tags from one part appear as repeated
        // entries.
        val routeParts = tagRouteParts?.map { it.parent } ?: emptyList()
        return getPreviousPoint(position, routeParts)
    }

    private fun showVREInstructionSpeedAltitudeDialog(routePart: RoutePart?) {
        // Anything other than a route point is ignored.
        if (routePart is IRoutePoint) {
            EventBus.getDefault().post(SpeedAltitudePresenter.EventEditSpeedAltitudeChange(routePart))
        }
    }

    private fun showVREInstructionStayDialog(item: TagRoutePart) {
        LogUtils.LOGD(TAG, "showVREInstructionStayDialog item: ${item.text}")
        val routePart = item.parent as StayPart
        vreView.showInstructionStayVREDialog(routePart, object : SimpleVREBaseDialogActionListener() {
            override fun onActionDelete(routePart: RoutePart) {
                actionDeletePart(routePart)
            }

            override fun onActionEdit(routePart: RoutePart) {
                if (routePart is StayPart) {
                    // The stay's start point is passed as the point being edited, alongside the
                    // stay itself.
                    actionEditStay(routePart.startPoint!!, routePart)
                }
            }
        })
    }

    private fun showVREErrorDialog(routePart: RoutePart) {
        vreView.showVREErrorDialog(routePart, object : SimpleVREBaseDialogActionListener() {
            override fun onActionDelete(routePart: RoutePart) {
                actionDeletePart(routePart)
            }

            override fun onActionEdit(part: RoutePart) {
                showEditPointDialog(routePart,null)
            }
        })
    }

    /**
     * Enabling pushes the cached tags immediately, so the list appears without waiting for the
     * next route update.
     */
    private fun setupView(isVreEnabled: Boolean) {
        if (isVreEnabled) {
            vreView.enableVreMode()
            val tagRouteParts = this.tagRouteParts
            if (tagRouteParts != null) {
                vreView.setData(tagRouteParts)
            }
        } else {
            vreView.disableVreMode()
        }
    }

    private fun showAirwayDialog(item: TagRoutePart, position: Int) {
        val airway = item.parent

        val dctFromPoint = getDctFromPoint(position)
        val directToPoint = getDirectToPoint(position).first

        vreView.showVREAirwayDialog(airway, dctFromPoint, directToPoint, object : VRESegmentMenuDialog.Companion.OnAirwayActionListener {
            override fun onReplaceWithDCT(airway: RoutePart) {
                // The airway is replaced by its routePartIndex, not by object identity.
                QuickFileModel.getInstance().replaceWithDct(airway.routePartIndex)
            }
        })

    }

    private fun showVREPointDialog(item: TagRoutePart) {
        val selectedPoint = item.parent
        val parent = item.parent
        // For stay entry or exit tags routePoint is the stay's start or end point, while
        // selectedPoint stays the StayPart; other tags use the parent for both.
        val routePoint = when (item.subType) {
            TagSubType.SUBTYPE_STAY_ENTER_POINT -> (parent as StayPart).startPoint!!
            TagSubType.SUBTYPE_STAY_EXIT_POINT -> (parent as StayPart).endPoint!!
            else -> parent
        }

        vreView.showVREPointDialog(routePoint, selectedPoint, object : SimpleVREBaseDialogActionListener() {
            override fun onActionAddStay(routePart: RoutePart?) {
                if (routePoint is IRoutePoint)
                    // Add-stay opens the stay dialog with a null stay, meaning a new stay at this
                    // point.
                    EventBus.getDefault().post(StayPresenterImpl.EventStayPointDialog(routePoint, null))
            }

            override fun onActionInsert(pt: RoutePart) {
                showInsertAfterDialog(pt)
            }

            override fun onActionEdit(routePart: RoutePart) {
                // Passes the resolved point together with the tapped part, which is the StayPart for
                // subTypes 1 and 2.
                showEditPointDialog(routePoint!!, selectedPoint)
            }

            override fun onActionDirectTo(routePart: RoutePart) {
                if (routePart is IRoutePoint) {
                    EventBus.getDefault().post(DrawDirectToEvent(routePart))
                }
            }

            override fun onActionMove(routePart: RoutePart) {
                // Move mode uses the resolved point, not the part the dialog passes back.
                actionMode(routePoint)
            }

            override fun onActionDelete(routePart: RoutePart) {
                actionDeletePart(routePart)
            }

            override fun onActionEditStay(stayStart: RoutePart?, stay: RoutePart) {
                actionEditStay(stayStart!!, stay)
            }

            override fun onActionSpeedAltitudeChange(routePart: RoutePart) {
                if (routePoint is IRoutePoint) {
                    EventBus.getDefault().post(SpeedAltitudePresenter.EventSpeedAltitudeChange(routePoint))
                }
            }
        })
    }

    private fun actionEditStay(routepart: RoutePart, stay: RoutePart ) {
        LogUtils.LOGD(TAG, "onEditStayWaypoint from the dialog's item")
        // Posts only when the part is a route point and the stay is a StayPart; otherwise nothing
        // happens.
        if (routepart is IRoutePoint && stay is StayPart) {
            EventBus.getDefault().post(StayPresenterImpl.EventStayPointDialog(routepart, stay))
        }
    }

    private fun actionMode(routePart: RoutePart?) {
        if (routePart is IRoutePoint) {
            EventBus.getDefault().post(RouteEditorPresenterImpl.EventEnterMoveMode(routePart))
        }
    }

    private fun actionDeletePart(routePart: RoutePart) {
        QuickFileModel.getInstance().deleteRoutePart(routePart)
    }

    private fun actionFocusOnPoint(point: RoutePart?) {
        if (point is IRoutePoint) {
            EventBus.getDefault().post(EventFocusOnLocation(point.location))
        }
    }

    private fun showEditPointDialog(point: RoutePart, stay: RoutePart?) {
        // The part's own routePartIndex goes with the event, so the edit replaces it in place.
        val routePartIndex = point.routePartIndex
        EventBus.getDefault().post(EditPointPresenterImpl.EventEditPointDialog(point, stay, routePartIndex))
    }

    private fun showInsertAfterDialog(point: RoutePart) {
        // The insert index is one past the anchor, e.g. an anchor at routePartIndex 4 gives index
        // 5.
        val index = point.routePartIndex + 1
        EventBus.getDefault().post(InsertAfterPointPresenterImpl.EventShowInsertEditPointDialog(point, index))
    }

    companion object {
        val TAG: String = VrePresenterImpl::class.java.simpleName

        /**
         * Returns the closest point before [posTo]: a route point, the end point of a stay
         * or, if there is none, the ADEP.
         * @param posTo is the position to search back from
         * @param routeParts is a list of route parts
         */
        fun getPreviousPoint(posTo: Int, routeParts: List<RoutePart?>): IRoutePoint {
            // subList(0, posTo) excludes posTo itself and asReversed walks backwards, e.g. [A,
            // airway, B, DCT] with posTo 3 returns B. posTo 0 gives an empty list and falls to the
            // ADEP; posTo beyond the list size throws from subList.
            val prevPoint = routeParts.subList(0, posTo).asReversed().firstOrNull { it is IRoutePoint || it is StayPart }
            // A stay with no end point yields an UNKNOWN placeholder at the current location; no
            // earlier point yields the ADEP, or a DEPARTURE placeholder if the draft has none.
            return when (prevPoint) {
                is StayPart -> prevPoint.endPoint
                        ?: UnknownPoint("UNKNOWN", QuickFileModel.getInstance().getCurrentGoogleLocation())
                is IRoutePoint -> prevPoint
                else -> {// take an ADEP point
                    PlanDraft.getInstance().getADEP()
                            ?: UnknownPoint("DEPARTURE", QuickFileModel.getInstance().getCurrentGoogleLocation())
                }
            }
        }
    }

    /**
     * Posted when the user picks direct-to on a route point in the point dialog.
     */
    class DrawDirectToEvent(val point: RoutePart)
}
