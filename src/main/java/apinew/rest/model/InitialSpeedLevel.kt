package apinew.rest.model

import com.google.gson.annotations.SerializedName as JsonKey
/**
 * Speed is always required; level may be null when it is absent.
 */
data class InitialSpeedLevel(
    @JsonKey("speed") var speed: ValueUnit,
    @JsonKey("level") var level: ValueUnit?
)
