/*
 * Gson model that wraps one nullable "aftn" object of a route's options.
 */
package apinew.model

import com.google.gson.annotations.SerializedName

data class RouteOptions(
    @SerializedName("aftn") val aftn: AFTN?
)
