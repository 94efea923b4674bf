/*
 * Runs download tasks as a service and turns task lifecycle callbacks into per-type notifications.
 * Each onTask callback lets the base class record the event first, then passes the task type to
 * the NotificationHolder. The NotificationService callbacks post, cancel or foreground a
 * notification using the task type as its id, so each type has at most one notification. Show/hide
 * notification intents carrying a task type are consumed here and reported as invalid to the base
 * class. Tasks come from the shared DownloadManagerImpl's factory and run on a cached thread pool.
 */
package com.DradeNor.downloadmanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;

import com.DradeNor.downloadmanager.notifications.NotificationHolder;
import com.DradeNor.downloadmanager.notifications.NotificationService;
import com.DradeNor.downloadmanager.request.Request;
import com.DradeNor.downloadmanager.service.AbstractDownloadService;
import com.DradeNor.downloadmanager.state.TaskState;
import com.DradeNor.downloadmanager.tasks.TaskExecutor;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import utils.LogUtils;

public class NotificationDownloadService extends AbstractDownloadService implements NotificationService {

    public final static String TAG = NotificationDownloadService.class.getSimpleName();

    /**
     * Both actions are matched case-insensitively against the intent action in
     * handleNotificationAction.
     */
    public static final String EXTRA_STRING_ACTION_SHOW_NOTIFICATIONS =
            "NotificationDownloadService.EXTRA_STRING_ACTION_SHOW_NOTIFICATIONS";

    public static final String EXTRA_STRING_ACTION_HIDE_NOTIFICATIONS =
            "NotificationDownloadService.EXTRA_STRING_ACTION_HIDE_NOTIFICATIONS";

    public final NotificationHolder mNotificationHolder = new NotificationHolder(this);

    /**
     * Returns true only when the intent has a task type and one of the two notification actions.
     * Both actions are handled the same way: whether the type still has active tasks is worked out
     * again from scratch.
     */
    private boolean handleNotificationAction(Intent intent) {

        // -1 marks a missing extra, and such intents fall through to normal validation.
        int taskType = intent.getIntExtra("DownloadManagerConstants.EXTRA_INT_TASK_TYPE", -1);

        if (taskType == -1) {

            LogUtils.LOGD(TAG, "unknown taskType");

            return false;
        }

        final String action = intent.getAction();

        if (EXTRA_STRING_ACTION_SHOW_NOTIFICATIONS.equalsIgnoreCase(action)
                || EXTRA_STRING_ACTION_HIDE_NOTIFICATIONS.equalsIgnoreCase(action)) {

            // The action does not decide the result. For example, HIDE for type 2 while one type-2
            // task is active still gives isActive = true.
            boolean isActive = getActiveTasks(taskType).size() > 0;

            setNotificationEnabled(taskType, isActive);

            return true;
        }

        return false;
    }

    /**
     * The decision is written to the debug log here, and no notification is changed.
     */
    private void setNotificationEnabled(final int taskType, final boolean isActive) {

        LogUtils.LOGD(TAG, "setNotificationEnabled: taskType: " + taskType + "; isActive = " + isActive);
    }

    @NonNull
    @Override
    public List<Long> getActiveTasks(int taskType) {
        return super.getActiveTasks(taskType);
    }

    @Override
    public boolean isValidIntent(Intent intent) {
        // A consumed notification intent is reported as not valid, so it never reaches
        // super.isValidIntent.
        if (handleNotificationAction(intent)) {
            return false;
        }

        return super.isValidIntent(intent);
    }

    @Override
    public ExecutorService createExecutor() {
        // A cached pool makes threads as needed and reuses idle ones with no upper bound, so every
        // started task can run at the same time.
        return Executors.newCachedThreadPool();
    }

    @Override
    public LongSparseArray<TaskState> getActiveTasksWithStates(int taskType) {
        return super.getActiveTasksWithStates(taskType);
    }

    @Override
    public TaskExecutor getTaskByType(int taskType, ResultReceiver resultReceiver,
                            Request request, String authHeader) {

        // Going through getInstance also initializes the manager if the service runs before any
        // other caller.
        return DownloadManagerImpl.getInstance(getApplicationContext())
                .getTaskFactory()
                .createTask(taskType, getApplicationContext(),
                        resultReceiver, request, authHeader);
    }

    @Override
    public void onStartForeground(final int taskType, final Notification notification) {
        // The task type doubles as the notification id. Android rejects id 0 for startForeground,
        // so type 0 cannot be used here.
        startForeground(taskType, notification);
    }

    @Override
    public void onStopForeground() {
        // true also removes the foreground notification.
        stopForeground(true);
    }

    @Override
    public void onShowNotification(final int taskType, final Notification notification) {
        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifying again with the same id replaces that type's current notification instead of
        // adding a second one.
        mgr.notify(taskType, notification);
    }

    @Override
    public void onDismissNotification(final int taskType) {
        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.cancel(taskType);
    }

    @Override
    public void onShutdownService() {
        // Clears every notification the holder tracks, so none outlive the service.
        mNotificationHolder.removeAllNotifications();
    }

    private void showNotification(final int taskType) {
        mNotificationHolder.add(taskType);
    }

    private void dismissNotification(final int taskType) {

        mNotificationHolder.remove(taskType);
    }

    private void showFinishNotification(final int taskType) {

        mNotificationHolder.finish(taskType);
    }

    private void showErrorDuringDownloadingNotification(final int taskType) {

        mNotificationHolder.removeWithErrorDuringDownloading(taskType);
    }

    private void showErrorNotification(final int taskType) {

        mNotificationHolder.removeWithError(taskType);
    }

    @Override
    public void onTaskAdded(final long taskId, final int taskType) {
        // In each callback the base class runs before the notification change, so its task
        // bookkeeping is up to date first.
        super.onTaskAdded(taskId, taskType);
        showNotification(taskType);
    }

    @Override
    public void onTaskStopped(final long taskId, final int taskType) {
        super.onTaskStopped(taskId, taskType);
        dismissNotification(taskType);
    }

    @Override
    public void onTaskFinished(final long taskId, final int taskType) {
        super.onTaskFinished(taskId, taskType);
        showFinishNotification(taskType);
    }

    @Override
    public void onTaskStoppedWithErrorDuringDownloading(long taskId, int taskType) {
        super.onTaskStoppedWithErrorDuringDownloading(taskId, taskType);
        showErrorDuringDownloadingNotification(taskType);
    }

    @Override
    public void onTaskStoppedWithError(long taskId, int taskType) {
        super.onTaskStoppedWithError(taskId, taskType);
        showErrorNotification(taskType);
    }

}
