/*
 * Gson request body for an autorouter call; each property is sent under its SerializedName key,
 * and every scalar except validOnly is a string.
 */
package apinew.rest.model

import com.google.gson.annotations.SerializedName
data class ApiRequestAutorouter (
    @SerializedName("adep") val adep: String,
    @SerializedName("ades") val ades: String,
    @SerializedName("sid") val sid: String,
    @SerializedName("star") val star: String,
    @SerializedName("aircraft_id") val aircraftId: String,
    @SerializedName("dof") val dof: String,
    @SerializedName("eobt") val eobt: String,
    @SerializedName("fl") val fl: String,
    @SerializedName("speed") val speed: String,
    @SerializedName("field18") val field18: String,
    @SerializedName("avoid") val avoid: List<String>,
    @SerializedName("via") val via: List<String>,
    @SerializedName("validOnly") val validOnly: Boolean
)
