/*
 * Runs an Rx Observable request as a Task. run() calls onStart, builds the request from
 * createObservableRequest with both schedulers and the retry handler, subscribes, and keeps the
 * subscription in mDisposeHolder so that cancel() can dispose it. Each outcome (a response, an
 * error or disposal) first notifies the finished listeners with mTaskId and then calls the
 * matching abstract hook. Subclasses supply the request and the hooks, and listeners need to be
 * added before run() for them to hear the outcome.
 */
package lorrevio.tasks;

import lorrevio.rx.DisposeHolder;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;

import utils.LogUtils;

/**
 * Adaptation of common logic for some tasks.
 *
 * @param <T> some response type.
 */
public abstract class BaseTask<T> implements Task {
    public static final String TAG = "BaseTask";

    public final String mTaskId;
    /**
     * The scheduler the request is subscribed on, so the request does its work there.
     */
    public final Scheduler mScheduler;
    /**
     * The scheduler that results are delivered on, so every hook except onStart and
     * onInitializationError runs there.
     */
    public final Scheduler mObserveOn;

    public final DisposeHolder mDisposeHolder = new DisposeHolder();
    /**
     * Created lazily by addOnFinishedListener or removeOnFinishedListener, so it stays null until
     * one of them is called.
     */
    public ArrayList<TaskManagerImpl.OnTaskFinishedListener> mOnTaskFinishedListeners;

    public BaseTask(@NonNull String taskId,
                    @NonNull Scheduler scheduler,
                    @NonNull Scheduler observeOn) {
        mTaskId = Preconditions.checkNotNull(taskId);
        mScheduler = Preconditions.checkNotNull(scheduler);
        mObserveOn = Preconditions.checkNotNull(observeOn);
    }

    /**
     * Create basic task and could be altered by adding some operators to the data-source it.
     * Such as decided which thread a current task wil be <br>
     * Return observer, that would be ready for
     * subscribing on some Disposable object.
     */
    private Observable<T> createTask() {
        // subscribeOn moves the subscription to mScheduler, and observeOn moves emissions and
        // errors to mObserveOn.
        Observable<T> task = createObservableRequest()
                .subscribeOn(mScheduler)
                .observeOn(mObserveOn);

        Function<Observable<? extends Throwable>, Observable<?>> retryHandler = getRetryHandler();
        // The default getRetryHandler never returns null, but an override may return null to build
        // the request without retryWhen.
        if (retryHandler != null) {
            task = task.retryWhen(retryHandler);
        }

        return task;
    }

    private void onTaskFinished() {
        // Walks the listeners in registration order by index and skips null entries.
        for (int i = 0; i < mOnTaskFinishedListeners.size(); i++) {
            TaskManagerImpl.OnTaskFinishedListener listener = mOnTaskFinishedListeners.get(i);

            if (listener != null) {
                listener.onFinished(mTaskId);
            }
        }
    }

    @Override
    public void addOnFinishedListener(@NonNull TaskManagerImpl.OnTaskFinishedListener listener) {
        if (mOnTaskFinishedListeners == null) {
            mOnTaskFinishedListeners = new ArrayList<>();
        }
        // Duplicates are ignored, so one listener is notified at most once per finish event.
        if (!mOnTaskFinishedListeners.contains(listener)) {
            mOnTaskFinishedListeners.add(listener);
        }
    }

    @Override
    public void cancel() {
        mDisposeHolder.dispose();
    }

    @NonNull
    public Function<Observable<? extends Throwable>, Observable<?>> getRetryHandler() {
        // Every call builds a new RetryWithDelay, so each run gets its own retry counter starting
        // at 0.
        return new RetryWithDelay(RetryWithDelay.DEFAULT_RETRY_COUNT, RetryWithDelay.DEFAULT_RETRY_DELAY);
    }

    @Override
    public void removeOnFinishedListener(@NonNull TaskManagerImpl.OnTaskFinishedListener listener) {
        if (mOnTaskFinishedListeners == null) {
            mOnTaskFinishedListeners = new ArrayList<>();
        }
        // Removing a listener that was never added leaves the list unchanged.
        mOnTaskFinishedListeners.remove(listener);
    }

    @Override
    public void run() {
        try {
            onStart();

            // The three callbacks all notify listeners before their hook, so a manager drops the
            // task before subclass code sees the outcome.
            Disposable disposable = createTask()
                    .doOnDispose(new Action() {
                        @Override
                        public void run() throws Exception {
                            LogUtils.LOGD(TAG, "The task was Canceled: " + mTaskId);
                            // Disposal also counts as finishing, so listeners hear of a cancel
                            // before onCanceled runs.
                            onTaskFinished();
                            onCanceled();
                        }
                    })
                    .subscribe(new Consumer<T>() {
                        @Override
                        public void accept(T response) throws Exception {
                            LogUtils.LOGD(TAG, "The task was finished: " + mTaskId + "; accept: " + response);
                            onTaskFinished();
                            // Runs for each emitted response, so listeners are notified once per
                            // item and not only once per task.
                            onComplete(response);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.LOGD(TAG, "An error occurred: " + mTaskId + "; accept: Throwable: " + throwable.getMessage());
                            onTaskFinished();
                            onExecutionError(throwable);
                        }
                    });
            mDisposeHolder.add(disposable);
        } catch (Exception e) {
            onInitializationError(e);
            mDisposeHolder.dispose();
        }
    }

    /**
     * Called once per run() to build a fresh request, before the schedulers and retry handler are
     * applied.
     */
    public abstract Observable<T> createObservableRequest();

    /**
     * Called with each response the request emits,
     * on the observeOn scheduler.
     */
    public abstract void onComplete(T response);

    public abstract void onExecutionError(Throwable throwable);

    public abstract void onInitializationError(Exception e);

    public abstract void onCanceled();

    public abstract void onStart();
}
