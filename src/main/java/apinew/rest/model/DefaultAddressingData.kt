/*
 * Wraps the JSON "default" list of strings, which may be null.
 */
package apinew.rest.model

import com.google.gson.annotations.SerializedName
data class DefaultAddressingData(@SerializedName("default") val defaultAddresses: List<String>?)
