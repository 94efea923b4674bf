/*
 * Drives one flight-plan tab, picked by mapping statusType to an AbstractPlansJob.Type. Plans
 * cached on the device are read by a coroutine in the companion and come back as a
 * LoadLocalFlightPlansEvent on the EventBus. Server fetches are queued through
 * App.getFlightsJobManager() with recentPlansCount as the second argument, and their progress
 * comes back as GetPlansFinishedEvent. Every instance shares the bus, so tab-specific events are
 * filtered by type, and all handlers hop to uiHandler before touching the view. onStart must run
 * before any event arrives, because it registers on the bus, and onStop unregisters.
 */
package com.DradeNor.activity.plans.page

import lorrevio.App
import android.os.Handler
import android.text.TextUtils
import apinew.events.EditPlanFinishedEvent
import apinew.events.GetPlansFinishedEvent
import apinew.events.SavedFlightPlanToDbEvent
import apinew.jobs.DeleteFlightJob
import apinew.jobs.plans.AbstractPlansJob
import apinew.jobs.plans.LoadLocalFlightPlansJob
import com.DradeNor.activity.plans.FlightPlansUtils.getRecentFlightPlanCount
import com.DradeNor.activity.plans.model.PlanDataWithHeader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import utils.ConnectionDetector
import utils.LogUtils.LOGD
import utils.UserInfo
import utils.Utils

/**
 * Flight page presenter implementation.
 */
class FlightPagePresenterImpl(statusType: Int, private val view: FlightPageView) : FlightPagePresenter
{

    companion object
    {
        private val TAG = FlightPagePresenter::class.java.simpleName

        // Kept in the companion, so every presenter instance shares it. It is sent as the second
        // argument of each addGetPlanJob call except the initial fetch, which always passes 0.
        var recentPlansCount = 0
            private set

        private val loadFlightsJob = Job()
        private val loadFlightsScope = CoroutineScope(Dispatchers.Main + loadFlightsJob)

        fun loadPlans(type: AbstractPlansJob.Type, search: String, isExecutedAfterFetch: Boolean)
        {
            // Runs on the Main dispatcher. A null list posts no event, so the progress shown by
            // actionLoadLocalFlightPlans is not hidden by this path.
            loadFlightsScope.launch()
            {
                val list = LoadLocalFlightPlansJob.doWork(type, UserInfo.getInstance().email, search)
                list?.let {
                    // Posted with status 2 to every registered presenter, and each one drops it
                    // unless its own type matches.
                    EventBus.getDefault().post(LoadLocalFlightPlansJob.LoadLocalFlightPlansEvent(2, type, it, search, isExecutedAfterFetch))
                }
            }
        }
    }

    private val type: AbstractPlansJob.Type  = AbstractPlansJob.Type.getByType(statusType)

    // The no-argument Handler binds to the Looper of the thread that constructs the presenter.
    // Every event handler posts through it, so view calls run on that thread.
    private val uiHandler = Handler()
    // Zero until onStart reads the setting. While it is zero, the fetch and fetch-more calls leave
    // recentPlansCount unchanged.
    private var countFromSettings: Int = 0


    private fun actionLoadLocalFlightPlans()
    {
        LOGD(TAG, "actionLoadLocalFlightPlans")
        view.onShowLoadingProgress()
        loadPlans(type, view.getSearchString(), false)
    }

    // Counts the plan entries by subtracting headers from the list size. For example, [header,
    // plan, plan, header, plan] gives 5 - 2 = 3, and an empty list gives 0.
    private fun getFlightPlansCount(plans: List<PlanDataWithHeader>): Int
    {
        var count = if (plans.isEmpty()) 0 else plans.size
        plans.forEach()
        {
            if (it.isHeader) count--
        }
        return count
    }

    private fun setDisplayRecentCount(newValue: Int)
    {
        LOGD(TAG, "setDisplayRecentCount: $newValue")
        recentPlansCount = newValue
    }

