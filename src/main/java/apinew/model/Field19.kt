/*
 * Holds one JSON record for Gson, whose SerializedName keys, not the Kotlin names, must match the
 * wire exactly; every property is nullable, so an absent key leaves null.
 */
package apinew.model

import com.google.gson.annotations.SerializedName
data class Field19(
    @SerializedName("CCN")
    var crewContact : String? ,
    @SerializedName("DINGHIESCOLOR")
    val dinghiesColor : String? ,
    @SerializedName("DINGIESNUMBER")
    val dinghiesNumber : String? ,
    @SerializedName("DINGHIESCOVER")
    val dinghiesCover : String? ,
    @SerializedName("DINGHIESCAPACITY")
    val dinghiesCapacity : String? ,
    @SerializedName("A")
    var a : String? ,
    @SerializedName("P")
    var p : String? ,
    @SerializedName("E")
    var e : String? ,
    @SerializedName("N")
    var n : String? ,
    @SerializedName("R")
    var r : String? ,
    @SerializedName("J")
    var j : String? ,
    @SerializedName("S")
    var s : String? ,
    @SerializedName("C")
    var c : String?
)
