/*
 * Event that carries the user response of a finished login; because it also extends ApiResponse,
 * it inherits that type's fields as well.
 */
package apinew.events;

import apinew.rest.model.ApiResponse;
import apinew.rest.model.ApiResponseUser;

public class LoginFinishedEvent extends ApiResponse {

    public final ApiResponseUser apiResponseUser;

    public LoginFinishedEvent(final ApiResponseUser apiResponseUser) {
        this.apiResponseUser = apiResponseUser;
    }

    public ApiResponseUser getApiResponseUser() {
        return apiResponseUser;
    }
}
