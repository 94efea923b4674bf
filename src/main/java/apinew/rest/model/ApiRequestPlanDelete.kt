/*
 * Plan delete request; the list of ids goes out under the key id.
 */
package apinew.rest.model

import com.google.gson.annotations.SerializedName
data class ApiRequestPlanDelete(
    @SerializedName("id") val ids: List<String>?
)
