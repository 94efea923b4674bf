/*
 * Gson maps the login response keys id, refresh_token and access_token here; absent keys leave
 * empty strings.
 */
package apinew.model

import com.google.gson.annotations.SerializedName
class LoginData {
    @SerializedName("id")
    var userId: String = ""
    @SerializedName("refresh_token")
    var refreshToken: String = ""
    @SerializedName("access_token")
    var accessToken: String = ""
}
