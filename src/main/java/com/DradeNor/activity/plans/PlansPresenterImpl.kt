/*
 * Drives the flight-plans screen: it decides whether the templates tab shows, runs searches across
 * the plan types and relays tab-selection events to the view. Two feature presenters report
 * template and briefing-only state separately, and both answers are stored and combined before the
 * view is touched. Search results are posted on EventBus rather than returned. Calls to onStart
 * and onStop must pair, because they register and unregister this object on the default EventBus
 * and start and stop both feature presenters.
 */
package com.DradeNor.activity.plans

import lorrevio.App

import apinew.jobs.plans.AbstractPlansJob
import apinew.jobs.plans.LoadLocalFlightPlansJob

import com.DradeNor.features.briefingonly.BriefingOnlyPresenter
import com.DradeNor.features.briefingonly.BriefingOnlyView
import com.DradeNor.features.template.TemplatesTabPresenter
import com.DradeNor.features.template.TemplatesTabView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import utils.UserInfo

class PlansPresenterImpl(private val view: PlansSearchView) : PlansPresenter {

    /**
     * The scope runs on the main dispatcher, so each search below executes on the main thread.
     */
    private val searchJob = Job()
    private val searchScope = CoroutineScope(Dispatchers.Main + searchJob)

    private val briefingOnlyPresenter: BriefingOnlyPresenter

    private val templatesEnabledPresenter: TemplatesTabPresenter
    /**
     * Null until the matching presenter first reports, which lets refreshTemplatesTab wait for
     * both answers.
     */
    private var templatesEnabled: Boolean? = null
    private var briefingOnly: Boolean? = null

    init {
        briefingOnlyPresenter = BriefingOnlyPresenter(App.getFeatureManager(), object : BriefingOnlyView {
            override fun onBriefingOnlyModeDisabled() {
                briefingOnly = false
                refreshTemplatesTab()
            }

            override fun onBriefingOnlyModeEnabled() {
                briefingOnly = true
                refreshTemplatesTab()
            }
        })

        templatesEnabledPresenter = TemplatesTabPresenter(App.getFeatureManager(), object : TemplatesTabView {
            override fun onTemplatesDisabled() {
                templatesEnabled = false
                refreshTemplatesTab()
            }

            override fun onTemplatesEnabled() {
                templatesEnabled = true
                refreshTemplatesTab()
            }
        })
    }

    private fun performSearch(type: AbstractPlansJob.Type, text: String) {
        // Posts an event only when the job returns a list; a null result sends nothing for that
        // type.
        val list = LoadLocalFlightPlansJob.doWork(type, UserInfo.getInstance().email, text)

        list?.let {
            EventBus.getDefault().post(LoadLocalFlightPlansJob.LoadLocalFlightPlansEvent(2,
                    type,
                    it,
                    text,
                    true))
        }
    }

    private fun refreshTemplatesTab() {
        // Returns early while either flag is still unknown. Once both are set, templates on with
        // briefing-only off shows the tab, and any other pair hides it.
        val isTemplatesEnabled: Boolean = templatesEnabled ?: return
        val isBriefingOnly: Boolean = briefingOnly ?: return
        view.showHideTemplatesTab(isTemplatesEnabled && !isBriefingOnly)
    }

    override fun onStart() {
        EventBus.getDefault().register(this)

        briefingOnlyPresenter.onStart()
        templatesEnabledPresenter.onStart()
    }

    override fun onStop() {
        briefingOnlyPresenter.onStop()
        templatesEnabledPresenter.onStop()

        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(event: SelectFlightsTabEvent) {
        view.selectTab(event.page)
    }

    override fun actionSearch(text: String) {
        // The clear button shows only for non-empty text. The four plan types are then searched in
        // order within a single coroutine.
        actionShowSearchClear(text.isNotEmpty())

        searchScope.launch {
            performSearch(AbstractPlansJob.Type.ACTIVE, text)
            performSearch(AbstractPlansJob.Type.DRAFTS, text)
            performSearch(AbstractPlansJob.Type.HISTORIC, text)
            performSearch(AbstractPlansJob.Type.TEMPLATES, text)
        }
    }

    override fun actionShowSearch() {
        view.showSearchBar()
    }

    override fun actionShowSearchClear(show: Boolean) {
        view.showSearchClearBtn(show)
    }
}
