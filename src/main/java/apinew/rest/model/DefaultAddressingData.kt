package apinew.rest.model

import unnamed.JsonKey

/**
 * A null list and an empty list are separate cases for callers.
 */
data class DefaultAddressingData(@JsonKey("default") val defaultAddresses: List<String>?)
