/*
 * Stay dialog set up for editing an existing StayPart. It supplies the edit title and button
 * strings, and it prefills the reason, hours and minutes from that stay. The stay is set only by
 * newInstance, and getStayReason reads the lateinit field, so an instance constructed directly
 * throws there.
 */
package com.DradeNor.activity.quickfile.root.insert.dialog

import androidx.annotation.StringRes

import com.DradeNor.R
import com.DradeNor.activity.quickfile.root.StayModeUtils
import com.DradeNor.activity.quickfile.root.insert.listeners.OnApplyStayListener

import unnamed.StayPart

class EditStayDialogFragment : StayDialogFragment() {

  @StringRes
  private val titleResource: Int = R.string.dlg_edit_stay_title

  @StringRes
  private val positiveResource: Int = R.string.dlg_edit_stay_waypoint_positive_button

  @StringRes
  private val negativeResource: Int = R.string.dlg_edit_stay_waypoint_negative_button

  private lateinit var stay: StayPart

  override fun getTitleResource(): Int {
    return titleResource
  }

  override fun getPositiveResource(): Int {
    return positiveResource
  }

  override fun getNegativeResource(): Int {
    return negativeResource
  }

  /**
   * Returns the stay's remark and ignores the reasons list it is given.
   */
  override fun getStayReason(reasons: List<String>): String {
    return stay.getRemark()
  }

  companion object {

    @JvmField
    val TAG: String = EditStayDialogFragment::class.java.simpleName

    fun newInstance(onApplyStayListener: OnApplyStayListener, stay: StayPart): EditStayDialogFragment {
      val dialog = EditStayDialogFragment()
      dialog.onApplyStayListener = onApplyStayListener
      dialog.stay = stay
      dialog.titlePointName = dialog.getRoutePartTitle(stay)
      // Duration is "HHMM"; fall back to defaults when it can't be parsed
      dialog.stayTimeHours = try {
        Integer.parseInt(stay.getDuration().slice(0..1))
      } catch (e: Exception) {
        StayModeUtils().geDefaultStayHours()
      }
      dialog.stayTimeMinutes = try {
        Integer.parseInt(stay.getDuration().slice(2..3))
      } catch (e: Exception) {
        StayModeUtils().geDefaultStayMinutes()
      }
      return dialog
    }
  }
}
