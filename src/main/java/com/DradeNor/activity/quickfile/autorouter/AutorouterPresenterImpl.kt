/*
 * Drives the autorouter for the quick-file plan draft and keeps its results in the shared
 * QuickFileModel singleton, which also holds the selected route UUID. onActionStartLoading only
 * posts EventBus events. The WorkManager job starts when an AutorouteStartedEvent arrives: two
 * alternate-route workers run first, then the main autorouter worker. The main worker's WorkInfo
 * LiveData is observed with this presenter as its own LifecycleOwner. onStart and onStop move that
 * lifecycle and also register and unregister on the EventBus, so events and work updates reach it
 * only between onStart and onStop. Parsed results are merged into the model and pushed to the
 * view, and a picked result is written back into the draft.
 */
package com.DradeNor.activity.quickfile.autorouter

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import apinew.events.AutorouteStartedEvent
import com.DradeNor.R
import com.DradeNor.activity.quickfile.FlightRule
import com.DradeNor.activity.quickfile.PlanDraft
import com.DradeNor.activity.quickfile.QuickFileModel
import com.DradeNor.activity.quickfile.QuickFileUtils
import com.DradeNor.activity.quickfile.autorouter.adapter.AutorouterColumn
import com.DradeNor.activity.quickfile.autorouter.adapter.AutorouterItemModel
import com.DradeNor.activity.quickfile.autorouter.worker.AlternateAutorouterWorker
import com.DradeNor.activity.quickfile.autorouter.worker.AutorouterWorker
import com.DradeNor.activity.quickfile.event.EventAutorouteChangeFlightLevelAndRules
import com.DradeNor.activity.quickfile.event.EventClearAutorouterResults
import com.DradeNor.activity.quickfile.event.EventCommitAndAutoroute
import com.DradeNor.activity.quickfile.event.EventHideKeyboard
import com.DradeNor.activity.quickfile.event.EventShowSnackBar
import com.DradeNor.database.model.plan.PlanDataBuilder
import com.DradeNor.database.model.plan.PlanDataUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.TimeZone
import java.util.UUID
import kotlin.math.roundToInt

