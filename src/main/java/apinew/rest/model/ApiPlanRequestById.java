/*
 * Request body that sends a plan id string under the JSON key "id" instead of the field name
 * mPlanId.
 */
package apinew.rest.model;

import com.google.gson.annotations.SerializedName;

public class ApiPlanRequestById {

    @SerializedName("id")
    public final String mPlanId;

    public ApiPlanRequestById(String planId) {
        this.mPlanId = planId;
    }

}
