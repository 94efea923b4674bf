/*
 * Gson model wrapping a nullable DefaultAddressingData under the "addressing" key.
 */
package apinew.rest.model

import com.google.gson.annotations.SerializedName
data class AddressingData(
        @SerializedName("addressing")
        val addressing: DefaultAddressingData?
)
