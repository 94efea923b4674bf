package apinew.rest.model

import com.DradeNor.database.model.flightLog.FlightLogPoint
import com.google.gson.annotations.SerializedName as JsonName
/**
 * The point list defaults to empty but is still nullable.
 */
data class ApiFlightLogResponse(
        @JsonName("data")
        var pointList: List<FlightLogPoint>? = emptyList()
) : ApiResponse()
