package apinew.rest.model;

import apinew.model.PlanEditData;

import unnamed.JsonKey;

public class ApiResponsePlanEdit extends ApiResponse {
    @JsonKey("data")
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
