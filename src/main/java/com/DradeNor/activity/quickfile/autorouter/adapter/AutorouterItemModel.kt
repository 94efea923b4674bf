/*
 * Holds one autorouter route result that Android can send between components as a Parcel. The raw
 * strings `source` and `validity` are turned into the `RouteSource` and `Validity` enums each time
 * those properties are read, and `AutorouterItemSorter` sorts items on these values.
 * `writeToParcel` and `CREATOR.createFromParcel` must handle the fields in the same order. `eet`
 * and `fuelConsumed` are `var` because the sorter changes them in place.
 */
package com.DradeNor.activity.quickfile.autorouter.adapter

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

data class AutorouterItemModel(
        val source: String,
        var eet: String,
        val distance: Int,
        val gcd: Int,
        val fl: String,
        val ws: Int,
        val validity: String,
        val hasErrors: Boolean,
        val validationErrors: List<String>,
        val errorsWarnings: List<String>,
        val atcRemarks: List<String>,
        val filingHistoryRemarks: String,
        var fuelConsumed: Int,
        val fuelUnits: String,
        val rules: String,
        val route: String,
        val alt1Route: String,
        val alt2Route: String
) : Parcelable {

    /**
     * Each new instance gets a fresh random id, including one rebuilt from a Parcel, because the
     * id is not written to the Parcel. It plays no part in `equals` or `hashCode`.
     */
    val uuid: UUID = UUID.randomUUID()

    val routeSource: RouteSource
        get() {
            // The string is mapped again on every read, so a change to the matching rules takes
            // effect without any stored copy to update.
            return RouteSource.getRouteSource(source)
        }

    val routeValidity: Validity
        get() {
            return Validity.getValidity(validity)
        }

    enum class RouteSource {
        CompanyPreferred, FlightTrackService, ATCPreferred, FreshlyGenerated;

        companion object {
            /**
             * Strings are matched exactly and case-sensitively. Null, "CPR" or any other unmatched
             * value gives `FreshlyGenerated`, so every route always gets some source.
             */
            fun getRouteSource(source: String?): RouteSource {
                return when(source){
                    CompanyPreferredSource -> CompanyPreferred
                    FlightTrackServiceSource -> FlightTrackService
                    ATCPreferredSource -> ATCPreferred
                    else -> FreshlyGenerated
                }
            }

            const val CompanyPreferredSource: String = "cpr"
            const val FlightTrackServiceSource = "fts"
            const val ATCPreferredSource = "pr"
        }
    }

    enum class Validity(val value: Int) {
        Invalid(0), Valid(1), ManualCorrection(3), Unknown(4);

        companion object {

            /**
             * Anything other than the four listed codes, such as "2" or null, falls through to
             * `Unknown`.
             */
            fun getValidity(valid: String?): Validity{
                return when(valid){
                    VALID -> Valid
                    INVALID -> Invalid
                    MANUAL_CORRECTION -> ManualCorrection
                    UNKNOWN -> Unknown
                    else -> Unknown
                }
            }

            const val VALID = "1"
            const val INVALID = "0"
            const val MANUAL_CORRECTION = "3"
            const val UNKNOWN = "4"
        }
    }

    /**
     * Two items are equal when `fl` and `route` match, even if their fuel, errors or source
     * differ. So "F350" with the same route string counts as a duplicate.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AutorouterItemModel

        if (fl != other.fl) return false
        if (route != other.route) return false

        return true
    }

    /**
     * Uses the same two fields as `equals`, so equal items always hash the same.
     */
    override fun hashCode(): Int {
        var result = fl.hashCode()
        result = 31 * result + route.hashCode()
        return result
    }


    companion object CREATOR: Parcelable.Creator<AutorouterItemModel> {
        override fun createFromParcel(parcel: Parcel): AutorouterItemModel {
            // Arguments are read in exactly the order `writeToParcel` writes them. Any mismatch in
            // order or type shifts every later field. The `!!` calls throw if a string or list
            // slot reads back as null.
            return AutorouterItemModel(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.createStringArrayList()!!,
                    parcel.createStringArrayList()!!,
                    parcel.createStringArrayList()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<AutorouterItemModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here is the contract that `createFromParcel` depends on. A new field must be
     * added at the same position in both methods.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(source)
            writeString(eet)
            writeInt(distance)
            writeInt(gcd)
            writeString(fl)
            writeInt(ws)
            writeString(validity)
            // A Parcel has no plain boolean write here, so `hasErrors` goes out as 1 or 0, and the
            // reader turns any non-zero int back into true.
            writeInt(if(hasErrors) 1 else 0)
            writeStringList(validationErrors)
            writeStringList(errorsWarnings)
            writeStringList(atcRemarks)
            writeString(filingHistoryRemarks)
            writeInt(fuelConsumed)
            writeString(fuelUnits)
            writeString(rules)
            writeString(route)
            writeString(alt1Route)
            writeString(alt2Route)
        }
    }
}
