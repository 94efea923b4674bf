package apinew.rest.model

import unnamed.JsonKey

/**
 * Data is nullable, so callers must handle responses that lack it.
 */
internal data class ApiResponseDefaultAddressing(
    @JsonKey("data") val data: AddressingData?
) : ApiResponse()
