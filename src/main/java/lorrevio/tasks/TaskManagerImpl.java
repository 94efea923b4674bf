/*
 * Tracks tasks in a concurrent map keyed by id. startTask cancels any task already under that id,
 * registers a shared finish listener, stores the task and then runs it. When a task reports
 * finishing, that listener calls cancelTask, which cancels the task and drops it from the map. The
 * one-argument startTask picks a random UUID as the id and returns it.
 */
package lorrevio.tasks;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import dagger.internal.Preconditions;

import utils.LogUtils;

public class TaskManagerImpl implements TaskManager {
    public static final String TAG = TaskManager.class.getSimpleName();

    // (TaskId, Task)
    public final ConcurrentHashMap<String, Task> mRunningTasks = new ConcurrentHashMap<>();

    /**
     * This listener notified when task already finished
     * and does not needed anymore.
     */
    public interface OnTaskFinishedListener {
        void onFinished(@NonNull String taskId);
    }

    /**
     * One instance is shared by all tasks, so the duplicate check in BaseTask keeps it from being
     * registered twice on the same task.
     */
    public final OnTaskFinishedListener mOnTaskFinishedListener = new OnTaskFinishedListener() {
        @Override
        public void onFinished(@NonNull String taskId) {
            cancelTask(taskId);
        }
    };

    private String generateId() {
        return UUID.randomUUID().toString();
    }

    @Override
    public void cancelTask(@NonNull String taskId) {
        Task taskToCancel = mRunningTasks.get(taskId);

        if (taskToCancel != null) {
            taskToCancel.cancel();
        }
        // Removal happens even when no task was found, so the call is a no-op for unknown ids.
        mRunningTasks.remove(taskId);
    }

    @Override
    public boolean isTaskRunning(String taskId) {
        // A null or empty id always reports false without touching the map.
        return !TextUtils.isEmpty(taskId) && mRunningTasks.get(taskId) != null;
    }

    @Override
    public void startTask(@NonNull String taskId, @NonNull Task taskToRun) {
        LogUtils.LOGD(TAG, "startTask: " + taskId);
        Preconditions.checkNotNull(taskId);
        Preconditions.checkNotNull(taskToRun);

        // The previous task under this id is cancelled and removed before the new one replaces it.
        if (mRunningTasks.get(taskId) != null) {
            cancelTask(taskId);
        }

        taskToRun.addOnFinishedListener(mOnTaskFinishedListener);
        // Storing before run() means that a task finishing synchronously inside run() is removed
        // again by the listener, rather than being left in the map.
        mRunningTasks.put(taskId, taskToRun);
        taskToRun.run();
    }

    @Override
    public String startTask(@NonNull Task taskToRun) {
        String taskId = generateId();
        startTask(taskId, taskToRun);
        return taskId;
    }
}
