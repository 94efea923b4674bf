package unnamed;

import kotlin.text.Regex;

/**
 * The ident at the head of a point's route string: a quoted name, or the text before the first
 * "/" or blank.
 */
public final class PartRegex {
    private static final Regex REGEX = new Regex("^(\"[^\"]*\"|[^/\\s]+)");

    private PartRegex() {
    }

    public static Regex regex() {
        return REGEX;
    }
}
