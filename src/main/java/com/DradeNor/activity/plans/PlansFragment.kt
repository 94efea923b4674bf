/*
 * Hosts the flight-plan lists as pages of a ViewPager kept in step with a TabLayout, and drives
 * loading, deleting and searching of those lists. Lifecycle callbacks queue background jobs
 * through App's job managers when a connection exists, and show a Snackbar when it does not. A
 * PlansPresenter gets user actions such as search text, and calls back through the PlansSearchView
 * methods to change tab counts, switch tabs, show messages or toggle the templates tab. Search
 * runs in an ActionMode whose callback owns the search field for as long as the mode is open. Tab
 * scroll buttons fade in or out from the tab strip's scroll position, which is recomputed on each
 * scroll change.
 */
package com.DradeNor.activity.plans

import lorrevio.App
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import apinew.events.FileFlightPlanFinishedEvent
import apinew.jobs.AccountSubscriptionJob
import apinew.jobs.DeleteFlightJob
import apinew.jobs.GetAccountDetailsJob
import apinew.jobs.plans.AbstractPlansJob
import com.DradeNor.R
import com.DradeNor.activity.main.MainActivity
import com.DradeNor.activity.plans.page.FlightPageFragment
import com.DradeNor.activity.plans.view.FlightTabView
import com.DradeNor.database.Db
import com.DradeNor.utils.ScreenUtils
import com.DradeNor.view.setVisible
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.EventBus
import utils.ConnectionDetector
import utils.LogUtils
import utils.LogUtils.LOGD
import utils.UserInfo

class PlansFragment : Fragment(), PlansSearchView {

    private lateinit var presenter: PlansPresenter
    private lateinit var pagerAdapter: FlightPagesAdapter

    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var tabLayoutLeft: View
    private lateinit var tabLayoutRight: View
    private lateinit var uiHandler: Handler

    private var searchTextView: TextView? = null
    private var searchClearBtn: View? = null
    /**
     * Last scrollX handled by updateTabScrollButtons; the -1 sentinel never equals a real scroll
     * position, so the next update always recomputes.
     */
    private var lastTabLayoutScrollXPosition = TAB_LAYOUT_SCROLL_X_UNDEFINED
    /**
     * Largest scrollX the tab strip can reach, i.e. content width minus visible width; the right
     * scroll button jumps here.
     */
    private var maxTabLayoutScrollXPosition = 0
    private val textWatcher = SearchTextWatcher(this)
    private val actionModeCallback = SearchActionModeCallback(this)
    private var showTemplateTab = false

    private var searchModeOn: Boolean = false