class AutorouterPresenterImpl(val context: Context,
                              val view: AutorouterView) : AutorouterPresenter {

    /**
     * Returns the registry below, which serves as the owner when startJob observes work updates.
     */
    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    /**
     * Starts at INITIALIZED, so LiveData delivers nothing until onStart moves it to STARTED.
     */
    private var lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

    /**
     * Random until the first startJob, so stopAutorouterJob before then matches no enqueued work.
     * After that it holds only the main request's id, not the ids of the two alternate requests.
     */
    private var workUUID: UUID = UUID.randomUUID()

    /**
     * Set only in handleTaskState from work states, and passed to the dialog and the routes
     * button.
     */
    private var isJobRunning = false

    /**
     * Default sort for the dialog; onActionHideDialog stores the user's choice, so the next
     * opening restores it.
     */
    private var sortedColumn = AutorouterColumn.COL_BURN
    private var sortOrder: SortButton.Companion.Order = SortButton.Companion.Order.ASC


    /**
     * This method, showRoutingDialog and the AutorouteStartedEvent handler all open the dialog
     * with the same arguments.
     */
    override fun onActionClickRoutes() {
        val model = QuickFileModel.getInstance()
        view.showAutorouterDialog(context, model.autorouterResults, isJobRunning,
                model.autorouterSelectedItemUUID, sortedColumn, sortOrder)
    }

    override fun onActionHideDialog(sortColumn: AutorouterColumn, sortOrder: SortButton.Companion.Order) {
        sortedColumn = sortColumn
        this.sortOrder = sortOrder
    }


    /**
     * The selected UUID is stored even when no result has it; in that case nothing is applied to
     * the draft.
     */
    override fun onActionSelectRoute(selectedItemUUID: UUID) {
        val model = QuickFileModel.getInstance()
        model.autorouterSelectedItemUUID = selectedItemUUID
        val itemModel = model.autorouterResults.firstOrNull { it.uuid == selectedItemUUID } ?: return
        applyRoute(itemModel)
    }

    /**
     * Does not start work itself; the job starts only when an AutorouteStartedEvent reaches
     * onEvent below.
     */
    override fun onActionStartLoading() {
        EventBus.getDefault().post(EventHideKeyboard())
        EventBus.getDefault().post(EventCommitAndAutoroute())
    }

    override fun onActionStopLoading() {
        stopAutorouterJob()
    }

    /**
     * Turns off the routes button and cancels the current job.
     */
    @Subscribe
    fun onEvent(event: EventClearAutorouterResults) {
        view.switchOffRouteButton()
        stopAutorouterJob()
    }

    /**
     * The dialog opens with the previous isJobRunning value; the later ENQUEUED or BLOCKED update
     * switches it to loading.
     */
    @Subscribe
    fun onEvent(event: AutorouteStartedEvent) {
        val model = QuickFileModel.getInstance()
        view.showAutorouterDialog(context, model.autorouterResults, isJobRunning,
                model.autorouterSelectedItemUUID, sortedColumn, sortOrder)
        startJob(event.draftCopy)
    }

    /**
     * Brings the button animation back in line with isJobRunning, because work updates are held
     * back while the lifecycle is below STARTED.
     */
    override fun onResume() {
        view.refreshRoutesButtonLoadingAnimation(isJobRunning)
    }

    /**
     * The check is needed because EventBus throws when a subscriber that is already registered
     * registers again.
     */
    override fun onStart() {
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
        EventBus.getDefault().unregister(this)
    }

    override fun showRoutingDialog() {
        val model = QuickFileModel.getInstance()
        view.showAutorouterDialog(context, model.autorouterResults, isJobRunning,
                model.autorouterSelectedItemUUID, sortedColumn, sortOrder)
    }


    /**
     * Writes the rules first, then the alternate routes, then the route string. A snackbar appears
     * only when applyRouteStr rejects the route; otherwise the item is posted so that flight level
     * and rules can follow.
     */
    private fun applyRoute(itemModel: AutorouterItemModel) {
        EventBus.getDefault().post(EventHideKeyboard())
        QuickFileModel.getInstance().setPlanDraftRules(FlightRule.findByValue(itemModel.rules),
                true, false,
                true)
        QuickFileModel.getInstance().setRoutesToAlternateAirports(itemModel.alt1Route, itemModel.alt2Route)
        if (!QuickFileModel.getInstance().applyRouteStr(itemModel.route)) {
            EventBus.getDefault().post(EventShowSnackBar(context.getString(R.string.msg_enter_valid_route_string)))
        } else {
            EventBus.getDefault().post(EventAutorouteChangeFlightLevelAndRules(itemModel))
        }
    }

    /**
     * Builds worker inputs from the draft and enqueues a new chain on every call, without
     * cancelling any earlier chain. The date formatters are shared objects whose time zone is set
     * to UTC here before each use.
     */
    private fun startJob(planDraft: PlanDraft) {
        val adepIcao = QuickFileUtils.getAdepAdesMapLabel(planDraft.adep)
        val adesIcao = QuickFileUtils.getAdepAdesMapLabel(planDraft.ades)
        val callsign = planDraft.aircraft.getAircraftId()
        val dofOutput = PlanDataBuilder.DATE_FORMAT_DOF
        dofOutput.timeZone = TimeZone.getTimeZone("UTC")
        val dateOfFlight = dofOutput.format(planDraft.eobt.time)

        val eobtOutput = PlanDataBuilder.DATE_FORMAT_EOBT
        eobtOutput.timeZone = TimeZone.getTimeZone("UTC")
        val eobt = eobtOutput.format(planDraft.eobt.time)
        // Removes every leading 'F', so "F350" and "FF350" both become "350".
        val flightLevel = planDraft.flightLevel.trimStart(PREFIX_FL_F)
        val rules = planDraft.flightRule
        val speed = planDraft.speed
        val remarks = PlanDataUtils.generateField18AutorouterString(planDraft)

        // distanceTo returns metres and 1852 m is one nautical mile, so 370400 m gives 200 NM.
        val distanceNm = (planDraft.adep.location.distanceTo(planDraft.ades.location) / 1852.0).roundToInt()

        // A missing alternate gives an empty ICAO code. A STAR becomes "terminator.ident", or an
        // empty string when there is none.
        val alt1Icao = planDraft.alternate1?.icao ?: ""
        val alt1Star = planDraft.alternate1Star
        val alt1StarStr = if (alt1Star == null) "" else "${alt1Star.terminator}.${alt1Star.ident}"
        // An alternate with no flight level, null or empty, uses the main route's flight level.
        val alt1FlightLevel =
                if (planDraft.alternate1FlightLevel.isNullOrEmpty()) flightLevel else planDraft.alternate1FlightLevel!!.trimStart(
                        PREFIX_FL_F)

        val alt2Icao = planDraft.alternate2?.icao ?: ""
        val alt2Star = planDraft.alternate2Star
        val alt2StarStr = if (alt2Star == null) "" else "${alt2Star.terminator}.${alt2Star.ident}"
        val alt2FlightLevel =
                if (planDraft.alternate2FlightLevel.isNullOrEmpty()) flightLevel else planDraft.alternate2FlightLevel!!.trimStart(
                        PREFIX_FL_F)

        // Both alternate legs start from the destination.
        val alt1Data = AlternateAutorouterWorker.createInputData(adesIcao, alt1Icao, alt1StarStr, callsign,
                dateOfFlight, eobt, alt1FlightLevel, rules, speed, isFirstAlternate = true)
        val alt2Data = AlternateAutorouterWorker.createInputData(adesIcao, alt2Icao, alt2StarStr, callsign,
                dateOfFlight, eobt, alt2FlightLevel, rules, speed, isFirstAlternate = false)

        val data = AutorouterWorker.createInputData(adepIcao, adesIcao, callsign, dateOfFlight, eobt, flightLevel, speed,
                remarks, distanceNm)

        val alt1Request = OneTimeWorkRequest.Builder(AlternateAutorouterWorker::class.java)
                .setInputData(alt1Data)
                .build()
        val alt2Request = OneTimeWorkRequest.Builder(AlternateAutorouterWorker::class.java)
                .setInputData(alt2Data)
                .build()
        val request = OneTimeWorkRequest.Builder(AutorouterWorker::class.java)
                .setInputData(data)
                .build()
        // Only this id is observed and cancelled.
        workUUID = request.id

        // The main request runs only after both alternate requests have finished.
        WorkManager
                .getInstance(context)
                .beginWith(listOf(alt1Request, alt2Request))
                .then(request)
                .enqueue()

        // Updates arrive only while this presenter's lifecycle is at least STARTED; onStop moves
        // it to CREATED, which pauses this observer until onStart.
        WorkManager.getInstance(context)
                .getWorkInfoByIdLiveData(workUUID)
                .observe(this, Observer { workInfo: WorkInfo? ->
                    handleTaskState(workInfo)
                });
    }

    /**
     * Maps each work state to isJobRunning and view updates; a null WorkInfo is ignored.
     */
    private fun handleTaskState(workInfo: WorkInfo?) {
        if (workInfo == null) return
        when (workInfo.state) {
            WorkInfo.State.SUCCEEDED -> {
                isJobRunning = false
                // Progress data, when present, is parsed and merged, and the dialog is refreshed
                // only if something new was added; with no progress data, both loading indicators
                // are turned off.
                if (workInfo.progress.keyValueMap.isNotEmpty()) {
                    if (collectRoute(createAutorouteItem(workInfo.progress))) {
                        val model = QuickFileModel.getInstance()
                        val results = model.autorouterResults
                        val uuid = model.autorouterSelectedItemUUID
                        view.refreshAutorouterDialog(autorouterItems = results, selectedItemUUID = uuid,
                                isLoading = false)
                    }
                } else {
                    view.refreshAutorouterDialogLoading(false)
                    view.refreshRoutesButtonLoadingAnimation(false)
                }
            }
            WorkInfo.State.RUNNING -> {
                isJobRunning = true
                // Each progress update is merged as it arrives, and the dialog keeps loading when
                // new items are shown.
                if (workInfo.progress.keyValueMap.isNotEmpty()) {
                    if (collectRoute(createAutorouteItem(workInfo.progress))) {
                        val model = QuickFileModel.getInstance()
                        val results = model.autorouterResults
                        val uuid = model.autorouterSelectedItemUUID
                        view.refreshAutorouterDialog(autorouterItems = results, selectedItemUUID = uuid,
                                isLoading = true)
                    }
                }
            }
            WorkInfo.State.FAILED -> {
                isJobRunning = false
                // With no output data, only the loading indicators are turned off.
                if (workInfo.outputData.keyValueMap.isNotEmpty()) {
                    // The message is read from the output key and may be null if that key is
                    // absent.
                    view.dismissAutorouterDialog(workInfo.outputData.getString("KEY_OUTPUT_ERROR_MESSAGE"))
                    view.refreshRoutesButtonLoadingAnimation(false)
                } else {
                    view.refreshAutorouterDialogLoading(false)
                    view.refreshRoutesButtonLoadingAnimation(false)
                }
            }
            WorkInfo.State.CANCELLED -> {
                isJobRunning = false
                view.refreshAutorouterDialogLoading(false)
                view.refreshRoutesButtonLoadingAnimation(false)
            }
            // Queued or waiting on prerequisites is shown as loading, the same as running.
            WorkInfo.State.BLOCKED, WorkInfo.State.ENQUEUED -> {
                isJobRunning = true
                view.refreshAutorouterDialogLoading(true)
                view.refreshRoutesButtonLoadingAnimation(true)
            }
        }
    }

    /**
     * @return true if new items added to QuickFileModel
     */
    private fun collectRoute(results: List<AutorouterItemModel>): Boolean {
        var isNewItemAdded = false
        val model = QuickFileModel.getInstance()
        for (result in results) {
            if (!model.autorouterResults.contains(result)) {
                model.autorouterResults.add(result)
                isNewItemAdded = true
            }
        }
        if (isNewItemAdded) {
            view.switchOnRouteButton(model.autorouterResults.size)
        }

        return isNewItemAdded
    }

    /**
     * A missing, empty or malformed JSON result gives an empty list, so collectRoute adds nothing
     * and returns false.
     */
    private fun createAutorouteItem(data: Data): List<AutorouterItemModel> {
        val autorouterResultJson = data.getString("KEY_OUTPUT_RESULTS")
        return if (!autorouterResultJson.isNullOrEmpty()) {
            try {
                Gson().fromJson(autorouterResultJson, TYPE)
            } catch (e: JsonSyntaxException) {
                listOf<AutorouterItemModel>()
            }
        } else {
            listOf()
        }
    }

    private fun stopAutorouterJob() {
        WorkManager.getInstance(context).cancelWorkById(workUUID)
    }

    companion object {
        /**
         * The character stripped from the front of flight levels before they are sent to the
         * workers.
         */
        const val PREFIX_FL_F = 'F'
        /**
         * Captures the generic List type, which Gson needs to deserialize the result JSON into
         * AutorouterItemModel elements.
         */
        val TYPE = object : TypeToken<List<AutorouterItemModel>>() {}.type
    }
}
