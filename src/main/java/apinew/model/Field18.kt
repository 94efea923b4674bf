/*
 * Holds the supplementary flight-plan fields as a Gson-mapped data class and renders them as
 * space-separated INDICATOR/value text. Each property carries its own SerializedName key, while
 * stayInfoMap is marked transient and has no key. stringForFinalCheckDialog walks the fields in a
 * fixed order and emits a token only for non-empty values. It hands the remark-style fields to
 * stringRMK, then adds SAR and the numbered stays. stringForAutorouter reads only its four
 * parameters and yields at most one DEP/ or DEST/ token.
 */
package apinew.model

import androidx.annotation.VisibleForTesting
import kotlin.jvm.Transient
import com.google.gson.annotations.SerializedName
// Las paradas (StayInfo) se guardan aparte y se numeran con un prefijo creciente:
// STAYINFO1, STAYINFO2, ..., una por cada parada que se agregue
data class Field18(
    @field:SerializedName("FILEDBY") var filedBy: String? = null,
    @field:SerializedName("CREWCONTACT") var crewContact: String? = null,
    @field:SerializedName("AIRPSLOT") var airportSlot: String? = null,
    @field:SerializedName("RMK") var remarks: MutableList<String>? = null,
    @field:SerializedName("EET") var eet: MutableList<String>? = null,
    @field:SerializedName("STS") var sts: MutableList<String>? = null,
    @field:SerializedName("PBN") var pbn: String? = null,
    @field:SerializedName("OPR") var operator: String? = null,
    @field:SerializedName("DOF") var dof: String? = null,
    @field:SerializedName("ALT1NAME") var alt1Name: String? = null,
    @field:SerializedName("ALT1COORDS") var alt1Coordinate: String? = null,
    @field:SerializedName("ALT2NAME") var alt2Name: String? = null,
    @field:SerializedName("ALT2COORDS") var alt2Coordinate: String? = null,
    @field:SerializedName("DEPNAME") var depName: String? = null,
    @field:SerializedName("DEPCOORDS") var depCoordinate: String? = null,
    @field:SerializedName("DESTNAME") var destName: String? = null,
    @field:SerializedName("DESTCOORDS") var destCoordinate: String? = null,
    @field:SerializedName("REG") var aircraftRegistration: String? = null,
    @field:SerializedName("TYP") var aircraftType: String? = null,
    @field:SerializedName("DLE") var delay: String? = null,
    @field:SerializedName("COM") var communication: String? = null,
    @field:SerializedName("NAV") var navigation: String? = null,
    @field:SerializedName("DAT") var dat: String? = null,
    @field:SerializedName("PER") var aircraftPerformance: String? = null,
    @field:SerializedName("ORGN") var originator: String? = null,
    @field:SerializedName("SAR") var sar: String? = null,
    @field:SerializedName("SUR") var sur: String? = null,
    @field:SerializedName("SEL") var sel: String? = null,
    @Transient var stayInfoMap: LinkedHashMap<String, StayInfo> = linkedMapOf()
) {
    // Creates the STS list on first use, so a null sts becomes a one-element list instead of
    // throwing.
    @VisibleForTesting
    fun addSts(text: String) {
        (sts ?: arrayListOf<String>().also { sts = it }).add(text)
    }

    companion object {
        @Transient
        const val STAY_INFO_PREFIX: String = "STAYINFO"

        // Agrupa observaciones, contacto, remitente y slot bajo un único prefijo RMK/
        private fun Field18.stringRMK(): String = buildString {
            // The whole chain up to the trailing space belongs to the if, so an empty or null
            // remarks list contributes nothing at all.
            if (!remarks.isNullOrEmpty()) append("RMK/")
                .append(remarks?.joinToString(" "))
                .append(" ")
            // isEmpty() checks this function's own builder, so RMK/ is written once, before
            // whichever remark-style item comes first. With remarks null, crewContact "X" and
            // filedBy "Y", the result is "RMK/CREW CONTACT X FILED BY Y ".
            if (!crewContact.isNullOrEmpty()) append(if (isEmpty()) "RMK/" else "")
                .append("CREW CONTACT ")
                .append(crewContact)
                .append(" ")
            if (!filedBy.isNullOrEmpty()) append(if (isEmpty()) "RMK/" else "").append("FILED BY ")
                .append(filedBy)
                .append(" ")
            if (!airportSlot.isNullOrEmpty()) append(if (isEmpty()) "RMK/" else "").append("ASL ")
                .append(airportSlot)
                .append(" ")
        }

        /**
         * Returns an empty string when neither the departure pair nor the destination pair is
         * complete.
         */
        fun stringForAutorouter(
            adepName: String,
            adepCoordinate: String,
            adesName: String,
            adesCoordinate: String
        ): String = buildString {
            // Departure wins: DEST/ is emitted only when the departure name or coordinate is
            // empty. With adepName "A", adepCoordinate "" and both destination values set, the
            // output is "DEST/<coord> <name> ".
            if (adepName.isNotEmpty() && adepCoordinate.isNotEmpty())
                append("DEP/")
                    .append(adepCoordinate)
                    .append(" ")
                    .append(adepName)
                    .append(" ")
            else if (adesName.isNotEmpty() && adesCoordinate.isNotEmpty())
                append("DEST/")
                    .append(adesCoordinate)
                    .append(" ")
                    .append(adesName)
                    .append(" ")
        }

        /**
         * Every token ends with a space except the final STAY/ token, so the output usually has a
         * trailing space. An all-empty Field18 gives "".
         */
        fun stringForFinalCheckDialog(field18: Field18): String = with(field18) {
            buildString {
                if (!sts.isNullOrEmpty()) append("STS/")
                    .append(sts?.joinToString(" "))
                    .append(" ")
                if (!pbn.isNullOrEmpty()) append("PBN/").append(pbn).append(" ")
                if (!navigation.isNullOrEmpty()) append("NAV/").append(navigation).append(" ")
                if (!communication.isNullOrEmpty()) append("COM/").append(communication).append(" ")
                if (!dat.isNullOrEmpty()) append("DAT/").append(dat).append(" ")
                if (!sur.isNullOrEmpty()) append("SUR/").append(sur).append(" ")
                // Unlike stringForAutorouter, one part is enough here, and the missing part
                // becomes empty. With depName "X" and no coordinate, the output is "DEP/ X ", with
                // a doubled space.
                append(
                    if (depCoordinate.isNullOrEmpty() && depName.isNullOrEmpty()) ""
                    else "DEP/".plus(depCoordinate.orEmpty()).plus(" ").plus(depName.orEmpty()).plus(" ")
                )
                append(
                    if (destCoordinate.isNullOrEmpty() && destName.isNullOrEmpty()) ""
                    else "DEST/".plus(destCoordinate.orEmpty()).plus(" ").plus(destName.orEmpty()).plus(" ")
                )
                if (!dof.isNullOrEmpty()) append("DOF/").append(dof).append(" ")
                if (!aircraftRegistration.isNullOrEmpty()) append("REG/")
                    .append(aircraftRegistration)
                    .append(" ")
                if (!eet.isNullOrEmpty()) append("EET/").append(eet?.joinToString(" ")).append(" ")
                if (!sel.isNullOrEmpty()) append("SEL/").append(sel).append(" ")
                if (!aircraftType.isNullOrEmpty()) append("TYP/").append(aircraftType).append(" ")
                if (!delay.isNullOrEmpty()) append("DLE/").append(delay).append(" ")
                if (!operator.isNullOrEmpty()) append("OPR/").append(operator).append(" ")
                if (!originator.isNullOrEmpty()) append("ORGN/").append(originator).append(" ")
                if (!aircraftPerformance.isNullOrEmpty()) append("PER/")
                    .append(aircraftPerformance)
                    .append(" ")
                // The remark items are built in a separate builder so that its isEmpty() test
                // ignores the tokens already written above.
                append(stringRMK())
                append(if (sar.isNullOrEmpty()) "" else "SAR/".plus(sar).plus(" "))
                if (stayInfoMap.isNotEmpty()) {
                    // Numbers come from insertion order, starting at 1, not from the map keys. Two
                    // stays with info "a" and "b" give "STAY/STAYINFO1/a STAYINFO2/b".
                    val stays = stayInfoMap.values
                        .mapIndexed { index: Int, stayInfo: StayInfo ->
                            STAY_INFO_PREFIX + (index + 1) + "/" + stayInfo.info
                        }
                    append("STAY/" + stays.joinToString(" "))
                }
            }
        }
    }
}
