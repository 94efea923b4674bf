/*
 * Reply whose user data field has no "data" serialized name, so callers fill it through
 * setUserData.
 */
package apinew.rest.model;

import apinew.model.UserData;

public class ApiResponseAccountDetails extends ApiResponse {
    public UserData mUserData;

    public UserData getUserData() {
        return mUserData;
    }

    public void setUserData(UserData userData) {
        mUserData = userData;
    }
}
