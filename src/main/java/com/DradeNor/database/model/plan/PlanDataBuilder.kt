/*
 * Turns a quick-file PlanDraft into a PlanData record in flight-plan form, with its structured
 * parts carried as JSON strings. build looks up crew through Db.getCrewSQL() and assembles the
 * Options, field 15 crew, field 18 and field 19 objects. It serializes them with the shared Gson
 * instance, or with F18Serializer for field 18, and passes everything positionally into PlanData.
 * buildVFRPlanForTracking first rewrites the draft in place from two locations and an aircraft,
 * then hands it to build. The companion formatters work in UTC, so DOF and EOBT are UTC values.
 */
package com.DradeNor.database.model.plan

import android.location.Location
import android.text.TextUtils

import apinew.model.AFTN
import apinew.model.AutorouteOptions
import apinew.model.CrewPlan
import apinew.model.Field18
import apinew.model.Field19
import apinew.model.Options
import apinew.model.PlanManagementSystemFlags
import apinew.model.RouteOptions
import apinew.rest.converter.F18Serializer

import com.DradeNor.activity.quickfile.PlanDraft
import com.DradeNor.activity.quickfile.QuickFileUtils
import com.DradeNor.database.Db
import com.DradeNor.database.model.Crew
import com.DradeNor.database.model.aircraft.Aircraft
import com.DradeNor.routeparser.creators.AirportRoutePartCreator
import com.DradeNor.routeparser.creators.CoordinateRoutePartCreator

import dialogs.FinalFileCheckDialogFragment
import dialogs.FinalFileCheckDialogFragment.CIS

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import screens.charts.CoordinatesUtils

import com.google.gson.Gson
import utils.LogUtils

class PlanDataBuilder {

