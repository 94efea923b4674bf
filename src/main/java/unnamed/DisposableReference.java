/*
 * An AtomicReference to a j20 that is itself a j20. replace and dispose hand the reference to x20
 * helpers; the constructor stores its first value with lazySet.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A disposable container that holds a reference to another disposable.
 */
public final class DisposableReference extends AtomicReference<j20>
        implements j20 {

    public static final long serialVersionUID = -754898800686245608L;

    public DisposableReference() {
    }

    public DisposableReference(j20 initialDisposable) {
        lazySet(initialDisposable);
    }

    public boolean replace(j20 next) {
        return x20.f(this, next);
    }

    @Override
    public void dispose() {
        x20.c(this);
    }
}
