/*
 * Supplies titles, a page count and fragments for the flight-plan pager tabs: active, draft,
 * historical and templates. The templates tab comes last, so hiding it only shrinks the reported
 * size from four to three without shifting the other indexes. showTemplates switches this and
 * tells the caller whether anything changed.
 */
package com.DradeNor.activity.plans

import lorrevio.App

import androidx.annotation.IntDef
import androidx.annotation.IntRange

import com.DradeNor.R
import com.DradeNor.activity.login.ui.Factory
import com.DradeNor.activity.plans.page.FlightPageFragment

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

class FlightPageFactory : Factory<FlightPageFragment> {
    private var showTemplates = false

    /**
     * Titles are resolved once from string resources when the factory is built, keyed by the page
     * constants.
     */
    private val pageTitles: Map<Int, String?> = mapOf(
            0 to App.getAppContext().getString(R.string.lbl_flight_plans_active),
            1 to App.getAppContext().getString(R.string.lbl_flight_plans_draft),
            2 to App.getAppContext().getString(R.string.lbl_flight_plans_historical),
            3 to App.getAppContext().getString(R.string.lbl_flight_plans_templates)
    )

    @IntDef(PAGE_ACTIVE, PAGE_DRAFT, PAGE_HISTORICAL, PAGE_TEMPLATES)
    @Retention(AnnotationRetention.SOURCE)
    annotation class FlightPage

    companion object {
        const val PAGE_ACTIVE = 0
        const val PAGE_DRAFT = 1
        const val PAGE_HISTORICAL = 2
        const val PAGE_TEMPLATES = 3

        const val PAGES_ALL = 4
        const val PAGES_WITHOUT_TEMPLATES = 3
    }

    override fun getTitle(@FlightPage position: Int): CharSequence {
        return pageTitles[position] ?: ""
    }

    /**
     * Returns true only on a real change, such as false to true, so callers refresh just then;
     * passing the current value again returns false.
     */
    fun showTemplates(showTemplates: Boolean): Boolean {
        return if (this.showTemplates != showTemplates) {
            this.showTemplates = showTemplates
            true
        } else {
            false
        }
    }

    override fun size(): Int {
        return if (showTemplates) PAGES_ALL else PAGES_WITHOUT_TEMPLATES
    }

    override fun createFragment(@IntRange(from = 0, to = 4) pageId: Int): FlightPageFragment {
        return FlightPageFragment.newInstance(pageId)
    }
}
