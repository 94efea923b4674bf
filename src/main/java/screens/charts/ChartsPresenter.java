/*
 * Presenter contract for loading a flight plan onto the charts and clearing the drawn route.
 */
package screens.charts;

import com.DradeNor.database.model.plan.PlanData;
import com.DradeNor.map.features.LifeCyclePresenter;

public interface ChartsPresenter extends LifeCyclePresenter {
    void onActionLoadFlight(PlanData planData);

    void actionClearRoute();
}
