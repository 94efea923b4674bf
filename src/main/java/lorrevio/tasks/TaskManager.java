package lorrevio.tasks;

import androidx.annotation.NonNull;

/**
 * Interface that represents a basic Task controller for a
 * long operations (tasks).
 */
public interface TaskManager {

    /**
     * At 'startTask' method stars any assynchronous operation.
     * If the operation with id @param 'taskId' already working,
     * method tries to stop it firstly.
     * @param taskId - unique identifier for operation.
     * @param taskToRun task object.
     */
    void startTask(@NonNull String taskId, @NonNull Task taskToRun);

    /**
     * Method that same to the previous one:<br>
     * in case when you need start your task and
     * don't need take care of the task ID.<br>
     * Gives automatically generated identifier.<br>
     */
    String startTask(@NonNull Task taskToRun);

    /**
     * At 'cancelTask' method stops all assynchronous operations
     * created in {@link #startTask(String, Task)} method
     * if this tasks is not finished yet.
     */
    void cancelTask(@NonNull String taskId);

    /**
     * True while the id is registered. In TaskManagerImpl that lasts from startTask until the task
     * notifies its finish listener or cancelTask is called. Null or empty ids give false.
     */
    boolean isTaskRunning(String taskId);
}
