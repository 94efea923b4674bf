/*
 * ApiResponse subclass carrying FlightLogPoint items under "data"; nullable, defaulting to an
 * empty list.
 */
package apinew.rest.model

import com.DradeNor.database.model.flightLog.FlightLogPoint
import com.google.gson.annotations.SerializedName
data class ApiFlightLogResponse(
        @SerializedName("data")
        var pointList: List<FlightLogPoint>? = emptyList()
) : ApiResponse()
