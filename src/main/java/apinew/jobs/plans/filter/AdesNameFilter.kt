/*
 * Gives the ades name to match against, or destName when ades equals "ZZZZ" in any case; a null
 * name becomes empty.
 */
package apinew.jobs.plans.filter

import com.DradeNor.activity.plans.model.PlanDataWithHeader

class AdesNameFilter : BaseFilter() {
    override fun getValue(planData: PlanDataWithHeader): String {
        return if (planData.ades.equals("ZZZZ", true)) {
            planData.destName ?: ""
        } else {
            planData.adesName ?: ""
        }
    }
}
