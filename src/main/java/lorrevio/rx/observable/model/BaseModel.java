/*
 * Wraps a response with the millisecond time it was created and how long it stays valid, as IModel
 * requires. The two-argument constructor uses IModel.DEFAULT_VALID_TIME, which is 60 * 1000 =
 * 60,000 ms.
 */
package lorrevio.rx.observable.model;

/**
 * Base container which holds the true response type inside.
 *
 * @param <T> true response type
 */
public class BaseModel<T> implements IModel {
    public long mCreatedAtTime;
    public long mValidTime;
    public final T mResponse;

    public BaseModel(long createdAtTime, T response) {
        this(createdAtTime, DEFAULT_VALID_TIME, response);
    }

    public BaseModel(long createdAtTime, long validTime, T response) {
        mCreatedAtTime = createdAtTime;
        mValidTime = validTime;
        mResponse = response;
    }

    @Override
    public long getCreatedTime() {
        return mCreatedAtTime;
    }

    public T getResponse() {
        return mResponse;
    }

    @Override
    public long getValidTime() {
        return mValidTime;
    }

    @Override
    public void markAsNotValid() {
        // Zeroing both times makes created time plus valid time equal 0, so the model reads as
        // expired.
        mCreatedAtTime = 0;
        mValidTime = 0;
    }
}
