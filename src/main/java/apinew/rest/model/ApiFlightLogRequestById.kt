package apinew.rest.model

import com.google.gson.annotations.SerializedName as JsonName
/**
 * An instance built without arguments carries an id of 0.
 */
data class ApiFlightLogRequestById(
        @JsonName("id")
        var id: Int = 0
)
