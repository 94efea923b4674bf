/*
 * Contract for a pager page source: icons for each position, a page count, and creating a page of
 * type T from an InsertAfterPage and a selection listener.
 */
package com.DradeNor.activity.quickfile.root.insert.after.root

import androidx.annotation.DrawableRes

import com.DradeNor.activity.quickfile.root.insert.listeners.OnSelectPointListener

interface PageFactory<T> {

  @DrawableRes
  fun getTitleDrawable(position: Int): Int

  fun getSelectedTitleDrawable(position: Int): Int

  fun size(): Int

  fun createFragment(page: InsertAfterPage?, listener: OnSelectPointListener?): T
}
