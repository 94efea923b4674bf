package apinew.rest.model

import com.google.gson.annotations.SerializedName as JsonName
/**
 * Every field is required; validOnly keeps camelCase on the wire while aircraft_id is snake_case.
 */
data class ApiRequestAutorouter (
    @JsonName("adep") val adep: String,
    @JsonName("ades") val ades: String,
    @JsonName("sid") val sid: String,
    @JsonName("star") val star: String,
    @JsonName("aircraft_id") val aircraftId: String,
    @JsonName("dof") val dof: String,
    @JsonName("eobt") val eobt: String,
    @JsonName("fl") val fl: String,
    @JsonName("speed") val speed: String,
    @JsonName("field18") val field18: String,
    @JsonName("avoid") val avoid: List<String>,
    @JsonName("via") val via: List<String>,
    @JsonName("validOnly") val validOnly: Boolean
)
