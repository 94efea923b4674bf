package lorrevio.rx.observable;

import lorrevio.rx.observable.model.IModel;

import android.util.LruCache;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import org.greenrobot.eventbus.EventBus;
import io.reactivex.Observable;

/**
 * The ObservableManager implement using EventBus Sticky Event as caching layer
 */
public class EventBusObservableManager implements ObservableManager {

    /**
     * LruCache counts each entry as size 1 by default, so this caps the cache at 50 types.
     */
    public static final int DEFAULT_CACHE_MAX_SIZE = 50;
    public final EventBus mEventBus;
    public final LruCache<Class, Observable> mApiCache;

    public EventBusObservableManager(@NonNull EventBus eventBus) {
        mApiCache = createCache(DEFAULT_CACHE_MAX_SIZE);

        mEventBus = eventBus;
    }

    /**
     * The size counts entries, not bytes.
     */
    public EventBusObservableManager(@NonNull EventBus eventBus, @IntRange(from = 0, to = Integer.MAX_VALUE) int cacheMaxSize) {
        mApiCache = createCache(cacheMaxSize);

        mEventBus = eventBus;
    }

    private LruCache<Class, Observable> createCache(int cacheMaxSize) {
        return new LruCache<>(cacheMaxSize);
    }

    /**
     * Resolve the Observable on Type[T] if available
     *
     * @param type
     *         the interested Type[T]
     * @param <T>
     *         the type T holder
     * @return the Observable can give a Type[T]
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends IModel> Observable<T> get(@NonNull Class type) {
        // The sticky event for the type decides freshness; the Observable itself lives only in
        // mApiCache.
        Object stickyEvent = mEventBus.getStickyEvent(type);
        if (stickyEvent == null) {
            // With no sticky event there is no expiry to check, so whatever is cached, possibly
            // null, is returned.
            return mApiCache.get(type);
        }

        IModel event = (IModel) stickyEvent;
        // A created time of 0 or less never expires. Example: created 1000, valid 500, now 1600
        // gives 600 > 500, so the entry is stale.
        if (event.getCreatedTime() > 0 && System.currentTimeMillis() - event.getCreatedTime() > event.getValidTime()) {
            // Only the cache entry is dropped; the sticky event stays posted, so later gets find
            // it stale again.
            mApiCache.remove(type);
            return null;
        }
        return mApiCache.get(type);
    }

    /**
     * Remove cached Observable
     *
     * @param type
     *         the interested Type[T]
     */
    @Override
    public void remove(@NonNull Class type) {
        mApiCache.remove(type);
    }

    /**
     * Set the Observable on Type[T]
     *
     * @param type
     *         the interested Type[T]
     * @param observable
     *         the value contain on type[T]
     */
    @Override
    public void cache(@NonNull Class type, @NonNull Observable<? extends IModel> observable) {
        mApiCache.put(type, observable);
    }

    /**
     * Clean all cached Observable
     */
    @Override
    public void clear() {
        mApiCache.evictAll();
    }
}
