package unnamed;

import kotlin.text.Regex;

/**
 * Route token patterns. STAY: group 1 the stay number, group 2 the duration HHMM.
 */
public final class RouteRegexes {
    public static final Regex STAY = new Regex("^STAY(\\d*)/(\\d*)$");

    private RouteRegexes() {
    }
}
