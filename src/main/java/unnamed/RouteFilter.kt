package unnamed

/**
 * Cleans a route for drawing: unknown parts (type 520) and repeated DCTs go.
 */
class RouteFilter private constructor(val route: List<RoutePart>, val result: Any) {

    companion object {
        /** The result is true when the route has something [filter] would remove. */
        fun check(route: List<RoutePart>): RouteFilter =
            RouteFilter(route, route.size != filter(route, null, null, 0).route.size)

        /**
         * Keeps the parts from [fromIndex] on, without unknown parts and repeated DCTs. With [from] or
         * [to] given, the parts before [from] and after [to] go too.
         */
        fun filter(route: List<RoutePart>, from: RoutePart?, to: RoutePart?, fromIndex: Int): RouteFilter {
            val start = maxOf(fromIndex, if (from != null) route.indexOf(from) else -1)
            val end = if (to != null && to in route) route.indexOf(to) + 1 else route.size
            val parts = mutableListOf<RoutePart>()
            for (part in route.subList(minOf(start, end), end)) {
                if (part.type == 520) continue
                if (part.type == 510 && parts.lastOrNull()?.type == 510) continue
                parts.add(part)
            }
            return RouteFilter(parts, true)
        }
    }
}