    fun build(
        draft: PlanDraft,
        email: String?,
        userLastName: String?,
        dontSyncCrew: FinalFileCheckDialogFragment.CIS?
    ): PlanData {
        // Only CISOnDoSyncCrew sends "0" for both flags; every other value, including null, sends
        // "1".
        val syncCrew = dontSyncCrew == CIS.CISOnDoSyncCrew
        val cis = PlanManagementSystemFlags(if (syncCrew) "0" else "1", if (syncCrew) "0" else "1")
        // The first two branches make the same lookup by draft.commander, so only a null or other
        // CIS value searches by userLastName instead.
        val crew: Crew? = if (dontSyncCrew == CIS.CISOnDoSyncCrew) {
            Db.getCrewSQL().getCrewByLastName(email, draft.commander)
        } else if (dontSyncCrew == CIS.CISOnDoNotSyncCrew || dontSyncCrew == CIS.CISOff) {
            Db.getCrewSQL().getCrewByLastName(email, draft.commander)
        } else {
            Db.getCrewSQL().getCrewByLastName(email, userLastName)
        }
        // The boolean fileToAddresses is sent as the integer 1 or 0.
        val aftn = AFTN(draft.addresses.toList(), if (draft.fileToAddresses) 1 else 0)
        val routeOptions = RouteOptions(aftn)
        var autorouteOptions: AutorouteOptions? = null
        // AutorouteOptions is built only when at least one alternate star is set; otherwise
        // Options gets null for it.
        if (draft.alternate1Star != null || draft.alternate2Star != null) {
            autorouteOptions = AutorouteOptions(draft.alternate1Star, draft.alternate2Star)
        }
        val optionsField15 = Options(autorouteOptions, cis, routeOptions)

        var crewPlan: CrewPlan? = null

        // If no crew matched by name, the first crew member whose role is "master" in any case is
        // used; if there is none, crewPlan stays null and Gson writes field15Json as "null".
        if (crew != null) {
            crewPlan = CrewPlan(crew.id, "", "")
        } else {
            val crewList = Db.getCrewSQL().getCrewList(email)
            if (crewList != null && crewList.isNotEmpty()) {
                for (c in crewList) {
                    val type = c.role
                    if (!TextUtils.isEmpty(type) && type.equals("master", ignoreCase = true)) {
                        crewPlan = CrewPlan(c.id, "", "")
                        break
                    }
                }
            }
        }

        val crewDinghyInfo = initField19(draft, crew)

        // A draft without a planId yields an empty id rather than null.
        val id = draft.planId ?: ""
        val callsign = draft.aircraft.aircraftId
        val adep = QuickFileUtils.getAdepAdesMapLabel(draft.adep)
        val ades = QuickFileUtils.getAdepAdesMapLabel(draft.ades)
        val alternate1 = draft.alternate1?.icao ?: ""
        val alternate2 = draft.alternate2?.icao ?: ""
        val alternate1Route = draft.alternate1RouteStr ?: ""
        val alternate2Route = draft.alternate2RouteStr ?: ""
        val route = draft.routeStr
        // DOF and EOBT both come from draft.eobt through UTC formatters, so a departure at 14:05
        // UTC gives eobt "1405" whatever the device time zone is.
        val dof = DATE_FORMAT_DOF.format(draft.eobt.time)
        // Colons are stripped, so "01:30" becomes "0130".
        val eet = draft.eet.replace(":", "")
        // The value is inverted: an automatic EET is sent as "0".
        val eetAuto = if (draft.isEetAuto) "0" else "1"
        val eobt = DATE_FORMAT_EOBT.format(draft.eobt.time)
        // A speed already starting with "N" passes unchanged; a bare number is padded to four
        // digits, so "120" becomes "N0120". Any other text without the prefix makes toInt() throw
        // NumberFormatException.
        val speed = if (draft.speed.startsWith("N")) draft.speed else "N" + String.format(Locale.US, "%04d", draft.speed.toInt())
        val flightLevel = draft.flightLevel
        val programName = draft.flightNumber
        val flightRule = draft.flightRule
        val flightType = draft.flightType
        val field15Json = gson.toJson(crewPlan)
        val field18Json = F18Serializer().serialize(
            initField18(draft),
            Field18::class.java,
            null
        ).toString()
        val field19Json = gson.toJson(crewDinghyInfo)
        val creator = draft.aircraft.ownerId
        val options = gson.toJson(optionsField15)
        // Trimming with it <= ' ' removes spaces and control characters at both ends.
        val planLabel = draft.planLabel.trim { it <= ' ' }

        // PlanData takes its values by position, so each literal and variable must stay in the
        // slot that matches the constructor's parameter order.
        val plan = PlanData(
            id,
            "",
            callsign,
            "1", "draft", "draft",
            adep,
            ades,
            alternate1,
            alternate2,
            alternate1Route,
            alternate2Route,
            route,
            dof,
            eet,
            eetAuto,
            eobt,
            "",
            "",
            speed,
            "0.0",
            "",
            "0010",
            flightLevel,
            programName,
            flightRule,
            flightType,
            field15Json,
            field18Json,
            field19Json,
            creator,
            options, planLabel
        )

        // updatedAt is the current time in whole epoch seconds, stored as a decimal string.
        val updatedAt = (System.currentTimeMillis() / 1000L).toInt().toString()
        plan.updatedAt = updatedAt

        // A pk of -1 is not copied, so plan.pk keeps whatever default PlanData gives it.
        if (draft.pk != -1) {
            plan.pk = draft.pk
        }
        LogUtils.LOGD(TAG, "plan: $plan")

        return plan
    }

    /**
     * The passed draft is modified in place before build runs, so the caller sees the new ADEP,
     * ADES, aircraft, speed, EET and flight rule afterwards.
     */
    fun buildVFRPlanForTracking(
        draft: PlanDraft, locAdep: Location, locAdes: Location, aircraft: Aircraft,
        email: String?, userLastName: String?, dontSyncCrew: FinalFileCheckDialogFragment.CIS?
    ): PlanData {

        val adep = Db.getAirports().getAirportSnapToRadius(locAdep)
        // If no airport lies within snapping radius of the location, the raw location becomes a
        // coordinate route part.
        val adepOj = adep?.let { AirportRoutePartCreator.toAirportPart(it) } ?: CoordinateRoutePartCreator.createCoordinate(locAdep)
        draft.setADEP(adepOj)

        val ades = Db.getAirports().getAirportSnapToRadius(locAdes)
        val adesOj = ades?.let { AirportRoutePartCreator.toAirportPart(it) } ?: CoordinateRoutePartCreator.createCoordinate(locAdes)
        draft.setADES(adesOj)

        draft.setAircraft(aircraft)
        // Speed is copied from the aircraft cruise speed, so it must pass build's "N" or numeric
        // speed check.
        draft.speed = aircraft.cruiseSpeed
        draft.isEetAuto = true
        // A fixed EET of "0001" is set, with the automatic flag on.
        draft.eet = "0001"
        draft.setFlightRule("V", true)
        draft.flightType = "G"

        return build(draft, email, userLastName, dontSyncCrew)
    }