    /**
     * Initial loading of flight plans from the API.
     */
    override fun actionFetchFlightPlans()
    {
        LOGD(TAG, "actionFetchFlightPlans")
        if (ConnectionDetector.isConnectedToInternet())
        {
            LOGD(TAG, "actionFetchFlightPlans: started: Period: $recentPlansCount")
            // Once the setting has been read, a fresh fetch resets the shared count to 0. The log
            // line above still prints the old value.
            if (countFromSettings != 0)
            {
                recentPlansCount = 0
            }

            App.getFlightsJobManager().addGetPlanJob(type, 0)
        }
        else
        {
            LOGD(TAG, "actionFetchFlightPlans: no connection")
            view.onNoIntentConnection()
        }
    }

    /**
     * Requests additional plans.
     */
    override fun actionFetchMoreFlightPlans()
    {
        LOGD(TAG, "actionFetchMoreFlightPlans")
        // The count grows before the connection check, so it grows even when offline. For example,
        // with a setting of 10 and a current count of 10, the job is asked for 20.
        if (countFromSettings != 0)
        {
            setDisplayRecentCount(recentPlansCount + countFromSettings)
        }
        if (ConnectionDetector.isConnectedToInternet())
        {
            App.getFlightsJobManager().addGetPlanJob(type, recentPlansCount)
        }
        else
        {
            LOGD(TAG, "actionFetchMoreFlightPlans: no connection")
            view.onNoIntentConnection()
        }
    }

    override fun actionRefreshFlightPlans()
    {
        // Requests the current count again without growing it. Offline, it falls back to the local
        // database instead of reporting no connection.
        if (ConnectionDetector.isConnectedToInternet())
        {
            App.getFlightsJobManager().addGetPlanJob(type, recentPlansCount)
        }
        else
        {
            LOGD(TAG, "actionFetchFlightPlans: no connection")
            actionLoadLocalFlightPlans()
        }
    }

    override fun onResume()
    {
        LOGD(TAG, "onResume")
        actionLoadLocalFlightPlans()
    }

    override fun onStart()
    {
        LOGD(TAG, "onStart")
        // Registering twice without onStop in between makes greenrobot EventBus throw.
        EventBus.getDefault().register(this)
        view.onShowLoadingProgress()

        // Runs on the first start, or when the setting has changed since the last start. In that
        // case the shared count is overwritten with the setting, so changing it from 10 to 20 sets
        // recentPlansCount to 20 and discards any paging done so far.
        if (countFromSettings == 0 || countFromSettings != getRecentFlightPlanCount())
        {
            countFromSettings = getRecentFlightPlanCount()
            LOGD(TAG, "flight count settings was changes: new count: $countFromSettings")

            setDisplayRecentCount(countFromSettings)
        }
    }

    override fun onStop()
    {
        LOGD(TAG, "onStop")
        EventBus.getDefault().unregister(this)
    }

    override val currentCountOfRecentPlans: Int
        get() = recentPlansCount

    @Subscribe
    fun onEvent(result: DeleteFlightJob.ResultDeleteFlightEvent)
    {
        // Not filtered by type, so a delete refreshes every registered tab.
        actionRefreshFlightPlans()
    }

