/*
 * Stay dialog set up for adding a stay at a newly inserted point. It supplies only the add-stay
 * title and button strings, and it takes the title point name from the given route part.
 */
package com.DradeNor.activity.quickfile.root.insert.dialog

import androidx.annotation.StringRes

import com.DradeNor.R
import com.DradeNor.activity.quickfile.root.insert.listeners.OnApplyStayListener

import unnamed.RoutePart

class InsertStayDialogFragment : StayDialogFragment() {

  @StringRes
  private val titleResource: Int = R.string.dlg_add_stay_title

  @StringRes
  private val positiveResource: Int = R.string.dlg_insert_stay_waypoint_positive_button

  @StringRes
  private val negativeResource: Int = R.string.dlg_insert_stay_waypoint_negative_button

  override fun getTitleResource(): Int {
    return titleResource
  }

  override fun getPositiveResource(): Int {
    return positiveResource
  }

  override fun getNegativeResource(): Int {
    return negativeResource
  }

  companion object {

    @JvmField
    val TAG: String = InsertStayDialogFragment::class.java.simpleName

    /**
     * Unlike the edit variant, no StayPart is attached here, and the hours, minutes and reason are
     * not set here.
     */
    fun newInstance(onApplyStayListener: OnApplyStayListener, newPoint: RoutePart): InsertStayDialogFragment {
      val dialog = InsertStayDialogFragment()
      dialog.onApplyStayListener = onApplyStayListener
      dialog.titlePointName = dialog.getRoutePartTitle(newPoint)
      return dialog
    }
  }
}
