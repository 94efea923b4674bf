/*
 * Receives the flight plan the presenter loaded from storage.
 */
package screens.charts;

import com.DradeNor.database.model.plan.PlanData;

public interface ChartsView {
    void setCurrentFlight(PlanData planData);
}
