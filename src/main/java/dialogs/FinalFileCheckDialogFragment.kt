/*
 * Shows a confirmation screen for a flight plan draft before it is saved or filed. It inflates one
 * layout, fills each section from the PlanDraft, and reports the chosen action through Listener.
 * newInstance must set the draft, flags and listener before onCreateDialog runs its init steps in
 * sequence. Field 18 text is fetched on an IO coroutine from the pre-filing status check and
 * posted back on the main thread; onDestroy cancels that job. The crew radio group writes cis,
 * which goes to onActionSaveFile and is carried over when the dialog is reopened after a
 * configuration change.
 */
package dialogs

import lorrevio.App

import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import apinew.model.Field18
import apinew.rest.HttpWrapper

import com.DradeNor.R
import com.DradeNor.activity.quickfile.FlightRule
import com.DradeNor.activity.quickfile.PlanDraft
import com.DradeNor.database.Db
import com.DradeNor.database.model.Airport
import com.DradeNor.dialogs.DialogManager
import com.DradeNor.library.preferences.SharedPreferencesManager
import com.DradeNor.library.preferences.SharedPreferenceConstants
import com.DradeNor.utils.ScreenUtils
import com.DradeNor.view.setVisible

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import com.dradenor.routeparser.model.IRoutePoint
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
class FinalFileCheckDialogFragment : DialogFragment() {

    /**
     * When true, the title and positive button use the "file" strings, and the save-as-template
     * button is hidden.
     */
    private var isFiling = false
    /**
     * When true, the day and month of flight are hidden, the label prefix becomes the template
     * name string, and the save-as-template button is hidden.
     */
    private var isTemplate = false
    private var templatesEnabled = false
    /**
     * Set only through newInstance, and read by every init step and by onConfigurationChanged.
     */
    private lateinit var planDraft: PlanDraft
    /**
     * Callbacks check isInitialized first, so a missing listener only skips the callback and the
     * dialog still dismisses.
     */
    private lateinit var listener: Listener
    /**
     * Chooses which crew radio button is checked first: the sync option when true, the manual
     * option when false.
     */
    private var cisAutomatic = false
    /**
     * Stays CISOff when the CIS integration preference is off, because initCrew returns before it
     * registers its listener. Otherwise the radio group sets it to one of the two "On" values.
     */
    private var cis: CIS = CIS.CISOff
    /**
     * Kept so onDestroy can cancel the field 18 lookup.
     */
    private var field18Job: Job? = null

    /**
     * Crew-sync choice handed to onActionSaveFile.
     */
    enum class CIS {
        CISOnDoNotSyncCrew,
        CISOnDoSyncCrew,
        CISOff
    }

    /**
     * Implemented by the caller. Each action button calls one method and then dismisses the
     * dialog.
     */
    interface Listener {
        fun onActionSaveTemplate()
        fun onActionSaveFile(cis: CIS)
    }

    /**
     * Builds the dialog content with no parent view, because the AlertDialog supplies the
     * container. initField18 returns right away and fills its section later.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val rootView = LayoutInflater.from(context).inflate(R.layout.frg_dlg_final_file_check, null)

        initTitle(rootView)
        initAdepAdes(rootView)
        initTimes(rootView)
        initAircraft(rootView)
        initCommander(rootView)
        initAlternates(rootView)
        initAircraftType(rootView)
        initFlightRule(rootView)
        initFlightLabel(rootView)
        initEET(rootView)
        initDistance(rootView)
        initRoute(rootView)
        initField18(rootView)
        initCrew(rootView)
        initActions(rootView)

        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.RRDialogTheme_NoTitle))
        builder.setView(rootView)
        return builder.create()
    }

    // Reopen the dialog so it is laid out for the new configuration
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        dismiss()
        // Maps cis back to a Boolean for the new dialog's preselection. CISOnDoSyncCrew gives
        // true, while both CISOnDoNotSyncCrew and CISOff give false, which preselects the manual
        // option.
        DialogManager.showSaveAndFileConfirmDialog(fragmentManager, isTemplate, isFiling, planDraft, listener, cis == CIS.CISOnDoSyncCrew, templatesEnabled)
    }

    /**
     * Only phones in landscape get the fixed dialog_width. Tablets and portrait keep the default
     * width, and it returns early when there is no window.
     */
    override fun onResume() {
        super.onResume()
        if (App.getAppContext().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && !ScreenUtils.isTablet(context!!)) {
            val params = dialog?.window?.attributes ?: return
            params.width = resources.getDimensionPixelSize(R.dimen.dialog_width)
            dialog?.window?.attributes = params
        }
    }

