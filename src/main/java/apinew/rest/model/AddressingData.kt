package apinew.rest.model

import com.google.gson.annotations.SerializedName as JsonName
/**
 * The addressing value is nullable, so callers must handle its absence.
 */
data class AddressingData(
        @JsonName("addressing")
        val addressing: DefaultAddressingData?
)
