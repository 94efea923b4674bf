package apinew.model;

import com.DradeNor.database.model.plan.PlanData;

import com.google.gson.annotations.SerializedName;

/**
 * id has no SerializedName and has a setter, so it can be assigned after parsing.
 */
public class PlanEditData {

    public String id;
    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    @SerializedName(value = "plan")
    public PlanData planData;

    public PlanData getPlanData() {
        return planData;
    }

    @Override
    public String toString() {
        return "PlanEditData{" +
                "id='" + id + '\'' +
                ", planData=" + planData +
                '}';
    }
}
