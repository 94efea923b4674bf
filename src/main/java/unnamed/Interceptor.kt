package unnamed

/**
 * An element of the [Context] that intercepts a continuation.
 */
public interface Interceptor : Context.Element {

    /**
     * Key for the element.
     */
    public companion object Key : Context.Key<Interceptor>

    public fun releaseInterceptedContinuation(
        continuation: Continuation<*>
    )

    /**
     * Returns continuation that wraps the given [continuation].
     */
    public fun <T> interceptContinuation(
        continuation: Continuation<T>
    ): Continuation<T>

    override operator fun <E : Context.Element> get(key: Context.Key<E>): E? {
        // Sub-keys resolve this element only when they accept its own key
        if (key is SubKey<*, *>) {
            @Suppress("UNCHECKED_CAST")
            return if (key.isSubKey(this.key)) key.tryCast(this) as? E else null
        }
        /**
         * Plain keys match only the companion Key, compared by identity.
         */
        @Suppress("UNCHECKED_CAST")
        return if (Key === key) this as E else null
    }

    override fun minusKey(key: Context.Key<*>): Context {
        if (key is SubKey<*, *>) {
            // A sub-key removes this element only if it accepts this key and tryCast succeeds;
            // otherwise the context is returned unchanged.
            return if (key.isSubKey(this.key) && key.tryCast(this) != null) EmptyContext else this
        }
        return if (Key === key) EmptyContext else this
    }
}
