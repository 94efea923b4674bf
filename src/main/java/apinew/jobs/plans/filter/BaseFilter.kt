/*
 * Subclasses only pull one string from a plan, and hasMatch then tests that string for the search
 * value.
 */
package apinew.jobs.plans.filter

import com.DradeNor.activity.plans.model.PlanDataWithHeader

abstract class BaseFilter : Filter<PlanDataWithHeader, String> {
    abstract fun getValue(planData: PlanDataWithHeader): String
    override fun hasMatch(planData: PlanDataWithHeader, searchValue: String): Boolean {
        return getValue(planData).let {
            // An empty value never matches, even for an empty search value that contains would
            // accept; the test is case-sensitive.
            it.isNotEmpty() && it.contains(searchValue)
        }
    }
}
