/*
 * Reply whose JSON "data" object maps to a single PlanEditData, which the setter can also replace;
 * toString prints the status and that object.
 */
package apinew.rest.model;

import apinew.model.PlanEditData;

import com.google.gson.annotations.SerializedName;

public class ApiResponsePlanEdit extends ApiResponse {
    @SerializedName("data")
    public PlanEditData planEditData;

    public PlanEditData getPlanEditData() {
        return planEditData;
    }

    public void setPlanEditData(PlanEditData planEditData) {
        this.planEditData = planEditData;
    }

    @Override
    public String toString() {
        return "ApiResponsePlanEdit{" +
                "status=" + getStatus() +
                "planEditData=" + planEditData +
                '}';
    }
}