    /**
     * Departure and destination names and DMS coordinates are filled only when their map label is
     * "ZZZZ", the placeholder for points without a location code; otherwise those slots are empty
     * strings.
     */
    private fun initField18(draft: PlanDraft): Field18 {
        val adepName = if (QuickFileUtils.getAdepAdesMapLabel(draft.adep) == "ZZZZ")
            QuickFileUtils.getAdepAdesTextName(draft.adep) else ""
        val adepCoordinates = if (QuickFileUtils.getAdepAdesMapLabel(draft.adep) == "ZZZZ")
            // The latitude and longitude DMS strings are joined with no separator.
            CoordinatesUtils.latCoordinateToDMS(draft.adep.location.latitude) +
                    CoordinatesUtils.lonCoordinateToDMS(draft.adep.location.longitude)
        else
            ""
        val adesName = if (QuickFileUtils.getAdepAdesMapLabel(draft.ades) == "ZZZZ")
            QuickFileUtils.getAdepAdesTextName(draft.ades) else ""
        val adesCoordinates = if (QuickFileUtils.getAdepAdesMapLabel(draft.ades) == "ZZZZ")
            CoordinatesUtils.latCoordinateToDMS(draft.ades.location.latitude) +
                    CoordinatesUtils.lonCoordinateToDMS(draft.ades.location.longitude)
        else
            ""

        // The new Field18 is stored on the draft itself, so the draft keeps it after this call.
        if (draft.field18 == null){
            draft.field18 = Field18()  // field 18 needs to exist for us to check all the conditions below
        }
        // Always set field 18 from the draft, with empty-string checks on a few values
        val filedBy = if (draft.field18!!.filedBy.isNullOrEmpty()) "" else draft.field18!!.filedBy  // field filedby is empty, turn to empty string
        // An empty crew contact falls back to the draft phone number.
        val crewContact = if (draft.field18!!.crewContact.isNullOrEmpty()) draft.phone else draft.field18!!.crewContact // if crewcontact is empty turn to draft's phone
        val airportSlot = if (draft.field18!!.airportSlot.isNullOrEmpty()) "" else draft.field18!!.airportSlot
        val remarks = if (draft.field18!!.remarks.isNullOrEmpty()) ArrayList() else draft.field18!!.remarks

        val destuffer: MutableList<String> = mutableListOf() // destuffer is cleared per plan
        // Only the single draft.flightSTS value goes into this list.
        val aircraftList = mutableListOf(draft.flightSTS) // a single flight status item, kept as a list

        return Field18(
            filedBy,
            crewContact,
            airportSlot,
            remarks,
            destuffer,
            aircraftList,
            draft.field18!!.pbn,
             draft.field18!!.operator,
            DATE_FORMAT_DOF.format(draft.eobt.time),
            "", "", "", "",
            adepName,
            adepCoordinates,
            adesName,
            adesCoordinates,
            draft.aircraft.tailNumber,
            draft.aircraft.icaoType,
            draft.field18!!.delay,
            draft.field18!!.communication,
            draft.field18!!.navigation,
            draft.field18!!.dat,
            draft.field18!!.aircraftPerformance,
            draft.field18!!.originator,
            draft.field18!!.sar,
            draft.field18!!.sur,
            draft.field18!!.sel,
            draft.stayInfos

        )
    }

    /**
     * Field 19 carries the phone as radio, the POB padded to three digits (2 becomes "002"), and
     * the endurance without colons ("04:30" becomes "0430"). A non-numeric pob makes toInt()
     * throw. The last slot gets the matched crew's lastName, or empty when crew is null.
     */
    private fun initField19(draft: PlanDraft, crewData: Crew?): Field19 {
        val radio = draft.phone
        val formatPob = String.format(Locale.US, "%03d", draft.pob.toInt())
        val endurance = draft.endurance.replace(":", "")
        val emergencyContactPhone = if (crewData != null) crewData.lastName else ""
        return Field19(
            // unused fields are sent as empty values
            radio, "",  "", "", "" , "",  formatPob, endurance,  "",  "", "", "" , emergencyContactPhone
        )
    }

    companion object {
        @JvmField
        val TAG: String = PlanDataBuilder::class.java.simpleName

        @JvmField
        val DATE_FORMAT_DOF = SimpleDateFormat("yyMMdd", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

        @JvmField
        val DATE_FORMAT_EOBT = SimpleDateFormat("HHmm", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

        /**
         * One Gson instance is shared by every build call for the field 15, field 19 and options
         * JSON.
         */
        @JvmField
        val gson = Gson()
    }
}
