/*
 * Matches plans on their planLabel through BaseFilter's substring test.
 */
package apinew.jobs.plans.filter

import com.DradeNor.activity.plans.model.PlanDataWithHeader

class FlightLabelFilter : BaseFilter() {
    override fun getValue(planData: PlanDataWithHeader): String {
        return planData.planLabel
    }
}
