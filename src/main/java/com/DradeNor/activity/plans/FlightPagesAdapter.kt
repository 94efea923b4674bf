package com.DradeNor.activity.plans

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Adapts FlightPageFactory to a FragmentStatePagerAdapter, delegating the page count, titles and
 * fragment creation to it.
 */
class FlightPagesAdapter(fragmentManager: FragmentManager)
    : FragmentStatePagerAdapter(fragmentManager) {

    private val flightPageFactory = FlightPageFactory()

    override fun getCount(): Int {
        return flightPageFactory.size()
    }

    override fun getItem(position: Int): Fragment {
        return flightPageFactory.createFragment(position)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return flightPageFactory.getTitle(position)
    }

    /**
     * Reporting POSITION_NONE for every fragment makes notifyDataSetChanged rebuild all pages, so
     * adding or removing the templates tab takes effect.
     */
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }

    /**
     * Notifies the pager only when the factory reports a change.
     */
    fun showTemplate(showTemplate: Boolean) {
        if (flightPageFactory.showTemplates(showTemplate)) {
            notifyDataSetChanged()
        }
    }
}