    /**
     * Cancelling stops a pending lookup before it posts text to the views of a destroyed dialog.
     */
    override fun onDestroy() {
        field18Job?.cancel()
        field18Job = null
        super.onDestroy()
    }

    private fun initTitle(rootView: View) {
        rootView.findViewById<TextView>(R.id.frg_dlg_final_check_title).setText(if(isFiling) R.string.dlg_final_check_title_file else R.string.dlg_final_check_title_save)
    }

    /**
     * Hides the label when planLabel is null or empty. Otherwise it shows the prefix string, a
     * space and the label in uppercase, e.g. "abc" becomes "<prefix> ABC".
     */
    private fun initFlightLabel(rootView: View) {
        val label = rootView.findViewById<TextView>(R.id.item_flight_plan_details_flight_label)
        if (planDraft.planLabel.isNullOrEmpty()) {
            label.visibility = View.GONE
        } else {
            val stringId = if (isTemplate) R.string.lbl_template_name else R.string.lbl_flight_label
            val labelText = context!!.getString(stringId) + " " + planDraft.planLabel.uppercase(Locale.US)
            label.text = labelText
        }
    }

    private fun initFlightRule(rootView: View) {
        val rule = FlightRule.findByValue(planDraft.flightRule)
        val rrRule = when (rule) {
            FlightRule.V -> "VFR"
            FlightRule.I -> "IFR"
            FlightRule.Y -> "I -> V"
            FlightRule.Z -> "V -> I"
        }
        var flightLevel = planDraft.flightLevel
        // A literal "null" string counts as no level. trim then drops the trailing space, so "IFR
        // " becomes "IFR", and with "F350" the result is "IFR F350".
        if (flightLevel.isNullOrEmpty() || flightLevel == "null") flightLevel = ""
        val rrFlightRuleText = "$rrRule $flightLevel"
        val rrFlightRuleTextTrimmed = rrFlightRuleText.trim()
        rootView.findViewById<TextView>(R.id.item_flight_plan_details_flight_rule).text = rrFlightRuleTextTrimmed
    }

    private fun initAircraftType(rootView: View) {
        rootView.findViewById<TextView>(R.id.item_flight_plan_details_aircraft_type).text = planDraft.aircraft.icaoType
    }

    /**
     * Missing alternates leave gaps: with neither the text is "ALT: ", and with only the second it
     * is "ALT: , BBBB".
     */
    private fun initAlternates(rootView: View) {
        val primary = planDraft.alternate1?.icao ?: ""
        val secondary = planDraft.alternate2?.let { ", ${it.icao}" } ?: ""
        val text = "ALT: $primary$secondary"
        rootView.findViewById<TextView>(R.id.item_flight_plan_details_alternates).text = text
    }

    private fun initCommander(rootView: View) {
        rootView.findViewById<TextView>(R.id.item_flight_plan_details_commander).text = planDraft.commander
    }

    private fun initAircraft(rootView: View) {
        // trim drops the separator when the flight number is blank, leaving just the tail number.
        val text = "${planDraft.aircraft.tailNumber} ${planDraft.flightNumber}".trim()
        rootView.findViewById<TextView>(R.id.item_flight_plan_details_aircraft).text = text
    }

