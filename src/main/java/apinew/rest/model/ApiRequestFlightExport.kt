/*
 * Export request with no annotations, so Gson writes the keys target and id.
 */
package apinew.rest.model

data class ApiRequestFlightExport(
    val target: String,
    val id: String
)
