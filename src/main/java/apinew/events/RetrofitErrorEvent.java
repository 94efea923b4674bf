/*
 * Event that wraps a RetrofitError so that a failed request can reach subscribers over the event
 * bus.
 */
package apinew.events;

import retrofit.RetrofitError;

public class RetrofitErrorEvent {

    public final RetrofitError retrofitError;

    public RetrofitErrorEvent(final RetrofitError retrofitError) {
        this.retrofitError = retrofitError;
    }

    public RetrofitError getRetrofitError() {
        return retrofitError;
    }
}
