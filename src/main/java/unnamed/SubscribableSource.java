/*
 * Takes a single z10 subscriber; subscribe may throw any checked exception.
 */
package unnamed;

public interface SubscribableSource<T> {
    void subscribe(z10<T> subscriber) throws Exception;
}
