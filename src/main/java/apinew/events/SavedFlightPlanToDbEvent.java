/*
 * Event that carries the PlanData of a flight plan after the plan has been saved to the database.
 */
package apinew.events;

import com.DradeNor.database.model.plan.PlanData;

public class SavedFlightPlanToDbEvent {

    public final PlanData mPlanData;

    public SavedFlightPlanToDbEvent(final PlanData planData) {

        mPlanData = planData;
    }

    public PlanData getPlanData() {
        return mPlanData;
    }
}