    private fun initTimes(rootView: View) {
        rootView.findViewById<TextView>(R.id.item_flight_plan_title_day_of_flight).apply {
            // Day of month is padded to two digits, e.g. 7 becomes "07".
            val dof = String.format(Locale.US, "%02d", planDraft.eobt.get(Calendar.DAY_OF_MONTH))
            setVisible(!isTemplate)
            text = dof
            setSingleLine(true)
        }

        rootView.findViewById<TextView>(R.id.item_flight_plan_title_month_of_flight).apply {
            setVisible(!isTemplate)
            // Calendar.MONTH is zero-based, matching the 12-entry MONTH_NAMES array.
            text = MONTH_NAMES[planDraft.eobt.get(Calendar.MONTH)]
            setSingleLine(true)
        }

        // Only points of type 500 are looked up as airports for a time zone. Any other type, or an
        // airport without a zone, shows UTC only.
        val timezoneAdep = when (planDraft.adep.type) {
            500 -> Db.getAirports().getAirportByUrn(planDraft.adep.urn)?.timeZone
            else -> null
        }

        val localTime =  when {
            timezoneAdep.isNullOrEmpty() -> ""
            else -> {
                // FORMATTER is shared, so its time zone must be set right before each format call;
                // the arrival step sets it again for the destination.
                val formatter = FORMATTER
                formatter.timeZone = TimeZone.getTimeZone(timezoneAdep)
                "(${formatter.format(planDraft.eobt.time)}L) "
            }
        }

        // Departure puts local time first, e.g. "(14:30L) 12:30Z".
        val offBlockTime = "$localTime${FORMATTER_UTC.format(planDraft.eobt.time)}Z"

        rootView.findViewById<TextView>(R.id.item_flight_plan_title_time_off_block).apply {
            text = offBlockTime
            setSingleLine(true)
        }

        var hoursForecast = 0
        var minutesForecast = 0
        // EET is parsed only as exactly five characters, "HH?MM": hours come from characters 0–1
        // and minutes from 3–4, and the separator is ignored. Any other value gives zero, so
        // arrival equals EOBT.
        if (!planDraft.eet.isNullOrEmpty() && !planDraft.eet.contains("NAN") && planDraft.eet.length == 5) {
            hoursForecast = planDraft.eet.substring(0, 2).toIntOrNull() ?: 0
            minutesForecast = planDraft.eet.substring(3, 5).toIntOrNull() ?: 0
        }

        // Works on a clone so planDraft.eobt is not changed. Hour and minute may go past their
        // ranges and are rolled over by the lenient Calendar, e.g. 23:30 plus "01:45" sets hour 24
        // and minute 75, which becomes 01:15 the next day.
        val travelTime = (planDraft.eobt.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, planDraft.eobt.get(Calendar.HOUR_OF_DAY) + hoursForecast)
            set(Calendar.MINUTE, planDraft.eobt.get(Calendar.MINUTE) + minutesForecast)
        }

        val timezoneAdes = when (planDraft.ades.type) {
            500 -> Db.getAirports().getAirportByUrn(planDraft.ades.urn)?.timeZone
            else -> null
        }

        val timeUTC = "${FORMATTER_UTC.format(travelTime.time)}Z"

        // Arrival shows UTC first and local time after it, e.g. "14:15Z (16:15L)", the reverse of
        // the departure order.
        val timeLocal = if (!timezoneAdes.isNullOrEmpty()) {
            val formatter = FORMATTER
            formatter.timeZone = TimeZone.getTimeZone(timezoneAdes)
            " (${formatter.format(travelTime.time)}L)"
        } else ""

        val arrivalTime = "$timeUTC$timeLocal"

