/*
 * Provides an abstract base dialog for editing a stay: an hour picker, a minute picker, a text
 * summary of the chosen time and an upper-cased reason field with autocomplete from the reason
 * history. Subclasses supply the title and button texts and may override the initial reason.
 * Callers set titlePointName, the stay fields and onApplyStayListener before the dialog is
 * created. Picker changes write back into stayTimeHours and stayTimeMinutes, refresh the summary
 * and toggle the apply button. Apply packs the picker values into a time string, passes it with
 * the reason to the listener, then dismisses.
 */
package com.DradeNor.activity.quickfile.root.insert.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.view.ContextThemeWrapper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.NumberPicker
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.DradeNor.R
import com.DradeNor.activity.quickfile.root.StayModeUtils
import com.DradeNor.activity.quickfile.root.insert.listeners.OnApplyStayListener
import com.DradeNor.database.model.Airport
import com.DradeNor.database.model.Waypoint
import com.DradeNor.view.setVisible

import unnamed.BaseStayPoint
import unnamed.RoutePart
import unnamed.StayPart
import unnamed.VrpWaypointPart

import utils.Utils

/**
 * Handles its own clicks and picker changes, dispatching on the view id in onClick and
 * onValueChange.
 */
abstract class StayDialogFragment : DialogFragment(), View.OnClickListener, NumberPicker.OnValueChangeListener {

    /**
     * Picker ranges; wheel wrapping is turned off, so the hour stops at 99 and the minute at 59
     * instead of rolling over.
     */
    companion object {
        const val MIN_HOURS = 0
        const val MAX_HOURS = 99

        const val MIN_MINUTES = 0
        const val MAX_MINUTES = 59
    }

    lateinit var tvReason: AutoCompleteTextView
    lateinit var npHour: NumberPicker
    lateinit var npMinute: NumberPicker

    lateinit var tvStayTime: TextView
    lateinit var tvApply: TextView
    lateinit var pickerContainer: View

    var titlePointName = ""

    /**
     * Seeded from StayModeUtils defaults; set these before onCreateDialog, which copies them into
     * the pickers and the summary text.
     */
    var stayTimeHours = StayModeUtils().geDefaultStayHours()
    var stayTimeMinutes = StayModeUtils().geDefaultStayMinutes()

    abstract fun getTitleResource(): Int
    abstract fun getPositiveResource(): Int
    abstract fun getNegativeResource(): Int

    /**
     * Receives the formatted time and reason on apply; when null, apply only dismisses the dialog.
     */
    var onApplyStayListener: OnApplyStayListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Needs an attached activity; inflated with no parent because the AlertDialog supplies the
        // window.
        val view: View = activity!!.layoutInflater.inflate(R.layout.frg_dlg_edit_stay_waypoint, null)
        view.findViewById<TextView>(R.id.dlg_edit_stay_title)?.setText(getTitleResource())
        view.findViewById<TextView>(R.id.dlg_edit_stay_title_point_name)?.text = titlePointName
        view.findViewById<View>(R.id.frg_dlg_stay_vre_cancel).setOnClickListener(this)
        view.findViewById<TextView>(R.id.frg_dlg_stay_vre_apply).also { tv ->
            tvApply = tv
            tv.setText(getPositiveResource())
            tv.setOnClickListener(this)
        }

        pickerContainer = view.findViewById(R.id.dlg_edit_stay_picker_container)

        npHour = view.findViewById<NumberPicker>(R.id.dlg_edit_stay_hour_picker).also { np ->
            np.minValue = MIN_HOURS
            np.maxValue = MAX_HOURS
            np.wrapSelectorWheel = false
            np.value = stayTimeHours
            np.setOnValueChangedListener(this)
        }
        npMinute = view.findViewById<NumberPicker>(R.id.dlg_edit_stay_minute_picker).also { np ->
            np.minValue = MIN_MINUTES
            np.maxValue = MAX_MINUTES
            np.wrapSelectorWheel = false
            np.value = stayTimeMinutes
            np.setOnValueChangedListener(this)
        }

        tvStayTime = view.findViewById<TextView>(R.id.dlg_edit_stay_time).also { tv ->
            tv.text = getTimeString()
            tv.setOnClickListener(this)
        }

        // Reason input is forced to upper case and capped at the length taken from resources.
        tvReason = view.findViewById<AutoCompleteTextView>(R.id.dlg_edit_stay_reason).also { v ->
            val maxLen = resources.getInteger(R.integer.waypoint_manager_stay_stay_max_length)
            v.filters = arrayOf<InputFilter>(InputFilter.AllCaps(), InputFilter.LengthFilter(maxLen))

            val items = StayModeUtils().reasonHistory()
            // The adapter is attached only when there is history; the field is then prefilled from
            // getStayReason, which by default gives the last history entry, or null and so an
            // empty field when the list is empty.
            if (items.isNotEmpty()) {
                val adapter = ArrayAdapter(context!!, android.R.layout.simple_list_item_1, items)
                v.setAdapter(adapter)
            }
            v.setText(getStayReason(items))
        }

