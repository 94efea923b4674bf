/*
 * Auth response whose data object Gson fills into loginData; the private setter keeps it read-only
 * outside the class.
 */
package apinew.rest.model

import apinew.model.LoginData
import com.google.gson.annotations.SerializedName
class ApiResponseAuth : ApiResponse() {
    @SerializedName("data")
    var loginData: LoginData? = null
        private set

    override fun toString(): String {
        return "ApiResponseAuth(loginData=$loginData)"
    }
}
