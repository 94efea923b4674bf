package apinew.jobs.plans.filter

/**
 * T is the type being checked; E is the search value and cannot be null.
 */
interface Filter<T, E : Any> {
    /**
     * Check if planData matches searchValue
     */
    fun hasMatch(planData: T, searchValue : E): Boolean
}
