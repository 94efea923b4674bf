package lorrevio.tasks;

import androidx.annotation.NonNull;

/**
 * Simple Task is a wrapper for some asynchronous operation.
 * Should execute any "retry" logic in it itself.
 */
public interface Task {

    /**
     * Id meaning no task. TaskManagerImpl.isTaskRunning reports false for empty ids.
     */
    String NONE_ID = "";

    /**
     * At 'run' method starts any assynchronous operation.
     */
    void run();

    /**
     * At 'cancel' method stops all asynchronous operations
     * created in 'run' method if this tasks is not finished yet.
     * if the task has been finished, do nothing
     */
    void cancel();

    /**
     * Assign an OnTaskFinishedListener to this task.
     * The listener will be notified when the task is done. See
     * {@link #cancel()} for specific cases.
     *
     * @param listener The listener to be notified
     */
    void addOnFinishedListener(@NonNull TaskManagerImpl.OnTaskFinishedListener listener);

    /**
     * Removes the {@link TaskManagerImpl.OnTaskFinishedListener} from this task.
     *
     * @param listener The OnTaskFinishedListener to remove
     */
    void removeOnFinishedListener(@NonNull TaskManagerImpl.OnTaskFinishedListener listener);
}
