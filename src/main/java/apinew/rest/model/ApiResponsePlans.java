/*
 * Reply whose JSON "data" array becomes a list of plans; unlike ApiResponseGetPlanById, it exposes
 * the whole list. toString prints the status and the list.
 */
package apinew.rest.model;

import com.DradeNor.database.model.plan.PlanData;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ApiResponsePlans extends ApiResponse {
    @SerializedName("data")
    public List<PlanData> mPlanList;

    public List<PlanData> getPlanList() {
        return mPlanList;
    }

    @Override
    public String toString() {
        return "ApiResponsePlans{" +
                "status=" + getStatus() +
                "mPlanList=" + mPlanList +
                '}';
    }
}
