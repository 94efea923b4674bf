/*
 * Each wrapper checks its delegate through wa0.f on construction, and Y0 builds a new wrapper
 * around another delegate.
 */
package unnamed;

/**
 * Wraps a delegate; always reports true from O0.
 */
public final class DelegatingWrapper extends i21 {

    public DelegatingWrapper(c31 delegate) {
        super(delegate);
        wa0.f(delegate, "delegate");
    }

    @Override
    public DelegatingWrapper Y0(c31 delegate) {
        wa0.f(delegate, "delegate");
        return new DelegatingWrapper(delegate);
    }

    @Override
    public boolean O0() {
        return true;
    }
}
