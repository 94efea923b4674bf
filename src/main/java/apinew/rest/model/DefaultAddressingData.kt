package apinew.rest.model

import com.google.gson.annotations.SerializedName as JsonKey
/**
 * A null list and an empty list are separate cases for callers.
 */
data class DefaultAddressingData(@JsonKey("default") val defaultAddresses: List<String>?)
