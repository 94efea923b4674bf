/*
 * Shows one status tab of flight plans in a swipe-to-refresh list with sticky headers. Loading is
 * handed to a presenter, and opening plans, messages and list counts go to the parent fragment.
 * onCreate reads the tab's status type, builds the adapter, whose click callbacks open a plan or a
 * template menu, and creates the presenter. onCreateView wires the list and a scroll listener that
 * asks for more plans near the end. The presenter answers through the FlightPageView callbacks,
 * while start, resume and stop are forwarded to it.
 */
package com.DradeNor.activity.plans.page

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import apinew.jobs.plans.AbstractPlansJob
import com.DradeNor.R
import com.DradeNor.activity.briefing.MainActivityListeners
import com.DradeNor.activity.main.MainActivity
import com.DradeNor.activity.plans.OnActionListener
import com.DradeNor.activity.plans.TemplateMenuHandler
import com.DradeNor.activity.plans.dialog.FlightMenuTemplateDialog
import com.DradeNor.activity.plans.model.PlanDataWithHeader
import com.DradeNor.activity.plans.view.StickyHeaderDecoration
import com.DradeNor.database.Db
import utils.ConnectionDetector
import utils.LogUtils.LOGD

class FlightPageFragment : Fragment(), FlightPageView, SwipeRefreshLayout.OnRefreshListener{

    /**
     * Position of an AbstractPlansJob.Type; it is set once in onCreate, given to the presenter,
     * and sent back with each count so the parent knows which tab changed.
     */
    private var statusType = 0

    lateinit var adapter: FlightPlansAdapter
    private var recyclerView: RecyclerView? = null
    private var noDataView: View? = null
    /**
     * Stays null unless the parent fragment implements OnActionListener, and then every parent
     * call (openBP, messages, refresh, counts) does nothing.
     */
    private var onActionListener: OnActionListener? = null
    /**
     * Null when the host context is not a MainActivityListeners; it is handed on to the template
     * menu handler as is.
     */
    private var mainActivityListener: MainActivityListeners? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    lateinit var headerDecoration: StickyHeaderDecoration

    lateinit var presenter: FlightPagePresenter

    private fun hideTemplateMenu() {
        // The dialog is found by tag, so the menu can still be dismissed after it was shown from
        // an earlier callback; it is dismissed only when its dialog exists and is showing.
        val flightMenuTemplateDialog = fragmentManager?.findFragmentByTag(FlightMenuTemplateDialog.TAG) as DialogFragment?
        if (flightMenuTemplateDialog != null && flightMenuTemplateDialog.dialog != null && flightMenuTemplateDialog.dialog!!.isShowing) {
            flightMenuTemplateDialog.dismiss()
        }
    }

    // selectionY is already relative to the content view
    private fun showTemplateMenu(selectionY: Int, selectionHeight: Int, templatePk: Int, ownerId: String) {
        val contentView = activity?.window?.decorView?.findViewById<View>(android.R.id.content)
        if (contentView != null) {
            val contentViewLocation = IntArray(2)
            contentView.getLocationOnScreen(contentViewLocation)
        }
        val userSQL = Db.getUserSQL()
        val loginnedUser = userSQL.loginnedUser

        // A null logged-in user makes this false, so the menu is built as for someone else's
        // template.
        val isMyTemplate = ownerId == loginnedUser?.userId

        // fragmentManager!! throws if the fragment is not attached when a click arrives.
        val handler = TemplateMenuHandler(templatePk, fragmentManager!!, presenter, mainActivityListener)
        val newInstance = FlightMenuTemplateDialog.newInstance(selectionY, selectionHeight, isMyTemplate, handler)
        newInstance.show(fragmentManager!!, FlightMenuTemplateDialog.TAG)
    }

    fun getCurrentCountOfRecentPlans(): Int{
        return presenter.currentCountOfRecentPlans
    }

    override fun getFlightCount(): Int {
        return adapter.itemCount
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mainActivityListener = context as? MainActivityListeners
    }

    override fun onClearHighLightSearchResult() {
        this.adapter.onHighLightSearchResult(null)
    }

    override fun getSearchString(): String {
        // A null search string from the listener, or a missing listener, becomes an empty string.
        return if(onActionListener?.searchString !=null){
            onActionListener?.searchString!!
        }else{
            ""
        }
    }