    private val onTabSelectListener = TabSelectListener()
    /**
     * The left button scrolls the strip to its start and the right one to
     * maxTabLayoutScrollXPosition, which is the value from the last recompute.
     */
    private val onTabScrollClick = View.OnClickListener { view ->
        when (view?.id) {
            R.id.frg_plans_tab_layout_right -> tabLayout.scrollX = maxTabLayoutScrollXPosition
            R.id.frg_plans_tab_layout_left -> tabLayout.scrollX = 0
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Cleared first so that only this menu's items are shown while the fragment is in front.
        menu.clear()
        inflater.inflate(R.menu.menu_flight_list, menu)
    }

    override val searchString: String
        get() {
            // Empty while the search bar is closed, because searchTextView is null outside the
            // action mode.
            return searchTextView?.text?.toString() ?: ""
        }


    /**
     * Registered on the tab strip's ViewTreeObserver in onCreateView and removed in onDestroyView.
     */
    private val onTabScrollListener = object : ViewTreeObserver.OnScrollChangedListener {
        override fun onScrollChanged() {
            updateTabScrollButtons()
        }
    }

    private var actionMode: ActionMode? = null

    private fun deleteMarkedFlights() {
        // Offline, nothing is sent. Flights marked deleted in the local database for the current
        // user's email are sent together in one DeleteFlightJob, and an empty result queues no
        // job.
        if (ConnectionDetector.isConnectedToInternet()) {
            val plansSql = Db.getFlightPlanSQL()
            val email = UserInfo.getInstance().email
            val flightPlans = plansSql.getDeletedFlights(email)
            if (!flightPlans.isEmpty())
                App.getJobManager().addJobInBackground(DeleteFlightJob(flightPlans))
        }
    }

    /**
     * True only while the search action mode is open and the field holds text, so an opened but
     * empty search counts as no search.
     */
    override val isSearchMode: Boolean
        get() = searchModeOn && searchString.isNotEmpty()

    /**
     * The type is used directly as the tab index; a missing tab or a custom view that is not a
     * FlightTabView is skipped.
     */
    override fun onChangeListCount(type: Int, flightPlansCount: Int) {
        (tabLayout.getTabAt(type)?.customView as? FlightTabView)?.setTabCount(flightPlansCount)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Scrollable or fixed tab mode depends on orientation, so it is chosen again on rotation.
        setupTabBar(newConfig.orientation)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-argument Handler binds to the looper of the thread running onCreate, so every
        // later post runs its block on the UI thread.
        uiHandler = Handler()

        pagerAdapter = FlightPagesAdapter(childFragmentManager)

        presenter = PlansPresenterImpl(this)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.frg_plans, container, false)

        viewPager = view.findViewById(R.id.frg_plans_view_pager)
        tabLayout = view.findViewById(R.id.frg_plans_tab_layout)
        tabLayoutLeft = view.findViewById(R.id.frg_plans_tab_layout_left)
        tabLayoutLeft.setOnClickListener(onTabScrollClick)

        tabLayoutRight = view.findViewById(R.id.frg_plans_tab_layout_right)
        tabLayoutRight.setOnClickListener(onTabScrollClick)

        viewPager.adapter = pagerAdapter
        // Keeps every page the adapter reports at this point alive, so switching tabs does not
        // rebuild a page and its loaded list.
        viewPager.offscreenPageLimit = pagerAdapter.count
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))
        tabLayout.addOnTabSelectedListener(onTabSelectListener)

        // All four tabs are created up front; showHideTemplatesTab later removes or restores the
        // fourth (index 3).
        for (i in 0 until 4) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(FlightTabView(context!!).apply {
                initTabView(pagerAdapter.getPageTitle(i).toString())
            }))
        }
        tabLayout.viewTreeObserver.addOnScrollChangedListener(onTabScrollListener)
        // Opens on page index 1; onShowTab maps a plan type to a page through its mCode.
        viewPager.currentItem = 1

        retainInstance = true

        val orientation = activity?.resources?.configuration?.orientation ?: Configuration.ORIENTATION_PORTRAIT
        setupTabBar(orientation)
        // Before the first layout pass both measured widths are usually 0, so this call hides both
        // scroll buttons until a scroll change recomputes them.
        updateTabScrollButtons()
        return view
    }

    override fun onDestroyView() {
        val observer = tabLayout.viewTreeObserver
        // A dead observer throws when used, so removal happens only while it is alive.
        if (observer.isAlive)
            observer.removeOnScrollChangedListener(onTabScrollListener)
        super.onDestroyView()
    }

    @Subscribe
    fun onEvent(event: FileFlightPlanFinishedEvent) {
        LogUtils.LOGD(TAG, "onEvent: FileFlightPlanFinishedEvent")

        // EventBus delivers on the posting thread by default, so the list refresh and tab switch
        // are moved onto the UI thread.
        uiHandler.post {
            // Reloads the ACTIVE list with count 0 and then shows page 0.
            App.getFlightsJobManager().addGetPlanJob(AbstractPlansJob.Type.ACTIVE, 0)
            viewPager.currentItem = 0
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_action_search) {
            presenter.actionShowSearch()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // activity!! throws if the fragment is detached while the menu is being prepared.
        val toolbar = activity!!.findViewById<View>(R.id.act_main_toolbar)

        // The toolbar belongs to the activity and is shared with other screens, so its extra
        // widgets are hidden and the title is set each time the menu is prepared.
        toolbar.run {
            findViewById<View>(R.id.planets_spinner)?.visibility = View.GONE
            findViewById<View>(R.id.quickFile)?.visibility = View.GONE
            findViewById<View>(R.id.trackingButton)?.visibility = View.GONE
            findViewById<View>(R.id.drawingOpenButton)?.visibility = View.GONE
            findViewById<TextView>(R.id.bar_title)?.setText(R.string.lbl_flights)
        }
    }

    override fun onResume() {
        super.onResume()
        deleteMarkedFlights()

        // The account jobs start after DELAY_FETCH_FLIGHT_LIST_MILLIS. isAdded is checked because
        // the delayed block can run after the fragment has been detached, and onShowMessage needs
        // the activity.
        uiHandler.postDelayed({
            if (ConnectionDetector.isConnectedToInternet()) {
                LOGD("updateList", "started")
                App.getJobManager().addJobInBackground(GetAccountDetailsJob())
                App.getJobManager().addJobInBackground(AccountSubscriptionJob())

            } else if (isAdded) {
                onShowMessage(R.string.dlg_no_internet_connection_message)
            }
        }, DELAY_FETCH_FLIGHT_LIST_MILLIS.toLong())

        // Runs right away, before the delayed account refresh.
        fetchFlightPlans()
    }

    override fun onShowMessage(@StringRes resId: Int) {
        val rootView = activity!!.findViewById<View>(R.id.act_main_frg_placeholder)
        if (rootView != null)
            Snackbar.make(rootView, resId, Snackbar.LENGTH_LONG).show()
    }

    override fun onShowTab(type: AbstractPlansJob.Type) {
        viewPager.currentItem = type.mCode
    }

    override fun onStart() {
        super.onStart()
        LOGD(TAG, "onStart")

        presenter.onStart()
        // Registered only between onStart and onStop, so FileFlightPlanFinishedEvent is ignored
        // while the fragment is not started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        LOGD(TAG, "onStop")
        presenter.onStop()
        EventBus.getDefault().unregister(this)
        // Finishing the mode runs onDestroyActionMode, which clears search state and resets the
        // lists.
        actionMode?.finish()
    }

    override fun openBP(pk: Int) {
        (activity as? MainActivity)?.open_bp_by_pk(pk)
    }

    override fun selectTab(page: Int) {
        uiHandler.post { viewPager.currentItem = page }
    }

    override fun showHideTemplatesTab(showTab: Boolean) {
        // The adapter and the tab strip are changed together, and the tab count checks stop a
        // repeat call from adding or removing a tab twice: with showTab true and 4 tabs, nothing
        // is added.
        pagerAdapter.showTemplate(showTab)

        if (showTab) {
            if (tabLayout.tabCount == 3) {
                tabLayout.addTab(tabLayout.newTab().setCustomView(FlightTabView(context!!).apply {
                    initTabView(pagerAdapter.getPageTitle(3).toString())
                }))
            }
        } else {
            if (tabLayout.tabCount == 4) {
                tabLayout.removeTabAt(3)
            }
        }

        showTemplateTab = showTab
        val orientation = activity?.resources?.configuration?.orientation ?: Configuration.ORIENTATION_PORTRAIT
        // Scroll mode depends on showTemplateTab, so the tab bar is set up again after it changes.
        setupTabBar(orientation)
    }

    override fun showSearchBar() {
        // The focus and keyboard requests below use searchTextView, which is set by
        // SearchActionModeCallback.onCreateActionMode.
        actionMode = activity?.startActionMode(actionModeCallback)
        searchTextView?.requestFocus()
        val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(searchTextView, InputMethodManager.SHOW_IMPLICIT)
    }

    override fun showSearchClearBtn(show: Boolean) {
        searchClearBtn?.setVisible(show)
    }

    private fun setupTabBar(orientation: Int) {
        lastTabLayoutScrollXPosition = TAB_LAYOUT_SCROLL_X_UNDEFINED
        // Yields true when there is no context or when ScreenUtils.isTablet returns false for it.
        val isTablet = context?.let { !ScreenUtils.isTablet(it) } ?: true
        // MODE_SCROLLABLE is used only with the templates tab shown, portrait orientation and
        // isTablet true; every other case fits the tabs with MODE_FIXED.
        if (showTemplateTab && orientation == Configuration.ORIENTATION_PORTRAIT && isTablet) {
            tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        } else {
            tabLayout.tabMode = TabLayout.MODE_FIXED
        }
    }

    private fun updateTabScrollButtons() {
        val currentTabLayoutScrollXPosition = tabLayout.scrollX
        // Worked case: content 900 px wide and strip 600 px give max 300. scrollX 0 shows only the
        // right button, 300 shows only the left, 150 shows both, and content that fits (max 0 at
        // scrollX 0) hides both.
        if (lastTabLayoutScrollXPosition != currentTabLayoutScrollXPosition) {
            lastTabLayoutScrollXPosition = currentTabLayoutScrollXPosition
            val childAt = tabLayout.getChildAt(0)
            maxTabLayoutScrollXPosition = (childAt.measuredWidth - tabLayout.measuredWidth)
            if (lastTabLayoutScrollXPosition == 0 && maxTabLayoutScrollXPosition == 0) {
                tabLayoutLeft.animate().alpha(0f)
                tabLayoutRight.animate().alpha(0f)
            } else if (lastTabLayoutScrollXPosition == 0 || lastTabLayoutScrollXPosition == maxTabLayoutScrollXPosition) {
                if (lastTabLayoutScrollXPosition == 0) {
                    tabLayoutLeft.animate().alpha(0f)
                    tabLayoutRight.animate().alpha(1f)
                } else if (lastTabLayoutScrollXPosition == maxTabLayoutScrollXPosition) {
                    tabLayoutLeft.animate().alpha(1f)
                    tabLayoutRight.animate().alpha(0f)
                }
            } else {
                tabLayoutLeft.animate().alpha(1f)
                tabLayoutRight.animate().alpha(1f)
            }
        }
    }


    fun fetchFlightPlans() {
        LOGD(TAG, "fetchFlightPlans")
        // With no fragment list, the recent-plan count comes from FlightPlansUtils; otherwise it
        // is read from the current page after a short delay.
        if (childFragmentManager.fragments == null){
            countOfRecentPlans = FlightPlansUtils.getRecentFlightPlanCount()
            fetchAllFlightPlans(countOfRecentPlans)
        }else{
            plansWithHandler()
        }
    }

    /**
     * Loads one list type with the given count, or shows the offline message.
     */
    override fun fetchFlightPlans(count: Int, type: AbstractPlansJob.Type) {
        LOGD(TAG, "fetchFlightPlans: $count")
        if (ConnectionDetector.isConnectedToInternet()) {
            LOGD(TAG, "fetchFlightPlans: started")
            App.getFlightsJobManager().addGetPlanJob(type, count)
        } else {
            LOGD(TAG, "fetchFlightPlans: no connection")
            onShowMessage(R.string.dlg_no_internet_connection_message)
        }
    }

    private fun fetchAllFlightPlans(count: Int) {
        LOGD(TAG, "fetchAllFlightPlans: $count")
        if (ConnectionDetector.isConnectedToInternet()) {
            LOGD(TAG, "fetchAllFlightPlans: started")
                // ACTIVE is requested with count 0, and the other three lists with the recent-plan
                // count.
                App.getFlightsJobManager().addGetPlanJob(AbstractPlansJob.Type.ACTIVE, 0)
                App.getFlightsJobManager().addGetPlanJob(AbstractPlansJob.Type.DRAFTS, count)
                App.getFlightsJobManager().addGetPlanJob(AbstractPlansJob.Type.HISTORIC, count)
                App.getFlightsJobManager().addGetPlanJob(AbstractPlansJob.Type.TEMPLATES, count)
        } else {
            LOGD(TAG, "fetchAllFlightPlans: no connection")
            onShowMessage(R.string.dlg_no_internet_connection_message)
        }
    }

    private fun plansWithHandler() {
        // Delayed by 100 ms before the current page is read. The fragment list is indexed by the
        // pager position; an out-of-range index, a non-FlightPageFragment or any other exception
        // falls back to the count from FlightPlansUtils.
        Handler().postDelayed({
            try {
                (childFragmentManager.fragments[viewPager.currentItem] as FlightPageFragment)
                        .also { page ->
                            countOfRecentPlans = page.getCurrentCountOfRecentPlans()
                            fetchAllFlightPlans(countOfRecentPlans)
                        }
            } catch (e: Exception) {
                countOfRecentPlans = FlightPlansUtils.getRecentFlightPlanCount()
                fetchAllFlightPlans(countOfRecentPlans)
            }
        }, 100)
    }

    /**
     * Searches the lists on every change of the search text.
     */
    private class SearchTextWatcher(private val fragment: PlansFragment) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // Runs for every edit, including the clear button setting the text to null, which
            // sends an empty string.
            fragment.presenter.actionSearch(s?.toString() ?: "")
        }
    }

    /**
     * The search bar is an action mode with a text field and a clear button. Closing it ends the
     * search and shows the full lists again.
     */
    private class SearchActionModeCallback(private val fragment: PlansFragment) : ActionMode.Callback {
        /**
         * The search field and clear button exist only while this mode is open, and the fragment's
         * references to them are set here and cleared in onDestroyActionMode.
         */
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            val view = LayoutInflater.from(fragment.context).inflate(R.layout.view_flights_search, null)
            fragment.searchTextView = view.findViewById<TextView>(R.id.view_flights_search_text).apply {
                addTextChangedListener(fragment.textWatcher)
            }
            fragment.searchClearBtn = view.findViewById<View>(R.id.view_flights_search_clear).apply {
                setOnClickListener { fragment.searchTextView?.text = null }
                setVisible(false)
            }
            mode.customView = view
            fragment.searchModeOn = true
            return true
        }

        /**
         * Returning false reports that the mode's menu was not changed.
         */
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false

        /**
         * The mode has no menu items to handle.
         */
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = false

        override fun onDestroyActionMode(mode: ActionMode) {
            // The keyboard is hidden and the watcher detached before the references are dropped,
            // so a later view does not keep calling the presenter.
            fragment.searchModeOn = false
            fragment.searchTextView?.let { textView ->
                (textView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(textView.windowToken, 0)
                textView.removeTextChangedListener(fragment.textWatcher)
            }
            fragment.searchTextView = null
            fragment.searchClearBtn = null
            fragment.actionMode = null
            // An empty query restores the full lists.
            fragment.presenter.actionSearch("")
        }
    }

    /**
     * Shows the selected tab's title in the selected colour.
     */
    private class TabSelectListener : TabLayout.OnTabSelectedListener {
        /**
         * Only FlightTabView custom views change; other tab views are left as they are.
         */
        override fun onTabSelected(tab: TabLayout.Tab) {
            (tab.customView as? FlightTabView)?.setTabSelected(true)
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            (tab.customView as? FlightTabView)?.setTabSelected(false)
        }

        /**
         * Reselecting a tab changes nothing.
         */
        override fun onTabReselected(tab: TabLayout.Tab) {}
    }

    companion object {

        /**
         * Delay in milliseconds before the account jobs queued in onResume.
         */
        const val DELAY_FETCH_FLIGHT_LIST_MILLIS = 200
        const val TAB_LAYOUT_SCROLL_X_UNDEFINED = -1
        @JvmField
        val TAG: String = PlansFragment::class.java.simpleName
        /**
         * Companion state shared by every PlansFragment instance and set to the last count passed
         * to fetchAllFlightPlans.
         */
        var countOfRecentPlans: Int = 0
    }
}
