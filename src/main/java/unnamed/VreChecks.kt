package unnamed

/**
 * Preconditions of the route editor presenter.
 */
object VreChecks {
    fun check(view: Any?) {
        requireNotNull(view) { "VRE view is required" }
    }
}
