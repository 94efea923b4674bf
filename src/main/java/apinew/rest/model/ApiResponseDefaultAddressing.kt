package apinew.rest.model

import com.google.gson.annotations.SerializedName as JsonKey
/**
 * Data is nullable, so callers must handle responses that lack it.
 */
data class ApiResponseDefaultAddressing(
    @JsonKey("data") val data: AddressingData?
) : ApiResponse()