        rootView.findViewById<TextView>(R.id.item_flight_plan_title_time_arrival).apply {
            text = arrivalTime
            setSingleLine(true)
        }
    }

    private fun initAdepAdes(rootView: View) {
        // The offline indicator in this shared layout is always hidden here.
        rootView.findViewById<View>(R.id.item_flight_plan_title_flight_offline).setVisible(false)
        val adep = rootView.findViewById<TextView>(R.id.item_flight_plan_title_adep)
        val adepName = rootView.findViewById<TextView>(R.id.item_flight_plan_title_adep_name)
        val ades = rootView.findViewById<TextView>(R.id.item_flight_plan_title_ades)
        val adesName = rootView.findViewById<TextView>(R.id.item_flight_plan_title_ades_name)
        // The built plan data is used only for the field 18 departure and destination names, which
        // label points that are not airports.
        val planData = planDraft.buildPlanData()
        initAdepAdes(adep, adepName, planDraft.adep, planData.field18.depName ?: "")
        initAdepAdes(ades, adesName, planDraft.ades, planData.field18.destName ?: "")
    }

    /**
     * For an airport point, an empty ICAO becomes "ZZZZ" and "/IATA" is added when an IATA code
     * exists. If the airport is not found, both views keep their layout text. Any other point
     * shows "ZZZZ/---" with the field 18 name.
     */
    private fun initAdepAdes(icao: TextView, name: TextView, point: IRoutePoint, adName: String) {
        if (point.type == 500) {
            val airport: Airport? = Db.getAirports().getAirportByUrn(point.urn)
            if (airport != null) {
                var icaoText = airport.icao
                if (icaoText.isEmpty()) icaoText = "ZZZZ"
                icao.text = if (airport.iata.count() > 0) "$icaoText/${airport.iata}" else icaoText
                name.text = airport.name
            }
        } else {
            icao.text = "ZZZZ/---"
            name.text = adName
        }
    }

    private fun initField18(rootView: View) {
        // The scope is not tied to the fragment lifecycle, so the stored job is the only handle
        // for cancellation.
        field18Job = CoroutineScope(Dispatchers.IO).launch {
            var field18Str = ""
            val planId = planDraft.planId
            planId.let {
                if (it.length > 0) {
                    val response = HttpWrapper.preFilingStatusCheck(it)
                    if (response.status.isSuccess()) {
                        response.data.fpl?.let { fpl ->
                            if (fpl.length > 0) {
                                // Drops the first and last characters of the FPL string, splits
                                // the rest on CRLF, and takes the line at FIELD_18_LINE when there
                                // are enough lines.
                                val fplLines = fpl.substring(1, fpl.length - 1).split("\r\n")
                                if (fplLines.size > FIELD_18_LINE) {
                                    field18Str = fplLines[FIELD_18_LINE]
                                }
                            }
                        }
                    }
                }
            }
            // Fall back to the locally built field 18 when the filed plan gives none
            if (field18Str.isEmpty()) {
                val planData = planDraft.buildPlanData()
                field18Str = Field18.stringForFinalCheckDialog(planData.field18)
            }
            setField18Label(rootView, field18Str)
        }
    }

    /**
     * Switches to the main thread before touching views. The header and text are made visible only
     * here, once the text is known.
     */
    suspend fun setField18Label(view: View, field18Str: String) {
        withContext(Dispatchers.Main, {
            view.findViewById<View>(R.id.frg_dlg_final_check_field_18_header)?.let {
                it.setVisible(true)
            }
            view.findViewById<TextView>(R.id.frg_dlg_final_check_field_18)?.apply {
                this.setVisible(true)
                this.text = field18Str
            }
        })
    }

    private fun initDistance(rootView: View) {
        // "%.0f" rounds to whole miles, e.g. 123.6 becomes "124 NM".
        val routeDistanceStr: String = String.format(Locale.US, "%.0f", planDraft.routeDistance) + " NM"
        rootView.findViewById<TextView>(R.id.item_flight_plan_details_distance).text = routeDistanceStr
    }

    private fun initEET(rootView: View) {
        // Shown as stored, without the parsing initTimes applies.
        rootView.findViewById<TextView>(R.id.item_flight_plan_details_eet).text = planDraft.eet
    }

    /**
     * Strips characters with codes up to 32 from both ends: first it moves start forward, then end
     * back. An empty string skips the loop, giving end -1 and an empty result. An all-blank string
     * pushes start past end, which also gives an empty result.
     */
    private fun initRoute(rootView: View) {
        val routeStr = planDraft.routeStr
        var start = 0
        var isStartFound = false
        var end = routeStr.length -1
        while (start <= end) {
            val nextCharIndex = if (!isStartFound) start else end
            val code = routeStr[nextCharIndex].code
            if (!isStartFound) {
                if (code <= 32) start++ else isStartFound = true
            } else {
                if (code <= 32) end-- else break
            }
        }
        var res = routeStr.subSequence(start, end + 1).toString()
        // With more than one route part, only a trailing "DCT" is removed.
        if (planDraft.routeParts.size > 1 && res.endsWith("DCT")) res = res.substring(0, res.lastIndexOf("DCT"))

        // The space before a removed DCT stays, e.g. "AAA DCT BBB DCT" becomes "AAA DCT BBB ".
        rootView.findViewById<TextView>(R.id.frg_dlg_final_check_flight_route).text = res
    }

    private fun initCrew(rootView: View) {
        val header = rootView.findViewById<View>(R.id.frg_dlg_final_check_crew_header)
        val radioGroup = rootView.findViewById<RadioGroup>(R.id.frg_dlg_final_check_crew_rg)
        // With the "cisIntegration" preference off or absent, the crew section is hidden and cis
        // keeps its CISOff value.
        if (!SharedPreferencesManager.getInstance(activity).getPreference(SharedPreferenceConstants.AEROPLATES_SHARED_PREFERENCE_ID).getBoolean("cisIntegration", false)) {
            header.visibility = View.GONE
            radioGroup.visibility = View.GONE
            return
        }

        val cisOn = rootView.findViewById<RadioButton>(R.id.frg_dlg_final_check_crew_auto)
        val cisOff = rootView.findViewById<RadioButton>(R.id.frg_dlg_final_check_crew_manual)
        // The manual option is labelled with the commander's name.
        cisOff.text = planDraft.commander

        radioGroup.clearCheck()
        // The listener is registered before the initial check below, so that check already sets
        // cis.
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.frg_dlg_final_check_crew_auto) {
                cis = CIS.CISOnDoSyncCrew
            } else if (checkedId == R.id.frg_dlg_final_check_crew_manual) {
                cis = CIS.CISOnDoNotSyncCrew
            }
        }

        if (cisAutomatic) {
            cisOn.isChecked = true
            radioGroup.check(R.id.frg_dlg_final_check_crew_auto)
        } else {
            cisOff.isChecked = true
            radioGroup.check(R.id.frg_dlg_final_check_crew_manual)
        }
    }

    /**
     * The close button dismisses without a callback. The other two buttons call the listener first
     * and then dismiss.
     */
    private fun initActions(rootView: View) {
        rootView.findViewById<View>(R.id.frg_dlg_final_check_close).setOnClickListener {
            dismiss()
        }

        rootView.findViewById<TextView>(R.id.item_actions_frg_dlg_final_check_save).apply {
            this.setText(if(isFiling) R.string.dlg_final_check_positive_button_file else R.string.dlg_final_check_positive_button_save)
            setOnClickListener {
                if (::listener.isInitialized) listener.onActionSaveFile(cis)
                this@FinalFileCheckDialogFragment.dismiss()
            }
        }

        rootView.findViewById<TextView>(R.id.item_actions_frg_dlg_final_check_save_as_template).apply {
            // Save-as-template appears only for a new plan that is being saved, not filed, and
            // only when templates are enabled.
            setVisible(!isTemplate && !isFiling && templatesEnabled)
            setOnClickListener {
                if (::listener.isInitialized) listener.onActionSaveTemplate()
                this@FinalFileCheckDialogFragment.dismiss()
            }
        }
    }

    companion object {

        /**
         * Copies the values straight into the new instance's fields, which every init step in
         * onCreateDialog reads.
         */
        @JvmStatic
        fun newInstance(isFiling: Boolean, isTemplate: Boolean, planDraft: PlanDraft,
                        listener: Listener, cisAutomatic: Boolean, templatesEnabled: Boolean): FinalFileCheckDialogFragment {
            return FinalFileCheckDialogFragment().apply {
                this.isFiling = isFiling
                this.isTemplate = isTemplate
                this.templatesEnabled = templatesEnabled
                this.planDraft = planDraft
                this.listener = listener
                this.cisAutomatic = cisAutomatic
            }
        }

        /**
         * Shared HH:mm formatter. initTimes overwrites its time zone with the departure or
         * destination zone before each use.
         */
        @JvmField
        val FORMATTER = SimpleDateFormat("HH:mm", Locale.US).apply {
            timeZone = TimeZone.getDefault()
        }

        @JvmField
        val FORMATTER_UTC = SimpleDateFormat("HH:mm", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

        /**
         * Indexed by the zero-based Calendar.MONTH value, 0 to 11.
         */
        @JvmField
        val MONTH_NAMES = arrayOf("JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC")

        @JvmField
        val TAG = FinalFileCheckDialogFragment::class.java.simpleName

        const val DEFAULT_CIS_VALUE = true

        /**
         * Index into the lines of the filed plan after its first and last characters are stripped,
         * so it picks the sixth line.
         */
        const val FIELD_18_LINE = 5
    }
}
