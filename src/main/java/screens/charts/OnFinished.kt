/*
 * Callback receiving loaded flight plans once a background load completes.
 */
package screens.charts

import com.DradeNor.database.model.plan.PlanData

public interface OnFinished {
    public fun onFinished(list: Array<PlanData>)
}
