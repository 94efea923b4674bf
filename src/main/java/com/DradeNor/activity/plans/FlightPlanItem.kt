/*
 * Renders one flight plan as a list row that shows the departure and destination, the flight date
 * and times, the aircraft, rules and level, the commander, EET, distance, alternates, label and
 * status colouring. Header views are bound once in onFinishInflate. Each setPlanData call first
 * replaces the details block with a portrait or landscape layout and rebinds its views, then runs
 * a fixed sequence of helpers that fill each view from the PlanDataWithHeader. Last, it highlights
 * any search text found in the airport and label fields. The companion holds a shared month table,
 * the time formatters and highlight colours that every row uses.
 */
package com.DradeNor.activity.plans

import lorrevio.App
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.DradeNor.HighlightTextUtils
import com.DradeNor.R
import com.DradeNor.activity.plans.model.PlanDataWithHeader
import com.DradeNor.activity.quickfile.FlightRule
import com.DradeNor.database.Db
import com.DradeNor.utils.ScreenUtils
import com.DradeNor.view.setVisible
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import utils.LogUtils
import utils.Utils

class FlightPlanItem : LinearLayout {
    companion object {
        private val TAG = FlightPlanItem::class.java.simpleName

        /**
         * Index 0 is blank so a two-digit month parsed from the DOF indexes directly: "03" gives
         * 3, which gives "MAR".
         */
        private val MONTH_NAMES = arrayOf("", "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV",
                "DEC")

        /**
         * Shared by all rows; its time zone is reassigned to the airport's zone immediately before
         * each local-time format, so one row's zone is not carried into the next row's output.
         */
        private val FORMATTER = SimpleDateFormat("HH:mm", Locale.US).apply {
            timeZone = TimeZone.getDefault()
        }
        private val FORMATTER_UTC = SimpleDateFormat("HH:mm", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

        /**
         * Companion-level colours, overwritten by every constructor and read only by
         * highlightMatchedText; -1 until the first row is constructed.
         */
        private var sColorBlack = -1
        private var sColorAdepAdes = -1
    }

    constructor(context: Context) : super(context) {
        sColorBlack = ContextCompat.getColor(context, R.color.rr_black)

        sColorAdepAdes = ContextCompat.getColor(context, R.color.rr_orange_one)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        sColorBlack = ContextCompat.getColor(context, R.color.rr_black)

        sColorAdepAdes = ContextCompat.getColor(context, R.color.rr_orange_one)
    }

    private lateinit var root: View
    private lateinit var tvADEP: TextView
    private lateinit var tvADES: TextView
    private lateinit var tvADEPLocation: TextView
    private lateinit var tvADESLocation: TextView
    private lateinit var tvDofDay: TextView
    private lateinit var tvDofMonth: TextView
    private lateinit var tvOffBlockTime: TextView
    private lateinit var tvArrivalTime: TextView
    private lateinit var tvAircraft: TextView
    private lateinit var tvAircraftType: TextView
    private lateinit var tvFlightRuleLevel: TextView
    private lateinit var tvCommander: TextView
    private lateinit var tvEET: TextView
    private lateinit var tvRouteDistance: TextView
    private lateinit var tvAlternates: TextView
    private lateinit var tvPlanLabel: TextView
    private lateinit var imgOffline: View
    private lateinit var tvCtot: TextView
    private lateinit var divider: View
    private lateinit var detailsContainer: LinearLayout

    /**
     * Only the header views are bound here; the details views are bound later by
     * showProperDetailsLayout, so setPlanData must not run before inflation finishes, or the
     * lateinit fields are still unset.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        root = findViewById(R.id.item_flight_plan_root)

        tvADEP = root.findViewById(R.id.item_flight_plan_title_adep)
        tvADES = root.findViewById(R.id.item_flight_plan_title_ades)
        tvADEPLocation = root.findViewById(R.id.item_flight_plan_title_adep_name)
        tvADEPLocation.isSingleLine = true
        tvADESLocation = root.findViewById(R.id.item_flight_plan_title_ades_name)
        tvADESLocation.isSingleLine = true

        tvDofDay = root.findViewById(R.id.item_flight_plan_title_day_of_flight)
        tvDofDay.isSingleLine = true
        tvDofMonth = root.findViewById(R.id.item_flight_plan_title_month_of_flight)
        tvDofMonth.isSingleLine = true
        tvOffBlockTime = root.findViewById(R.id.item_flight_plan_title_time_off_block)
        tvOffBlockTime.isSingleLine = true
        tvArrivalTime = root.findViewById(R.id.item_flight_plan_title_time_arrival)
        tvArrivalTime.isSingleLine = true

        imgOffline = root.findViewById(R.id.item_flight_plan_title_flight_offline)

        tvCtot = root.findViewById(R.id.item_flight_plan_ctot)
        tvCtot.isSingleLine = true
        divider = root.findViewById(R.id.item_flight_plan_divider)

        detailsContainer = root.findViewById(R.id.item_flight_plan_details_container)

    }

    fun setPlanData(item: PlanDataWithHeader, layoutInflater: LayoutInflater) =
            setPlanData(item, null, layoutInflater)

    /**
     * Order matters: the details layout must be inflated first because most helpers write to views
     * it binds, and highlightMatchedText must follow every helper that sets the airport and label
     * texts, because it reads those texts back.
     */
    fun setPlanData(item: PlanDataWithHeader, searchText: String?, layoutInflater: LayoutInflater) {
        showProperDetailsLayout(layoutInflater)

        checkOnAdesAdep(item)

        checkOnStatusAndStage(item)

        checkOnCTOTAndSuspended(item)

        checkOnAircraft(item)

        checkOnAircraftType(item)

        checkOnFlightRulesAndLevels(item)

        checkOnCommander(item)

        checkOnDof(item)

        checkOnDatesAndTimes(item)

        checkOnAlternates(item)

        checkOnLabel(item)

        highlightMatchedText(searchText)

        checkDistance(item)
    }

    @SuppressLint("SetTextI18n")
    private fun checkDistance(flightData: PlanDataWithHeader) {
        // Rounds to whole nautical miles with no decimals, so "123.6" becomes "124 NM"; a value
        // that fails to parse hides the view instead of showing a blank unit.
        try {
            val distance = flightData.distance.toDouble()
            val distanceStr = String.format(Locale.US, "%.0f", distance)
            tvRouteDistance.text = "$distanceStr NM"
            tvRouteDistance.visibility = View.VISIBLE
        } catch (e: NumberFormatException) {
            tvRouteDistance.text = ""
            tvRouteDistance.visibility = View.GONE
        }
    }

    private fun checkOnAdesAdep(planData: PlanDataWithHeader) {
        // The case-insensitive ZZZZ test picks the source of the text: a real code shows
        // "ICAO/IATA" (for example "EGLL/LHR") and takes the name from the plan or, if that is
        // empty, from the airport database; ZZZZ falls back to coordinates and the free-text name.
        if (!planData.adep.equals("ZZZZ", true)) {
            val iata = if (planData.adepIata != null && planData.adepIata.isNotEmpty())
                "/${planData.adepIata}"
            else
                ""

            tvADEP.text = "${planData.adep}$iata"

            tvADEPLocation.text = if (planData.adepName.isNullOrEmpty())
                Db.getAirports().getNameByICAO(planData.adep)
            else
                planData.adepName


        } else {
            try {
                if (!planData.depCoordinate.isNullOrEmpty()) {
                    // Coordinates are rendered as latitude then longitude in DMS; if parsing hits
                    // a null, only a log line is written, and the view keeps whatever text it held
                    // before.
                    val depLatLon = Utils.parseCoordinates(planData.depCoordinate!!)

                    tvADEP.text = "${Utils.decimalToDMS(depLatLon.latitude, true, false)} ${Utils.decimalToDMS(depLatLon.longitude, false, false)}"
                }
            } catch (exc: NullPointerException) {
                LogUtils.LOGE(TAG, "NO COORDINATES FOR ZZZZ ADEP")
            }

            tvADEPLocation.text = planData.depName
        }

        // Mirrors the departure branch for the destination, using destCoordinate and destName when
        // the code is ZZZZ.
        if (!planData.ades.equals("ZZZZ", true)) {
            val iata = if (planData.adesIata != null && planData.adesIata.isNotEmpty())
                "/${planData.adesIata}"
            else
                ""
            tvADES.text = "${planData.ades}$iata"

            tvADESLocation.text =
                    if (planData.adesName.isNullOrEmpty())
                        Db.getAirports().getNameByICAO(planData.ades)
                    else
                        planData.adesName
        } else {
            try {
                if (!planData.destCoordinate.isNullOrEmpty()) {
                    val destLatLon = Utils.parseCoordinates(planData.destCoordinate!!)

                    tvADES.text = "${Utils.decimalToDMS(destLatLon.latitude, true, false)} ${Utils.decimalToDMS(destLatLon.longitude, false, false)}"
                }
            } catch (exc: NullPointerException) {
                LogUtils.LOGE(TAG, "NO COORDINATES FOR ZZZZ ADES")
            }

            tvADESLocation.text = planData.destName
        }
    }

    private fun checkOnAircraft(flightData: PlanDataWithHeader) {
        // Both values are joined with a single space even when one is empty, so a missing flight
        // number leaves a trailing space.
        val txt = "${flightData.aircraftTailNumber} ${flightData.flightNo}"

        tvAircraft.text = txt
    }

    private fun checkOnAircraftType(flightData: PlanDataWithHeader) {
        tvAircraftType.text = flightData.aircraftIcaoType
    }

    private fun checkOnAlternates(flightData: PlanDataWithHeader) {
        // The second alternate gets a comma separator only when present; with both missing the
        // view still shows "ALT: ".
        val text = "ALT: " + (if (flightData.alt1.isNullOrEmpty()) "" else flightData.alt1) +
                (if (flightData.alt2.isNullOrEmpty()) "" else ", " + flightData.alt2)

        tvAlternates.text = text
    }

    private fun checkOnCTOTAndSuspended(flightData: PlanDataWithHeader) {
        val stage = flightData.stage.toLowerCase(Locale.US)
        val status = flightData.status.toLowerCase(Locale.US)

        val ctot = flightData.ctot
        val delay = flightData.delay

        // Suspension wins over CTOT: a plan whose stage is suspended and whose status is active
        // shows the suspended label, whatever its CTOT. Otherwise a CTOT is used only when it has
        // exactly four characters.
        val ctotStr = if (stage == "suspended" && status == "active")
            context.getString(R.string.lbl_flight_plan_suspended)
        else if (!ctot.isNullOrEmpty() && ctot.length == 4)
            getCtot(ctot, delay)
        else
            ""

        // Plans whose internal id starts with "TEST" get a starred marker prepended to the CTOT
        // text.
        val isTest = if(flightData.internalPlId != null && flightData.internalPlId.startsWith("TEST"))
            " * ${context.getString(R.string.lbl_flight_item_test_flight)} * "
        else ""

        // The CTOT line and the divider take turns: with nothing to show, the CTOT line is removed
        // and the divider appears; otherwise the divider is hidden.
        if (ctotStr.isEmpty() && isTest.isEmpty()) {
            tvCtot.text = ""
            tvCtot.visibility = View.GONE
            divider.visibility = View.VISIBLE
        } else {
            tvCtot.text = isTest + ctotStr
            tvCtot.visibility = View.VISIBLE
            divider.visibility = View.GONE
        }
    }

    private fun checkOnCommander(flightData: PlanDataWithHeader) {
        tvCommander.text = flightData.commander
    }

    private fun checkOnDatesAndTimes(flightData: PlanDataWithHeader) {
        val eet = flightData.eet

        var hours = 0
        var minutes = 0
        // EET is read as HHMM when at least four characters ("0130" gives 1 h 30 min) and as HM
        // when two or three ("15" gives 1 h 5 min); shorter, empty or "NAN" values leave 00:00.
        if (eet.isNotEmpty() && !eet.contains("NAN")) {
            if (eet.length >= 4) {
                hours = eet.substring(0, 2).toInt()
                minutes = eet.substring(2, 4).toInt()
            } else if (eet.length >= 2) {
                hours = eet.substring(0, 1).toInt()
                minutes = eet.substring(1, 2).toInt()
            }
        }

        tvEET.text = "EET ${String.format(Locale.US, "%02d", hours)}:${String.format(Locale.US, "%02d", minutes)}"

        // Templates have no real date of flight, so both time views are hidden and no calendar is
        // built.
        val isVisible = flightData.status != "template"
        tvOffBlockTime.setVisible(isVisible)
        tvArrivalTime.setVisible(isVisible)

        if (isVisible) {
            // Two separate calendars come from the same DOF and EOBT so that adding EET to the
            // arrival copy leaves the off-block time untouched.
            val eobtCalendar = Utils.getTimeFromEOBTAndDOF(flightData.dof, flightData.eobt)

            val arrivalTimeCalendar = Utils.getTimeFromEOBTAndDOF(flightData.dof, flightData.eobt)
            // Hours and minutes are added by setting fields past their range; with the default
            // lenient Calendar, 22:40 plus 01:30 sets hour 23 and minute 70, which normalises to
            // 00:10 on the next day.
            with(arrivalTimeCalendar) {
                set(Calendar.HOUR_OF_DAY, eobtCalendar.get(Calendar.HOUR_OF_DAY) + hours)
                set(Calendar.MINUTE, eobtCalendar.get(Calendar.MINUTE) + minutes)
            }

            // Off-block reads "(HH:mmL) HH:mmZ", with the local part only when a departure time
            // zone is known; arrival reads "HH:mmZ (HH:mmL)" by the same rule.
            tvOffBlockTime.text = "${if (flightData.adepTimeZone.isNullOrEmpty())
                ""
            else {
                FORMATTER.timeZone = TimeZone.getTimeZone(flightData.adepTimeZone)
                "(${FORMATTER.format(eobtCalendar.time)}L) "
            }}${FORMATTER_UTC.format(eobtCalendar.time)}Z"

            tvArrivalTime.text = "${FORMATTER_UTC.format(arrivalTimeCalendar.time)}Z${if (flightData.adesTimeZone.isNullOrEmpty())
                ""
            else {
                FORMATTER.timeZone = TimeZone.getTimeZone(flightData.adesTimeZone)
                " (${FORMATTER.format(arrivalTimeCalendar.time)}L)"
            }}"
        }
    }

    private fun checkOnDof(flightData: PlanDataWithHeader) {
        // Templates hide the date block and return early, since their DOF is not meant to be
        // shown.
        if (flightData.status == "template") {
            tvDofMonth.setVisible(false)
            tvDofDay.setVisible(false)

            return
        } else {
            tvDofMonth.setVisible(true)
            tvDofDay.setVisible(true)
        }

        val dof = flightData.dof
        // Accepts a six-character DOF with the month at characters 2–3 and the day at 4–5, or an
        // eight-character one with the month at 4–5 and the day at 6–7; any other length leaves
        // the previous text in place.
        if (dof.trim().length == 6) {
            tvDofMonth.text = MONTH_NAMES[Integer.parseInt(dof.substring(2, 4))]
            tvDofDay.text = dof.substring(4, 6)
        } else if (dof.trim().length == 8) {
            tvDofMonth.text = MONTH_NAMES[Integer.parseInt(dof.substring(4, 6))]
            tvDofDay.text = dof.substring(6, 8)
        }
    }

    private fun checkOnFlightRulesAndLevels(flightData: PlanDataWithHeader) {
        // The when is exhaustive over the four FlightRule values, so adding a value to that enum
        // requires a new branch here; Y and Z show the order of the rule change.
        val flightRule = FlightRule.findByValue(flightData.rules)

        val flightRuleStringResId = when (flightRule) {
            FlightRule.V -> "VFR"
            FlightRule.I -> "IFR"
            FlightRule.Y -> "I -> V"
            FlightRule.Z -> "V -> I"
        }

        // A level stored as the literal string "null" is treated like an empty one and omitted.
        tvFlightRuleLevel.text = if (flightData.fl.isEmpty() || flightData.fl == "null")
            flightRuleStringResId
        else
            "$flightRuleStringResId ${flightData.fl}"
    }

    private fun checkOnLabel(flightData: PlanDataWithHeader) {
        if (flightData.planLabel.isEmpty()) {
            tvPlanLabel.visibility = View.GONE
            tvPlanLabel.text = ""
        } else {
            tvPlanLabel.visibility = View.VISIBLE
            // Templates prefix their label with the template-name string, other plans with the
            // flight-label string; the label itself is upper-cased.
            val stringRes = if (flightData.status == "template") R.string.lbl_template_name else
                R.string.lbl_flight_label
            tvPlanLabel.text = context.getString(stringRes) +
                    " ${flightData.planLabel.toUpperCase(Locale.US)}"
        }
    }

    private fun checkOnStatusAndStage(flightData: PlanDataWithHeader) {
        val status = flightData.status.toLowerCase(Locale.US)
        val stage = flightData.stage.toLowerCase(Locale.US)

        // Status is checked before stage: active is green, draft and favourite drafts are light
        // grey, and other favourites and archives are dark grey, as are templates.
        if (status == "active") {
            root.setBackgroundResource(R.drawable._background_selector_green_one_two_75)
            imgOffline.setVisible(false)
        } else if ((status == "draft" && stage == "draft") ||
                (status == "favourite" && stage == "draft")) {
            root.setBackgroundResource(R.drawable._background_selector_light_grey_two_light_three_75)

            // The offline marker appears only for drafts and templates that have no plId.
            imgOffline.setVisible(flightData.plId == null || flightData.plId.isEmpty())
        } else if (status == "favourite" || status == "archive") {
            root.setBackgroundResource(R.drawable._background_selector_dark_grey_one_two_75)

            imgOffline.setVisible(false)
        } else if (status == "template") { //DARK_GREY
            root.setBackgroundResource(R.drawable._background_selector_dark_grey_one_two_75)

            imgOffline.setVisible(flightData.plId == null || flightData.plId.isEmpty())
        }
    }

    /**
     * Looks up views inside whichever details layout was just inflated; both layouts must define
     * all these ids, or findViewById returns null into a non-null field.
     */
    private fun findFlightDetailsViews(layout: View) {
        tvAircraft = layout.findViewById(R.id.item_flight_plan_details_aircraft)
        tvAircraft.isSingleLine = true
        tvAircraftType = layout.findViewById(R.id.item_flight_plan_details_aircraft_type)
        tvAircraftType.isSingleLine = true
        tvFlightRuleLevel = layout.findViewById(R.id.item_flight_plan_details_flight_rule)
        tvFlightRuleLevel.isSingleLine = true
        tvCommander = layout.findViewById(R.id.item_flight_plan_details_commander)
        tvCommander.isSingleLine = true
        tvEET = layout.findViewById(R.id.item_flight_plan_details_eet)
        tvEET.isSingleLine = true
        tvRouteDistance = layout.findViewById(R.id.item_flight_plan_details_distance)
        tvRouteDistance.isSingleLine = true
        tvAlternates = layout.findViewById(R.id.item_flight_plan_details_alternates)
        tvAlternates.isSingleLine = true
        tvPlanLabel = layout.findViewById(R.id.item_flight_plan_details_flight_label)
        tvPlanLabel.isSingleLine = true
    }

    private fun highlightMatchedText(filterText: String?) {
        // With no filter, any spans left from an earlier search are removed, so a reused row does
        // not keep old highlights.
        if (filterText.isNullOrEmpty()) {
            tvADEP.text = HighlightTextUtils.clearHighlightText(tvADEP.text)
            tvADES.text = HighlightTextUtils.clearHighlightText(tvADES.text)
            tvADEPLocation.text = HighlightTextUtils.clearHighlightText(tvADEPLocation.text)
            tvADESLocation.text = HighlightTextUtils.clearHighlightText(tvADESLocation.text)
            tvPlanLabel.text = HighlightTextUtils.clearHighlightText(tvPlanLabel.text)

            return
        }

        // Matching is case-insensitive because both sides are upper-cased; a matched field is
        // rewritten from its upper-cased copy, so its text is shown in capitals after
        // highlighting.
        val text = filterText.toUpperCase(Locale.US)

        val adepStr = tvADEP.text.toString().toUpperCase(Locale.US)
        val adesStr = tvADES.text.toString().toUpperCase(Locale.US)
        val adepNameStr = tvADEPLocation.text.toString().toUpperCase(Locale.US)
        val adesNameStr = tvADESLocation.text.toString().toUpperCase(Locale.US)
        val flightLabelStr = tvPlanLabel.text.toString().toUpperCase(Locale.US)

        if (adepStr.contains(text))
            tvADEP.text = HighlightTextUtils.highlightText(adepStr, text, sColorBlack, sColorAdepAdes)
        if (adesStr.contains(text))
            tvADES.text = HighlightTextUtils.highlightText(adesStr, text, sColorBlack, sColorAdepAdes)
        if (adepNameStr.contains(text))
            tvADEPLocation.text = HighlightTextUtils.highlightText(
                adepNameStr, text, sColorBlack, sColorAdepAdes)
        if (adesNameStr.contains(text))
            tvADESLocation.text = HighlightTextUtils.highlightText(adesNameStr, text, sColorBlack, sColorAdepAdes)
        if (flightLabelStr.contains(text))
            tvPlanLabel.text = HighlightTextUtils.highlightText(flightLabelStr, text, sColorBlack,
                sColorAdepAdes)
    }

    private fun showProperDetailsLayout(layoutInflater: LayoutInflater) {
        var resourceId = R.layout.item_flight_plan_details

        val context = App.getAppContext()

        // The landscape details layout is used whenever the device is not in portrait or is a
        // tablet; the orientation is read from the application context.
        if (context.resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT
                || ScreenUtils.isTablet(getContext()))
            resourceId = R.layout.item_flight_plan_details_landscape

        // Clearing first keeps one details block per row; without it every bind would append
        // another copy to the container.
        detailsContainer.removeAllViews()

        // With attachToRoot true, inflate returns the container itself, so the following lookups
        // search the freshly added children.
        val flightPlanDetailsView = layoutInflater.inflate(resourceId, detailsContainer, true)

        findFlightDetailsViews(flightPlanDetailsView)
    }
}
