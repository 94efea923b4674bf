/*
 * Reply for a single plan that still arrives as the JSON "data" array; getPlan returns the first
 * element of that array.
 */
package apinew.rest.model;

import androidx.annotation.Nullable;

import com.DradeNor.database.model.plan.PlanData;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ApiResponseGetPlanById extends ApiResponse {
    @SerializedName("data")
    public List<PlanData> mPlanList;

    @Nullable
    public PlanData getPlan() {
        // Gives null for a null or empty list. With two or more plans, only the one at index 0 is
        // returned and the rest are ignored.
        return (mPlanList != null && mPlanList.size() > 0 ? mPlanList.get(0) : null);
    }

    public void setPlanList(List<PlanData> planList) {
        mPlanList = planList;
    }

    @Override
    public String toString() {
        return "ApiResponseGetPlanById{" +
                "mPlanList=" + mPlanList +
                '}';
    }
}
