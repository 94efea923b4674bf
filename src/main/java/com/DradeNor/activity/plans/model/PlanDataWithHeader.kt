/*
 * Builds a flight plan row model that can stand for either a section header or a plan entry. The
 * companion factory turns a stored PlanData into an entry row. It looks up the departure and
 * destination airports by ICAO code, and the aircraft by id together with the current user's
 * email. It then copies the plan's own fields alongside the looked-up details.
 */
package com.DradeNor.activity.plans.model

import com.DradeNor.database.Db
import com.DradeNor.database.model.plan.PlanData
import utils.UserInfo

class PlanDataWithHeader(
    val isHeader: Boolean,
    val formattedDate: String?,
    val headerId: Int,
    val pk: Int,
    val plId: String?,
    val internalPlId: String?,
    val status: String,
    val stage: String,
    val adep: String,
    val ades: String,
    val alt1: String?,
    val alt2: String?,
    val dof: String,
    val eet: String,
    val eobt: String,
    val distance: String,
    val ctot: String?,
    val delay: String?,
    val fl: String,
    val flightNo: String?,
    val rules: String,
    val planLabel: String,
    val adepName: String?,
    val adesName: String?,
    val adepIata: String?,
    val adesIata: String?,
    val aircraftTailNumber: String?,
    val aircraftIcaoType: String?,
    val adepTimeZone: String?,
    val adesTimeZone: String?,
    val depCoordinate: String?,
    val depName: String?,
    val destCoordinate: String?,
    val destName: String?,
    val commander: String?
) {
    companion object {
        fun buildFromPlanData(planData: PlanData): PlanDataWithHeader {
            // Any of these lookups may return null, and the safe calls below then leave the
            // matching names, IATA codes, time zones, tail number and ICAO type null instead of
            // failing.
            val adep = Db.getAirports().getAirportByICAO(planData.adep)
            val ades = Db.getAirports().getAirportByICAO(planData.ades)
            val aircraft = Db.getAircraftSQL().getAircraft(
                planData.aircraftId, UserInfo.getInstance().email
            )
            // Entry rows always get isHeader false, an empty formattedDate and headerId -1. A null
            // planLabel becomes an empty string, and a present one is trimmed.
            return PlanDataWithHeader(
                false, "", -1,
                planData.pk,
                planData.planId,
                planData.internalPlId,
                planData.status,
                planData.stage,
                planData.adep,
                planData.ades,
                planData.alt1, planData.alt2,
                planData.getDOF(), planData.getEET(), planData.getEOBT(),
                planData.distance, planData.ctot, planData.delay,
                planData.getFL(),
                planData.flightNo, planData.rules,
                planData.planLabel?.trim() ?: "",
                adep?.name, ades?.name,
                adep?.iata, ades?.iata,
                aircraft?.tailNumber, aircraft?.icaoType,
                adep?.timeZone, ades?.timeZone,
                planData.field18.depCoordinate,
                planData.field18.depName,
                planData.field18.destCoordinate,
                planData.field18.destName,
                planData.field19.c,
            )
        }
    }
}
