/*
 * Supplies the tab icons and the point-picking fragment for each page of the insert-after pager.
 * Each position is first resolved to an InsertAfterPage through InsertAfterPage.getPageByPosition,
 * and the page count comes from InsertAfterPage.pagesCount. The single Location given at
 * construction is passed to every fragment this factory creates, so all pages measure from the
 * same place.
 */
package com.DradeNor.activity.quickfile.root.insert.after.root

import android.location.Location

import androidx.fragment.app.Fragment

import com.DradeNor.R
import com.DradeNor.activity.quickfile.root.insert.after.page.AirportPickPointFragment
import com.DradeNor.activity.quickfile.root.insert.after.page.AllPickPointFragment
import com.DradeNor.activity.quickfile.root.insert.after.page.CityPickPointFragment
import com.DradeNor.activity.quickfile.root.insert.after.page.WaypointPickPointFragment
import com.DradeNor.activity.quickfile.root.insert.after.root.InsertAfterPage.PAGE_AIRPORTS
import com.DradeNor.activity.quickfile.root.insert.after.root.InsertAfterPage.PAGE_ALL
import com.DradeNor.activity.quickfile.root.insert.after.root.InsertAfterPage.PAGE_CITIES
import com.DradeNor.activity.quickfile.root.insert.after.root.InsertAfterPage.PAGE_WAYPOINTS
import com.DradeNor.activity.quickfile.root.insert.listeners.OnSelectPointListener

class InsertAfterPageFactory(
  private val location: Location
): PageFactory<Fragment> {

  /**
   * Any position that does not resolve to waypoints, cities or airports gets the "all" icon,
   * including PAGE_ALL.
   */
  override fun getSelectedTitleDrawable(position: Int): Int {
    return when (InsertAfterPage.getPageByPosition(position)) {
      PAGE_WAYPOINTS -> R.drawable._ic_selected_waypoint_tab
      PAGE_CITIES -> R.drawable._ic_selected_city_tab
      PAGE_AIRPORTS -> R.drawable._ic_selected_airport_tab
      else -> R.drawable._ic_selected_all_tab
    }
  }

  /**
   * Uses the same page mapping as getSelectedTitleDrawable, so a tab's normal and selected icons
   * always belong to the same page.
   */
  override fun getTitleDrawable(position: Int): Int {
    return when (InsertAfterPage.getPageByPosition(position)) {
      PAGE_WAYPOINTS -> R.drawable._ic_waypoint_tab
      PAGE_CITIES -> R.drawable._ic_city_tab
      PAGE_AIRPORTS -> R.drawable._ic_airport_tab
      else -> R.drawable._ic_all_tab
    }
  }

  override fun size(): Int {
    return InsertAfterPage.pagesCount
  }

  /**
   * Null or unmatched pages fall through to the airport fragment, so a fragment is always
   * returned.
   */
  override fun createFragment(page: InsertAfterPage?, listener: OnSelectPointListener?): Fragment {
    return when (page) {
      PAGE_WAYPOINTS -> WaypointPickPointFragment.newInstance(page, listener, location)
      PAGE_CITIES -> CityPickPointFragment.newInstance(page, listener, location)
      PAGE_AIRPORTS -> AirportPickPointFragment.newInstance(page, listener, location)
      PAGE_ALL -> AllPickPointFragment.newInstance(page, listener, location)
      else -> AirportPickPointFragment.newInstance(page, listener, location)
    }
  }
}
