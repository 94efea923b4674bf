package apinew.rest.model

import unnamed.JsonName

/**
 * An instance built without arguments carries an id of 0.
 */
data class ApiFlightLogRequestById(
        @JsonName("id")
        var id: Int = 0
)
