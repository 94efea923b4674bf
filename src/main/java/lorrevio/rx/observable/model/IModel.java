package lorrevio.rx.observable.model;

/**
 * Interface for all models.
 * Any response from the data source has some sort of awareness of valid time.
 */
public interface IModel {

    /**
     * 60 * 1000 = 60000 ms.
     */
    long DEFAULT_VALID_TIME = 60 * 1000; // One minute (ms)

    /**
     * @return time in milliseconds when a model was created.
     */
    long getCreatedTime();

    /**
     * @return time in milliseconds for how long models could be used.
     */
    long getValidTime();

    /**
     * Mark current response as unnecessary.
     */
    void markAsNotValid();
}
