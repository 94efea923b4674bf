/*
 * Request body that sends a confirmation code string under the JSON key "code".
 */
package apinew.rest.model;

import com.google.gson.annotations.SerializedName;

public class ApiRequestConfirmMobileNumber {

    @SerializedName("code")
    public final String mCode;

    public ApiRequestConfirmMobileNumber(String code) {
        mCode = code;
    }

}
