/*
 * Reply whose JSON "data" object becomes the user data; toString prints the status and the user
 * data. ApiResponseRegister reuses this shape.
 */
package apinew.rest.model;

import apinew.model.UserData;

import com.google.gson.annotations.SerializedName;

public class ApiResponseUser extends ApiResponse {
    @SerializedName("data")
    public UserData userdata;

    public UserData getUserdata() {
        return userdata;
    }

    @Override
    public String toString() {
        return "ApiResponseUser{" +
                "status=" + getStatus() +
                "userdata=" + userdata +
                '}';
    }
}
