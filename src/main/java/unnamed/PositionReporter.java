/*
 * Callback for source positions tagged with file path, scope name, scope kind and a name;
 * isEnabled lets callers check before reporting.
 */
package unnamed;

public interface PositionReporter {
    boolean isEnabled();

    void report(String filePath, SourcePosition position, String scopeFqName, ScopeKind scopeKind, String name);

    public static final class NoOpPositionReporter implements PositionReporter {
        /**
         * Shared instance that reports itself disabled.
         */
        public static final NoOpPositionReporter NO_OP = new NoOpPositionReporter();
        @Override
        public boolean isEnabled() {
            return false;
        }
        @Override
        public void report(String filePath, SourcePosition position, String scopeFqName,
                ScopeKind scopeKind, String name) {
            // Each argument is only passed to Intrinsics.f; nothing is recorded.
            Intrinsics.f(filePath, "filePath");
            Intrinsics.f(position, "position");
            Intrinsics.f(scopeFqName, "scopeFqName");
            Intrinsics.f(scopeKind, "scopeKind");
            Intrinsics.f(name, "name");
        }
    }
}
