package lorrevio.rx;

import java.util.concurrent.Executor;

import io.reactivex.Scheduler;

/**
 * AppRxScheduler maps each method to the library scheduler of the same name, except internet,
 * which returns one shared process-wide pool.
 */
public interface RxScheduler {
    /**
     * Heavy computation works (will match to cpu core count as thread pool)
     *
     * See {@link Schedulers#computation()}
     */
    Scheduler computation();

    /**
     * Work thread with specified Executor
     *
     * @param executor
     *         the backed Executor
     * @return Scheduler which using specified Executor
     */
    Scheduler from(Executor executor);

    /**
     * Work thread for network tasks
     */
    Scheduler internet();

    /**
     * IO work thread
     *
     * See {@link Schedulers#io()}
     */
    Scheduler io();

    /**
     * Will run task on new thread.
     *
     * See {@link Schedulers#newThread()}
     */
    Scheduler newThread();

    /**
     * See {@link Schedulers#trampoline()}
     */
    Scheduler trampoline();
}