        // The cancel and apply controls come from the inflated layout, not from the builder's own
        // buttons.
        val MyAlertDialogStyle = ContextThemeWrapper(context, R.style.RRDialogThemeSingleButton)
        return AlertDialog.Builder(MyAlertDialogStyle)
            .setView(view)
            .setCancelable(true)
            .create()
    }

    /**
     * Override it if initial stay text should be set for particular waypoint mode.
     */
    open fun getStayReason(reasons: List<String>): String? {
        return reasons.lastOrNull()
    }

    // Display title of a route part, chosen by its numeric type code.
    fun getRoutePartTitle(routePart: RoutePart): String {
        // Some cases cut toRouteString at the first "/", keeping the whole string if there is
        // none. Case 500 falls back from ICAO to name to "ZZZZ". Case 513 unwraps the stay part's
        // base point and recurses on that point, returning "" if any link in that chain is
        // missing.
        return when (routePart.type) {
            502 -> routePart.toRouteString()
            503 -> (routePart as VrpWaypointPart).urn
            505, 506 -> routePart.toRouteString().substringBefore("/")
            501 -> (routePart.original as? Waypoint)?.toRouteString() ?: ""
            500 -> {
                val airport = routePart.original as? Airport
                when {
                    airport == null -> "ZZZZ"
                    airport.icao.isNotEmpty() -> airport.icao
                    airport.name.isNotEmpty() -> airport.name
                    else -> "ZZZZ"
                }
            }
            504 -> Utils.trimSecondsFromCoordinate(
                routePart.toRouteString().substringBefore("/")
            )
            513 -> {
                val baseStayPoint = (routePart as? StayPart)?.routePoint as? BaseStayPoint ?: return ""
                val routePoint = baseStayPoint.point ?: return ""
                getRoutePartTitle(routePoint)
            }
            else -> ""
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.frg_dlg_stay_vre_cancel -> {
                dialog?.dismiss()
            }
            R.id.frg_dlg_stay_vre_apply -> {
                // Reads the pickers directly and joins hours with zero-padded minutes: 1 h 5 min
                // gives "105", 12 h 5 min gives "1205", and that string is then passed to
                // StayModeUtils.formatStayTime.
                val stayTime = StayModeUtils().formatStayTime("%d%02d".format(npHour.value, npMinute.value))
                // An empty reason is replaced by the default reason string.
                val stayText = if (tvReason.text.toString().isEmpty())
                    context!!.getString(R.string.lbl_stay_default_reason)
                else
                    tvReason.text.toString()
                onApplyStayListener?.onApplyStayInfo(stayTime, stayText)
                dialog?.dismiss()
            }
            R.id.dlg_edit_stay_time -> {
                // Tapping the summary toggles the pickers, takes focus off the reason field and
                // hides the keyboard.
                pickerContainer.setVisible(pickerContainer.visibility != View.VISIBLE)
                tvReason.clearFocus()
                hideKeyboard()
            }
        }
    }

    /**
     * Built from the fields, not the pickers. The hour part appears only when hours exceed zero,
     * and the singular label is used for values of 1 or less. For 1 h 30 min the parts are "1",
     * the hour label, "30" and the minutes label, joined by spaces.
     */
    private fun getTimeString(): String {
        val timeParts = mutableListOf<String>()
        if (stayTimeHours > 0) {
            timeParts.add(stayTimeHours.toString())
            timeParts.add(
                if (stayTimeHours > 1) getString(R.string.lbl_dlg_edit_stay_time_hours)
                else getString(R.string.lbl_dlg_edit_stay_time_hour)
            )
        }
        timeParts.add(stayTimeMinutes.toString())
        timeParts.add(
            if (stayTimeMinutes > 1) getString(R.string.lbl_dlg_edit_stay_time_minutes)
            else getString(R.string.lbl_dlg_edit_stay_time_minute)
        )
        return timeParts.joinToString(" ")
    }

    /**
     * Keeps the fields in step with the pickers, so the summary and the apply state follow the
     * current choice.
     */
    override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
        when (picker?.id) {
            R.id.dlg_edit_stay_hour_picker -> {
                stayTimeHours = newVal
                tvStayTime.text = getTimeString()
                updateApplyButtonEnable()
            }
            R.id.dlg_edit_stay_minute_picker -> {
                stayTimeMinutes = newVal
                tvStayTime.text = getTimeString()
                updateApplyButtonEnable()
            }
        }
    }

    /**
     * Uses the reason field's window token. The returned true is ignored by onClick.
     */
    private fun hideKeyboard(): Boolean {
        val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(tvReason.windowToken, 0)
        return true
    }

    private fun updateApplyButtonEnable() {
        // True exactly when the total stay is above zero: either minutes are above zero, or hours
        // are above zero with zero minutes. 0 h 0 min disables apply and greys its text.
        if (stayTimeMinutes > 0 || stayTimeHours > 0 && stayTimeMinutes == 0) {
            tvApply.isEnabled = true
            tvApply.setTextColor(ContextCompat.getColor(context!!, R.color.rr_white))
        } else {
            tvApply.isEnabled = false
            tvApply.setTextColor(ContextCompat.getColor(context!!, R.color.rr_light_one_35))
        }
    }
}