    override fun isSearchMode(): Boolean {
        return onActionListener?.isSearchMode?: false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebinds every row so they are laid out again for the new configuration; the template
        // menu is then closed because its anchor position no longer matches.
        adapter.notifyDataSetChanged()
        hideTemplateMenu()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Falls back to the ALL position when there are no arguments or the key is absent;
        // newInstance stores the id as a boxed Int, which getInt reads back.
        statusType = arguments?.getInt(BUNDLE_KEY_INT_ID, AbstractPlansJob.Type.ALL.getPosition())
            ?: AbstractPlansJob.Type.ALL.getPosition()

        if (parentFragment is OnActionListener)
            onActionListener = parentFragment as OnActionListener
        else LOGD(TAG, "parent fragment should implement OnShowTab interface")

        // Both callbacks load the plan from the database by pk on each click before choosing what
        // to do.
        adapter = FlightPlansAdapter(LayoutInflater.from(context),  object : FlightPlansAdapter.OnFlightClickListener {
            // Templates open the template menu; any other plan is opened through openBP, after a
            // toast if it has no server plan id.
            override fun onFlightClick(viewY: Int, viewHeight: Int, flightPk: Int) {
                val flightPlan = Db.getFlightPlanSQL().getFlightPlan(flightPk)
                val isTemplate = flightPlan?.status == "template"
                if (isTemplate) {
                    var parentViewY = 0
                    val contentView = activity?.window?.decorView?.findViewById<View>(android.R.id.content)
                    if (contentView != null) {
                        val contentViewLocation = IntArray(2)
                        contentView.getLocationOnScreen(contentViewLocation)
                        // Screen Y of the content view's top, so a row at screen Y 400 under a
                        // content top of 80 is passed to the menu as 320.
                        parentViewY = contentViewLocation[1]
                    }
                    // flightPlan is non-null here because its status matched, but ownerId!! throws
                    // when a template has no owner.
                    this@FlightPageFragment.showTemplateMenu(viewY - parentViewY, viewHeight, flightPlan!!.pk, flightPlan!!.ownerId!!)
                } else {
                    // A null plan also counts as saved locally, because isNullOrEmpty is true for
                    // a null planId.
                    val isSavedPlan = flightPlan?.planId.isNullOrEmpty()
                    if (isSavedPlan) {
                        (activity as? MainActivity)?.toast(getString(R.string.msg_local_saved_plan_need_sync))
                    }
                    onActionListener?.openBP(flightPk)
                }
            }

            // Long press only reacts to templates; for other plans it does nothing.
            override fun onFlightLongClick(viewY: Int, viewHeight: Int, flightPk: Int) {
                val flightPlan = Db.getFlightPlanSQL().getFlightPlan(flightPk)
                val isTemplate = flightPlan?.status == "template"
                if (isTemplate) {
                    var parentViewY = 0
                    val contentView = activity?.window?.decorView?.findViewById<View>(android.R.id.content)
                    if (contentView != null) {
                        val contentViewLocation = IntArray(2)
                        contentView.getLocationOnScreen(contentViewLocation)
                        parentViewY = contentViewLocation[1]
                    }
                    this@FlightPageFragment.showTemplateMenu(viewY - parentViewY, viewHeight, flightPlan!!.pk, flightPlan!!.ownerId!!)
                }
            }
        })

        // The decoration shares the adapter so its headers follow the same items.
        headerDecoration = StickyHeaderDecoration(adapter, false)

        val existedFlightPlansCount: Int = FlightPagePresenterImpl.recentPlansCount
        presenter = FlightPagePresenterImpl(statusType, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LOGD(TAG, "onCreateView")

        val rootView = inflater.inflate(R.layout.frg_flight_plan, container, false)
        noDataView = rootView.findViewById(R.id.frg_flights_no_data)
        swipeRefreshLayout = rootView.findViewById(R.id.frg_flight_plans_swipe_refresh)

        swipeRefreshLayout?.setOnRefreshListener(this)
        swipeRefreshLayout?.setColorSchemeResources(R.color.swipe_1, R.color.swipe_2, R.color.swipe_1, R.color.swipe_2)

        val lm = LinearLayoutManager(context)

        recyclerView = rootView.findViewById(R.id.frg_flight_plans_recycler_view)
        recyclerView?.setLayoutManager(lm)
        recyclerView?.setAdapter(adapter)

        recyclerView?.addItemDecoration(headerDecoration)
        // Paging is only checked when scrolling stops, so one fling triggers at most one request.
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val totalItemCount = lm.itemCount
                    val lastVisibleItem = lm.findLastVisibleItemPosition()
                    LOGD(TAG, "totalItemCount: $totalItemCount; lastVisibleItem: $lastVisibleItem")
                    // No load-more while a refresh is running, which avoids two overlapping
                    // fetches.
                    if (!swipeRefreshLayout!!.isRefreshing) {
                        // load more once the list is scrolled close to its end
                        if (totalItemCount <= lastVisibleItem + 2) {
                            // With 20 items and the last visible position at 18, 20 <= 20 holds
                            // and more are requested.
                            presenter.actionFetchMoreFlightPlans()
                        }
                    }
                }
            }
        })

        // The same instance, with its adapter and presenter, is kept across configuration changes.
        retainInstance = true
        return rootView
    }

    override fun onHideLoadingProgress() {
        LOGD(TAG, "onHideLoadingProgress")
        swipeRefreshLayout?.isRefreshing = false
    }

    override fun onHideNoFlights() {
        noDataView?.visibility = View.GONE
    }

    override fun onHighLightSearchResult(searchText: String) {
        this.adapter.onHighLightSearchResult(searchText)
    }

    override fun onLoadingPlansError(message: String) {
        LOGD(TAG, "onLoadingPlansError: $message")
        // A loading error only stops the spinner; the list keeps its current items.
        this.onHideLoadingProgress()
    }

    override fun onNoIntentConnection() {
        LOGD(TAG, "onNoIntentConnection")
        this.onHideLoadingProgress()
        this.onActionListener?.onShowMessage(R.string.dlg_no_internet_connection_message)
    }

    override fun onPause() {
        super.onPause()
        hideTemplateMenu()
    }

    override fun onPlansLoaded(items: List<PlanDataWithHeader>, flightPlansCount: Int) {
        LOGD(TAG, "onPlansLoaded: ${items.size}")
        this.onHideLoadingProgress()
        // Progress is hidden first, so a detached fragment still stops the spinner before bailing
        // out.
        this.context ?: return
        LayoutInflater.from(this.context)?:return
        adapter.resetList(items)
        // The total count can differ from items.size, since headers are mixed into items.
        onActionListener?.onChangeListCount(statusType, flightPlansCount)
    }

    override fun onRefresh() {
        LOGD(TAG, "onRefresh")
        // A manual refresh goes through the parent with the presenter's current recent-plan count,
        // not through the presenter's own refresh action.
        if (ConnectionDetector.isConnectedToInternet()) {
            if (onActionListener != null) {
                val recentPlansCount: Int = getCurrentCountOfRecentPlans()
                onActionListener?.fetchFlightPlans(recentPlansCount, AbstractPlansJob.Type.getByType(statusType))
            }
        } else {
            LOGD(TAG, "onRefresh: no connection")
            onHideLoadingProgress()
            this.onActionListener?.onShowMessage(R.string.dlg_no_internet_connection_message)
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onShowLoadingProgress() {
        LOGD(TAG, "onShowLoadingProgress")
        swipeRefreshLayout?.let {
            // Only sets refreshing when it is not already on, so repeated calls do not restart the
            // indicator.
            if (!it.isRefreshing) {
                it.setRefreshing(true)
            }
        }
    }

    override fun onShowNoFlights() {
        noDataView?.visibility = View.VISIBLE
    }

    override fun onShowTab(type: AbstractPlansJob.Type) {
        this.onActionListener?.onShowTab(type)
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
        LOGD(TAG, "onStart")
    }

    override fun onStop() {
        LOGD(TAG, "onStop")
        // The presenter is stopped before the fragment's own stop runs.
        this.presenter.onStop()
        super.onStop()
    }

    companion object {
        @JvmField
        val TAG: String = FlightPageFragment::class.java.simpleName
        const val BUNDLE_KEY_INT_ID = "BUNDLE_KEY_INT_ID"

        @JvmStatic
        fun newInstance(id: Int): FlightPageFragment {
            // The id should be an AbstractPlansJob.Type position, as onCreate reads it that way.
            return FlightPageFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(BUNDLE_KEY_INT_ID, id)
                }
            }
        }
    }
}
