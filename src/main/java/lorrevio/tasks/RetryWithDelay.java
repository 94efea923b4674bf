/*
 * Acts as a retryWhen handler. Each upstream error increments mRetryCount, and while the count
 * stays below mMaxRetries it emits a timer after mRetryDelayMillis, which makes retryWhen
 * resubscribe to the source. Once the limit is reached the error is passed downstream. HTTP and IO
 * errors are only logged, and every error type counts toward the limit. For example, with
 * maxRetries 3 the first two errors are retried after the delay and the third propagates, giving
 * three attempts in all.
 */
package lorrevio.tasks;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Function;
import retrofit2.HttpException;
import io.reactivex.ObservableSource;
import io.reactivex.Observable;

import utils.LogUtils;

public class RetryWithDelay implements Function<Observable<? extends Throwable>, Observable<?>> {
    public static final String TAG = "RetryWithDelay";
    public static final int DEFAULT_RETRY_COUNT = 1;
    /**
     * The delay in milliseconds before each resubscription.
     */
    public static final int DEFAULT_RETRY_DELAY = 2000;

    public final int mMaxRetries;
    public final int mRetryDelayMillis;
    /**
     * Never reset, so the count carries over every subscription that shares this instance.
     */
    public int mRetryCount;

    public RetryWithDelay() {
        this(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_DELAY);
    }

    public RetryWithDelay(final int maxRetries, final int retryDelayMillis) {
        // With maxRetries 1 (the default), the first error raises the count to 1, 1 < 1 is false,
        // and the error passes through without any retry.
        if (maxRetries < 1) {
            throw new IllegalArgumentException("maxRetries can't be less then 1");
        }
        if (retryDelayMillis < 0) {
            throw new IllegalArgumentException("retryDelayMillis can't be negative");
        }
        mMaxRetries = maxRetries;
        mRetryDelayMillis = retryDelayMillis;
        mRetryCount = 0;
    }

    @Override
    public Observable<?> apply(Observable<? extends Throwable> throwableObservable) throws Exception {
        return throwableObservable
                .flatMap(new Function<Throwable, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Throwable throwable) throws Exception {
                        if (throwable instanceof HttpException) {
                            LogUtils.LOGD(TAG, "Caught http exception.");
                        }
                        if (throwable instanceof IOException) {
                            LogUtils.LOGD(TAG, "Network error");
                        }

                        mRetryCount++;
                        // The check runs after the increment, so at most maxRetries - 1
                        // resubscriptions happen.
                        if (mRetryCount < mMaxRetries) {
                            // When this Observable calls onNext, the original
                            // Observable will be retried (i.e. re-subscribed).
                            return Observable.timer(mRetryDelayMillis, TimeUnit.MILLISECONDS);
                        }
                        // Max retries hit. Just pass the error along.
                        return Observable.error(throwable);
                    }
                });
    }
}
