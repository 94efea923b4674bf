package apinew.model

import com.google.gson.annotations.SerializedName as JsonName
data class Field19(
    @JsonName("CCN")
    var crewContact : String? ,
    @JsonName("DINGHIESCOLOR")
    val dinghiesColor : String? ,
    @JsonName("DINGIESNUMBER")
    val dinghiesNumber : String? ,
    @JsonName("DINGHIESCOVER")
    val dinghiesCover : String? ,
    @JsonName("DINGHIESCAPACITY")
    val dinghiesCapacity : String? ,
    @JsonName("A")
    var a : String? ,
    @JsonName("P")
    var p : String? ,
    @JsonName("E")
    var e : String? ,
    @JsonName("N")
    var n : String? ,
    @JsonName("R")
    var r : String? ,
    @JsonName("J")
    var j : String? ,
    @JsonName("S")
    var s : String? ,
    @JsonName("C")
    var c : String?
)
