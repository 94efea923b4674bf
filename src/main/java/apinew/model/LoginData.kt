package apinew.model

import com.google.gson.annotations.SerializedName as JsonName
/**
 * The tokens start empty and are non-null, so check them for emptiness, not null.
 */
class LoginData {
    @JsonName("id")
    var userId: String = ""
    @JsonName("refresh_token")
    var refreshToken: String = ""
    @JsonName("access_token")
    var accessToken: String = ""
}
