/*
 * Maps each RxScheduler method to an RxJava scheduler: most return the matching Schedulers
 * singleton, while internet returns one scheduler over a cached thread pool shared by all
 * instances.
 */
package lorrevio.rx;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public class AppRxScheduler implements RxScheduler {
    /**
     * A cached pool adds threads as needed and reuses idle ones; being static, it is created once
     * when the class loads.
     */
    public static final Scheduler sInternetScheduler = Schedulers.from(Executors.newCachedThreadPool());

    @Override
    public Scheduler computation() {
        return Schedulers.computation();
    }

    @Override
    public Scheduler from(@NonNull Executor executor) {
        // Rejects a null executor up front because the @NonNull annotation is not enforced at run
        // time.
        if (executor == null) {
            throw new IllegalArgumentException("Executor is required!");
        }
        return Schedulers.from(executor);
    }

    @Override
    public Scheduler internet() {
        return sInternetScheduler;
    }

    @Override
    public Scheduler io() {
        return Schedulers.io();
    }

    @Override
    public Scheduler newThread() {
        return Schedulers.newThread();
    }

    @Override
    public Scheduler trampoline() {
        return Schedulers.trampoline();
    }

}
