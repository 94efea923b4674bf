/*
 * ViewPager adapter that hands every count, icon and page request to an InsertAfterPageFactory,
 * resolving each position to an InsertAfterPage first. The listener and location are fixed at
 * construction. A null fm or location throws at construction because of the non-null assertions.
 */
package com.DradeNor.activity.quickfile.root.insert.after.root

import android.location.Location

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.DradeNor.activity.quickfile.root.insert.listeners.OnSelectPointListener

class InsertAfterPagesAdapter(
  fm: FragmentManager?,
  listener: OnSelectPointListener,
  location: Location?
): FragmentStatePagerAdapter(fm!!) {

  /**
   * This initializer runs before the init block, so a null location fails here, before the
   * listener is stored.
   */
  private val pageFactory: InsertAfterPageFactory = InsertAfterPageFactory(location!!)
  private val onSelectPointListener: OnSelectPointListener

  fun getPageIcon(position: Int): Int {
    return pageFactory.getTitleDrawable(position)
  }

  fun getSelectedPageIcon(position: Int): Int {
    return pageFactory.getSelectedTitleDrawable(position)
  }

  init {
    onSelectPointListener = listener
  }

  override fun getCount(): Int {
    return pageFactory.size()
  }

  /**
   * Each call builds a new fragment from the factory, and the fragment receives the stored
   * listener.
   */
  override fun getItem(position: Int): Fragment {
    val page = InsertAfterPage.getPageByPosition(position)
    return pageFactory.createFragment(page, onSelectPointListener)
  }

  // Pages are always recreated when the data set changes
  override fun getItemPosition(`object`: Any): Int {
    return POSITION_NONE
  }
}
