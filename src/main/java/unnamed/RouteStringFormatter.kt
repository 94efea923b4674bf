package unnamed

/**
 * Display form of a point's route text: the ident without the instructions after "/" and without
 * quotes.
 */
class RouteStringFormatter {
    private var text = ""

    fun format(routeString: String): RouteStringFormatter {
        val head = PartRegex.regex().find(routeString)?.value ?: routeString
        text = head.trim('"')
        return this
    }

    fun text(): String = text
}
