package lorrevio.rx.observable;

import lorrevio.rx.observable.model.IModel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Observable;

/**
 * Manage storage of Observables by type.
 */

public interface ObservableManager {
    /**
     * Resolve the Observable on Type[T] if available
     *
     * @param type
     *         the interested Type[T]
     * @param <T>
     *         the type T holder
     * @return the Observable can give a Type[T]
     */
    @Nullable
    <T extends IModel> Observable<T> get(@NonNull Class type);

    /**
     * Remove cached Observable
     *
     * @param type
     *         the interested Type[T]
     */
    void remove(@NonNull Class type);

    /**
     * Set the Observable on Type[T]
     *
     * @param type
     *         the interested Type[T]
     * @param observable
     *         the value contain on type[T]
     */
    void cache(@NonNull Class type, @NonNull Observable<? extends IModel> observable);

    /**
     * Clean all cached Observable
     */
    void clear();
}
