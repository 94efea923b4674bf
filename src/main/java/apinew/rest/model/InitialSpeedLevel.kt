/*
 * Pairs a required speed with an optional level, each given as a ValueUnit.
 */
package apinew.rest.model

import com.google.gson.annotations.SerializedName
data class InitialSpeedLevel(
    @SerializedName("speed") var speed: ValueUnit,
    @SerializedName("level") var level: ValueUnit?
)
