/*
 * Collects disposables in one CompositeDisposable, replacing it lazily when it is absent or
 * already disposed.
 */
package lorrevio.rx;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Holds disposables so that they can be disposed together.
 */

public class DisposeHolder {
    public CompositeDisposable compositeDisposable;

    private CompositeDisposable getCompositeDisposable() {
        // A disposed composite disposes anything added to it at once, so a new one is made after
        // dispose to let add work again.
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
        return compositeDisposable;
    }

    public void add(Disposable disposable) {
        getCompositeDisposable().add(disposable);
    }

    public void dispose() {
        // With nothing added, this still creates and then disposes an empty composite.
        getCompositeDisposable().dispose();
    }
}