    @Subscribe
    fun onEvent(event: LoadLocalFlightPlansJob.LoadLocalFlightPlansEvent)
    {
        LOGD(TAG, "onEvent: LoadLocalFlightPlansEvent")

        // Ignore results from another tab
        if (type != event.type)
        {
            LOGD(TAG, type.toString() + " != " + event.type)
            return
        }

        uiHandler.post()
        {
            when (event.status)
            {
                0    ->
                {
                    view.onShowLoadingProgress()
                }

                4      ->
                {
                    LOGD(TAG, "An error occurred during the loading flight plan from DB")

                    // Show error empty view
                    view.onLoadingPlansError("")
                }

                2   ->
                {
                    // If the view is in search mode but this result came from a non-search load,
                    // it is discarded and the load is redone with the current search string.
                    if (view.isSearchMode() && !event.isSearchMode)
                    {
                        actionLoadLocalFlightPlans()
                        return@post
                    }

                    // Highlight search results
                    if (event.isSearchMode)
                    {
                        view.onHighLightSearchResult(event.searchText)
                    }
                    else
                    {
                        view.onClearHighLightSearchResult()
                    }

                    // Show TAB for user if they has more than 0 flight plans in Active TAB.
                    if (type == AbstractPlansJob.Type.ACTIVE)
                    {
                        LOGD(TAG, "onEvent: LoadLocalFlightPlansEvent")
                        // event.items.size includes header entries, so the comparison is against
                        // the raw list length.
                        if (event.items.isNotEmpty() && view.getFlightCount() != event.items.size)
                        {
                            view.onShowTab(AbstractPlansJob.Type.ACTIVE)
                        }
                    }

                    LOGD(TAG, "LoadLocalFlightPlansJob STATUS_ON_FINISHED: ${type.toString()} :: ${event.items.size}")
                    // The count passed to the view excludes header entries.
                    view.onPlansLoaded(event.items, getFlightPlansCount(event.items))

                    if (event.items.isNotEmpty())
                    {
                        view.onHideNoFlights()
                    }
                    else
                    {
                        // An empty list shows the no-flights view only after a fetch or while
                        // searching. Otherwise the current empty-state view is left as it is.
                        if (event.isExecutedAfterFetch || view.isSearchMode())
                        {
                            view.onShowNoFlights()
                        }
                    }
                    // When online, hiding the progress is left to the GetPlansFinishedEvent
                    // handler.
                    if (!ConnectionDetector.isConnectedToInternet())
                    {
                        view.onHideLoadingProgress()
                    }
                }
            }
        }
    }

    @Subscribe
    fun onEvent(event: SavedFlightPlanToDbEvent)
    {
        LOGD(TAG, "onEvent: SavedFlightPlanToDbEvent")
        // This event carries no type, so every registered tab reloads and asks the view to switch
        // to DRAFTS.
        uiHandler.post()
        {
            actionLoadLocalFlightPlans()
            view.onShowTab(AbstractPlansJob.Type.DRAFTS)
        }
    }

    @Subscribe
    fun onEvent(event: GetPlansFinishedEvent)
    {
        if (type != event.type)
        {
            LOGD(TAG, type.toString() + " != " + event.type)
            return
        }

        LOGD(TAG, "Get Plans Job event received with event: " + event.type + ": " + event.apiResponsePlans)

        uiHandler.post()
        {
            when (event.status)
            {
                0    ->
                {
                    view.onShowLoadingProgress()
                }
                2      ->
                {
                    view.onHideLoadingProgress()
                }
                3   ->
                {
                    view.onHideLoadingProgress()
                }
                4  ->
                {
                    if (event.apiResponsePlans != null && event.apiResponsePlans.status != null)
                    {
                        val error = event.apiResponsePlans.status.message
                        if (!TextUtils.isEmpty(error))
                        {
                            view.onHideLoadingProgress()
                            // This one message is passed to the page's own error view. Any other
                            // non-empty message goes to the shared HTTP error handler. The progress
                            // is hidden before either return.
                            if (error == "ping end point is not reachable")
                            {
                                view.onLoadingPlansError(error)
                                return@post
                            }
                            else
                            {
                                Utils.checkAndShowHttpError(event.apiResponsePlans.status)
                                return@post
                            }
                        }
                    }

                    // Reached when the response or its status is null, or when the message is
                    // empty; in those cases the progress is only hidden.
                    view.onHideLoadingProgress()
                }
                5 ->
                {
                    view.onHideLoadingProgress()
                }
            }
        }
    }

    @Subscribe
    fun onEvent(event: EditPlanFinishedEvent)
    {
        LOGD(TAG, "onEvent: EditPlanFinishedEvent")
        // Not filtered by type, so every registered tab reloads from the local database.
        uiHandler.post()
        {
            actionLoadLocalFlightPlans()
        }
    }

}
