/*
 * Gives the adep name to match against, or depName when adep equals "ZZZZ" in any case; a null
 * name becomes empty.
 */
package apinew.jobs.plans.filter

import com.DradeNor.activity.plans.model.PlanDataWithHeader

class AdepNameFilter : BaseFilter() {
    override fun getValue(planData: PlanDataWithHeader): String {
        return if (planData.adep.equals("ZZZZ", true)) {
            planData.depName ?: ""
        } else {
            planData.adepName ?: ""
        }
    }
}
