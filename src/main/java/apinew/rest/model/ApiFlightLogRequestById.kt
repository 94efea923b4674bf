/*
 * Gson request body holding one integer "id", which defaults to 0.
 */
package apinew.rest.model

import com.google.gson.annotations.SerializedName
data class ApiFlightLogRequestById(
        @SerializedName("id")
        var id: Int = 0
)
