package unnamed

/**
 * Squeezes every run of [c] into one, e.g. "A  B" with ' ' gives "A B".
 */
fun collapseRepeatedChars(s: String, c: Char): String {
    val builder = StringBuilder(s.length)
    for (ch in s) {
        if (ch != c || builder.isEmpty() || builder[builder.length - 1] != c) builder.append(ch)
    }
    return builder.toString()
}
