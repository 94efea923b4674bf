/*
 * Gson-mapped response that wraps nullable addressing data under the "data" key.
 */
package apinew.rest.model

import com.google.gson.annotations.SerializedName
data class ApiResponseDefaultAddressing(
    @SerializedName("data") val data: AddressingData?
) : ApiResponse()
