package apinew.rest.model

import com.DradeNor.database.model.flightLog.FlightLogPoint
import unnamed.JsonName

/**
 * The point list defaults to empty but is still nullable.
 */
data class ApiFlightLogResponse(
        @JsonName("data")
        var pointList: List<FlightLogPoint>? = emptyList()
) : ApiResponse()
