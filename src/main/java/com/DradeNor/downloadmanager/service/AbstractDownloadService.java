/*
 * Runs download tasks as a started Android service: onStartCommand validates each intent's extras,
 * then dispatches its action to start or stop a task or a child task of a running parent. A
 * subclass builds the work for each task type in getTaskByType, and that work runs on a thread
 * pool. The static sRunningTasks map tracks each task id from just before submission until the
 * task ends or is dropped from the queue. Task state goes back to the caller as TaskState bundles
 * through a ResultReceiver, and after a task ends the service stops itself once the map is empty.
 * A partial wake lock is held from creation to destruction.
 */
package com.DradeNor.downloadmanager.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;

import com.DradeNor.downloadmanager.request.Request;
import com.DradeNor.downloadmanager.request.validator.RequestValidator;
import com.DradeNor.downloadmanager.state.TaskState;
import com.DradeNor.downloadmanager.state.TaskStateConstants;
import com.DradeNor.downloadmanager.tasks.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import static com.DradeNor.downloadmanager.service.DownloadManagerConstants.EXTRA_INT_TASK_TYPE;
import static com.DradeNor.downloadmanager.service.DownloadManagerConstants.EXTRA_PARCELABLE_REQUEST;
import static com.DradeNor.downloadmanager.service.DownloadManagerConstants.EXTRA_RESULT_RECEIVER;
import static com.DradeNor.downloadmanager.service.DownloadManagerConstants.EXTRA_STRING_ACTION_CHECK_IS_RUNNING_STATE;
import static com.DradeNor.downloadmanager.service.DownloadManagerConstants.EXTRA_STRING_ACTION_DOWNLOAD;
import static com.DradeNor.downloadmanager.service.DownloadManagerConstants.EXTRA_STRING_ACTION_DOWNLOAD_CHILD_TASK;
import static com.DradeNor.downloadmanager.service.DownloadManagerConstants.EXTRA_STRING_ACTION_STOP;
import static com.DradeNor.downloadmanager.service.DownloadManagerConstants.EXTRA_STRING_ACTION_STOP_CHILD_TASK;
import static com.DradeNor.downloadmanager.service.DownloadManagerConstants.EXTRA_STRING_USER_EMAIL;

public abstract class AbstractDownloadService extends Service {

    public static final String TAG = AbstractDownloadService.class.getSimpleName();

    // use it carefully
    public static ConcurrentHashMap<Long, Pair<Future, TaskExecutor>> sRunningTasks = new ConcurrentHashMap<>();
    /**
     * Created on the first handled intent by createExecutor and shut down in onDestroy; null
     * before that.
     */
    public ExecutorService mExecutor;
    /**
     * Taken from the first handled intent and kept for the service's life, so every action
     * dispatched by handleAction reports through this receiver rather than the one in its own
     * intent.
     */
    public ResultReceiver mResultReceiver;

    /**
     * Handed to a parent executor with each child request; on finish the reported id leaves
     * sRunningTasks before onTaskFinished runs, so the stop check sees the map without it.
     */
    public TaskExecutor.OnTaskResultEvents mOnTaskResultEvents = new TaskExecutor.OnTaskResultEvents() {

        @Override
        public void onFinish(long taskId, int taskType) {
            removeTask(taskId);
            onTaskFinished(taskId, taskType);
        }
    };

    /**
     * Stays null if newWakeLock throws; volatile makes the value set in onCreate visible to any
     * thread that reads it later.
     */
    public volatile PowerManager.WakeLock mWakeLock;

    /**
     * override for custom behaviour
     * @return executor
     */
    public ExecutorService createExecutor() {
        // Fixed pool of 10 threads: an eleventh task waits in the pool's queue, and
        // actionStopDownload relies on that queue to drop a task before it starts.
        return Executors.newFixedThreadPool(10);
    }

    private void handleIntent(Intent intent) {
        // Built only once; later intents reuse the same pool.
        if (mExecutor == null) {
            mExecutor = createExecutor();
        }

        // Kept only when none is stored yet; isValidIntent has already checked that this intent
        // carries one.
        if (mResultReceiver == null) {
            mResultReceiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
        }

        // Defaults to -1, but isValidIntent rejects that for every action that reaches this point.
        long taskId = intent.getLongExtra("StateCommonConstants.KEY_EXTRA_LONG_TASK_ID",
                -1L);
        // Stop and child actions pass validation without a type, so taskType can be -1 here.
        int taskType = intent.getIntExtra(EXTRA_INT_TASK_TYPE, -1);
        handleAction(intent.getAction(), taskId, taskType, intent);
    }

    private void handleAction(final String action, final long taskId, final int taskType, Intent intent) {
        String userEmail = intent.getStringExtra(EXTRA_STRING_USER_EMAIL);

        // action is non-null because isValidIntent rejects empty actions, so equals is safe to
        // call.
        if (action.equals(EXTRA_STRING_ACTION_DOWNLOAD)) {
            Request request = intent.getParcelableExtra(EXTRA_PARCELABLE_REQUEST);
            actionStartDownload(mResultReceiver, taskId, taskType, request, userEmail);

        } else if (action.equals(EXTRA_STRING_ACTION_DOWNLOAD_CHILD_TASK)) {
            Request request = intent.getParcelableExtra(EXTRA_PARCELABLE_REQUEST);
            // The child id was checked against -1 in isValidIntent before dispatch.
            actionStartChildTask(mResultReceiver, taskId,
                    intent.getLongExtra("StateCommonConstants.KEY_EXTRA_LONG_CHILD_TASK_ID",
                            -1L), taskType, request, userEmail);

        } else if (action.equals(EXTRA_STRING_ACTION_STOP)) {
            actionStopDownload(mResultReceiver, taskId, userEmail);

        } else if (action.equals(EXTRA_STRING_ACTION_STOP_CHILD_TASK)) {
            actionStopChildTaskDownload(mResultReceiver, taskId,
                    intent.getLongExtra("StateCommonConstants.KEY_EXTRA_LONG_CHILD_TASK_ID",
                            -1L), taskType, userEmail);

        } else {
            // Reached for any action other than these four that passed validation; the exception
            // propagates out of onStartCommand.
            throw new IllegalArgumentException("action: " + action + " is not implemented yet!");
        }
    }

    /**
     * Only writes to the log; the caller's ResultReceiver gets no message.
     */
    private void broadcastOperationWasRejected (String errorInfo) {
        Log.d(TAG, "rejected: " + errorInfo);
    }

    public void actionStartDownload(ResultReceiver resultReceiver, final long taskId, final int taskType,
                                    Request request, String userEmail) {
        // Also matches a placeholder entry whose future is still null, so a second start of the
        // same id during submission is ignored.
        if (sRunningTasks.containsKey(taskId)) {
            Log.d(TAG, "taskId: " + taskId + ", taskType: " + taskType + " already running!");
            return;
        }

        // The started event goes out before the executor is built, on the calling thread.
        broadcastOnStartedEvent(resultReceiver, taskId, taskType, userEmail);
        final TaskExecutor taskExecutor = getTaskByType(taskType, resultReceiver, request, userEmail);
        // A placeholder with a null future is stored before submit, so that a task which finishes
        // before submit returns can still remove its own entry and a duplicate start is refused.
        sRunningTasks.put(taskId, new Pair<Future, TaskExecutor>(null, taskExecutor));
        Future future = mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Blocks the pool thread until the task ends and returns one of the TaskExecutor
                // result codes.
                int status = taskExecutor.execute();
                // Removed before the hooks run, because each hook calls canStopTheService, which
                // checks whether the map is empty.
                removeTask(taskId);
                // A status that matches no case calls no hook, so canStopTheService is not reached
                // for it.
                switch (status) {
                    case TaskExecutor.RESULT_FINISHED:
                        onTaskFinished(taskId, taskType);
                        break;

                    case TaskExecutor.RESULT_CANCELED:
                        onTaskStopped(taskId, taskType);
                        break;

                    case TaskExecutor.RESULT_ERROR:
                        onTaskStoppedWithError(taskId, taskType);
                        break;

                    case TaskExecutor.RESULT_ERROR_DURING_DOWNLOADING:
                        onTaskStoppedWithErrorDuringDownloading(taskId, taskType);
                        break;
                }
            }
        });

        // Runs after submit has returned, so the stored future is the real one from this point on.
        addTask(taskId, taskType, future, taskExecutor);
    }

    private void addTask(long taskId, int taskType, Future future, TaskExecutor taskExecutor) {
        // Replaces the existing entry for the same id, if the task has not already removed it.
        sRunningTasks.replace(taskId, new Pair<>(future, taskExecutor));
        // Called even when replace found no entry because the task had already finished and
        // removed itself.
        onTaskAdded(taskId, taskType);
    }

    private void removeTask(long taskId) {
        // No effect if the id is already gone.
        sRunningTasks.remove(taskId);
    }

    /**
     * Override for custom behavior.
     * @param taskId task identification
     * @param taskType task type
     *
     */
    @CallSuper
    public void onTaskAdded(long taskId, int taskType) {

    }

    /**
     * Builds the executor for a task type on the calling thread; the result is stored in
     * sRunningTasks, and the lookups below read its getTaskType.
     */
    public abstract TaskExecutor getTaskByType(int taskType, ResultReceiver resultReceiver,
                                               Request request, String userEmail);

    /**
     * Override this method for release some custom wrappers
     * @param taskId task identification
     * @param taskType task type
     *
     */
    @CallSuper
    public void onTaskFinished(final long taskId, int taskType) {
        // Each end hook runs on the pool thread that ran the task; an override that skips super
        // loses this stop check.
        canStopTheService();
    }

    public void onTaskStopped(final long taskId, int taskType) {
        canStopTheService();
    }

    /**
     * Override this method for release some custom wrappers
     * @param taskId task identification
     * @param taskType task type
     *
     */
    @CallSuper
    public void onTaskStoppedWithError(long taskId, int taskType) {
        canStopTheService();
    }

    /**
     * Override this method for release some custom wrappers
     * @param taskId task identification
     * @param taskType task type
     *
     */
    @CallSuper
    public void onTaskStoppedWithErrorDuringDownloading(long taskId, int taskType) {
        canStopTheService();
    }

    public void actionStopDownload(ResultReceiver resultReceiver, final long taskId, String userEmail) {
        // The stop action passes validation without a task type, so the type is read from the
        // stored executor instead.
        Pair<Future, TaskExecutor> pair = sRunningTasks.get(taskId);
        if (pair != null) {
            Future future = pair.first;
            // Stays -1 in the stopped event when the entry is still a placeholder or has no
            // executor.
            int taskType = -1;

            // A null future means submit has not returned yet; the entry is left in the map and
            // only the stopped event is sent.
            if (future != null) {
                TaskExecutor taskExecutor = pair.second;
                if (taskExecutor != null) {
                    taskType = taskExecutor.getTaskType();
                    // Asks the executor to end its work; its run() then removes the entry after
                    // execute returns.
                    taskExecutor.stop();
                }
                // remove succeeds only for a FutureTask still waiting in the pool's queue; such a
                // task never runs, so nothing else would remove its entry. Example: with ten tasks
                // running, stopping a queued eleventh removes its entry here, while stopping a
                // running one leaves the removal to its run().
                if (mExecutor instanceof ThreadPoolExecutor && future instanceof Runnable
                        && ((ThreadPoolExecutor) mExecutor).remove((Runnable) future)) {
                    removeTask(taskId);
                }
                // cancel(true) interrupts a task that is already running; for a task taken out of
                // the queue it only marks the future as canceled.
                future.cancel(true);
            }

            broadcastOnStoppedEvent(resultReceiver, taskId, taskType, "Task " + taskId + " stopped.",
                    userEmail);
            // This method removes the entry only for a task still waiting in the queue. While the
            // entry is still in the map, canStopTheService returns without stopping.
            canStopTheService();
        }
    }

    public void actionStopChildTaskDownload(ResultReceiver resultReceiver, final long parentTaskId,
            final long childTaskId, int taskType, String userEmail) {
        Pair<Future, TaskExecutor> pair = sRunningTasks.get(parentTaskId);

        // No parent entry: the reply carries the child id, not the parent id.
        if (pair == null) {
            broadcastTaskIsNotRunning(resultReceiver, childTaskId, taskType, userEmail);
            return;
        }

        // Parent is still a placeholder during submission; nothing is stopped and no reply is
        // sent.
        if (pair.first == null) {
            return;
        }

        TaskExecutor taskExecutor = pair.second;
        if (taskExecutor == null) {
            return;
        }

        // A true result from stopChildTask stops the whole parent task through the normal stop
        // path.
        if (taskExecutor.stopChildTask(childTaskId)) {
            actionStopDownload(resultReceiver, parentTaskId, userEmail);
        }
    }

    public void actionStartChildTask(ResultReceiver resultReceiver, final long parentTaskId,
             final long childTaskId, int taskType, Request request, String userEmail) {

        Pair<Future, TaskExecutor> pair = sRunningTasks.get(parentTaskId);
        // Treats a placeholder entry or a missing executor the same as no parent at all.
        if (pair == null || pair.first == null || pair.second == null) {
            Log.d(TAG, "no active parent task");
            // The parent is started under its own id with the child's request. When only a
            // placeholder exists, actionStartDownload returns at its duplicate check and only the
            // child's started event is sent.
            actionStartDownload(resultReceiver, parentTaskId, taskType, request, userEmail);
            broadcastOnStartedEvent(resultReceiver, childTaskId, taskType, userEmail);
            return;
        }

        broadcastOnStartedEvent(resultReceiver, childTaskId, taskType, userEmail);

        // The child joins the parent's executor, which reports its finish through
        // mOnTaskResultEvents.
        sRunningTasks.get(parentTaskId).second.addChildTask(mOnTaskResultEvents, request);
    }

    /**
     * Placeholder entries count too, since their executor is set before submit.
     */
    public static boolean isRunning(int taskType) {
        if (sRunningTasks.size() == 0) {
            return false;
        }

        Pair<Future, TaskExecutor> pair;
        for (Map.Entry<Long, Pair<Future, TaskExecutor>> entry : sRunningTasks.entrySet()) {
            pair = entry.getValue();
            if (pair.second.getTaskType() == taskType) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRunningChildTasks(long parentTaskId, int taskType) {
        boolean running = false;
        if (sRunningTasks.containsKey(parentTaskId)) {
            // Re-checked for null because the entry can be removed between containsKey and get.
            Pair<Future, TaskExecutor> pair = sRunningTasks.get(parentTaskId);
            if (pair != null && pair.second != null) {
                running = pair.second.isRunningChildTask(taskType);
            }
        }

        return running;
    }

    public static boolean isRunning() {
        // True for any entry, including a placeholder whose future is not set yet.
        return sRunningTasks.size() > 0;
    }

    /**
     * Collects child ids from every parent of the given type into one list; parents that return a
     * null list add nothing.
     */
    public static List<Integer> getRunningChildTasks(int taskType) {
        List<Integer> tasks = new ArrayList<>();
        if (sRunningTasks.size() == 0) {
            return tasks;
        }

        Pair<Future, TaskExecutor> pair;
        List<Integer> childTasks;
        for (Map.Entry<Long, Pair<Future, TaskExecutor>> entry : sRunningTasks.entrySet()) {
            pair = entry.getValue();
            if (pair.second.getTaskType() != taskType) {
                continue;
            }

            childTasks = pair.second.getActiveTasks();
            if (childTasks != null) {
                tasks.addAll(childTasks);
            }
        }
        return tasks;
    }

    /**
     * A snapshot keyed by parent id; tasks that start or end during the loop may or may not
     * appear, because ConcurrentHashMap iteration is weakly consistent.
     */
    public static LongSparseArray<TaskState> getRunningTasks(int taskType) {
        LongSparseArray<TaskState> tasks = new LongSparseArray<>();
        if (sRunningTasks.size() == 0) {
            return tasks;
        }

        Pair<Future, TaskExecutor> pair;
        for (Map.Entry<Long, Pair<Future, TaskExecutor>> entry : sRunningTasks.entrySet()) {
            pair = entry.getValue();
            if (pair.second.getTaskType() == taskType) {
                tasks.put(entry.getKey(), pair.second.getTaskState());
            }
        }
        return tasks;
    }

    /**
     * Same filter as getRunningTasks, with the type passed as componentType.
     */
    public LongSparseArray<TaskState> getActiveTasksWithStates(int componentType) {
        LongSparseArray<TaskState> tasks = new LongSparseArray<>();
        if (sRunningTasks.size() == 0) {
            return tasks;
        }

        Pair<Future, TaskExecutor> pair;
        for (Map.Entry<Long, Pair<Future, TaskExecutor>> entry : sRunningTasks.entrySet()) {
            pair = entry.getValue();
            if (pair.second.getTaskType() == componentType) {
                tasks.put(entry.getKey(), pair.second.getTaskState());
            }
        }
        return tasks;
    }

    @NonNull
    public List<Long> getActiveTasks(int componentType) {
        List<Long> tasks = new ArrayList<>();
        if (sRunningTasks.size() == 0) {
            return tasks;
        }

        Pair<Future, TaskExecutor> pair;
        for (Map.Entry<Long, Pair<Future, TaskExecutor>> entry : sRunningTasks.entrySet()) {
            pair = entry.getValue();
            if (pair.second.getTaskType() == componentType) {
                tasks.add(entry.getKey());
            }
        }
        return tasks;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients drive the service only through start intents.
        return null;
    }

    public boolean isValidIntent(Intent intent) {
        // Checked first because every later rejection or reply needs somewhere to go; without a
        // receiver the intent is dropped with only a log line.
        ResultReceiver resultReceiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
        if (resultReceiver == null) {
            Log.d(TAG, "ResultReceiver is null.");
            return false;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            Log.d(TAG, "action is empty");
            broadcastOperationWasRejected("action is empty");
            return false;
        }
        Log.d(TAG, "isValidIntent: " + intent.getAction());

        // -1 is the default for a missing extra, so an intent without a task id is rejected for
        // every action.
        long taskId = intent.getLongExtra("StateCommonConstants.KEY_EXTRA_LONG_TASK_ID", -1L);
        if (taskId == -1L) {
            Log.d(TAG, "unknown taskId");
            broadcastOperationWasRejected("unknown taskId");
            return false;
        }

        String userEmail = intent.getStringExtra(EXTRA_STRING_USER_EMAIL);
        if (TextUtils.isEmpty(userEmail)) {
            Log.d(TAG, "unknown email");
            broadcastOperationWasRejected("unknown email");
            return false;
        }

        // Stop needs no task type, since actionStopDownload reads it from the stored executor.
        if (action.equals(EXTRA_STRING_ACTION_STOP)) {
            // no need to do some additional checking
            return true;

        } else if (action.equals(EXTRA_STRING_ACTION_DOWNLOAD_CHILD_TASK)) {
            // Both child actions need a child id but, like stop, return before the task type
            // check.
            long childId = intent.getLongExtra("StateCommonConstants.KEY_EXTRA_LONG_CHILD_TASK_ID", -1L);
            if (childId == -1L) {
                Log.d(TAG, "unknown child's taskId");
                broadcastOperationWasRejected("unknown child's taskId");
                return false;
            }
            return true;

        } else if (action.equals(EXTRA_STRING_ACTION_STOP_CHILD_TASK)) {
            long childId = intent.getLongExtra("StateCommonConstants.KEY_EXTRA_LONG_CHILD_TASK_ID", -1L);
            if (childId == -1L) {
                Log.d(TAG, "unknown child's taskId");
                broadcastOperationWasRejected("unknown child's taskId");
                return false;
            }
            return true;
        }

        // Reached only by the check, download and any other actions, which all need a task type.
        int taskType = intent.getIntExtra(EXTRA_INT_TASK_TYPE, -1);
        if (taskType == -1) {
            Log.d(TAG, "unknown taskType");
            broadcastOperationWasRejected("unknown taskType");
            return false;
        }

        // Answered here and never dispatched: this branch always returns false. A reply is sent
        // only when the task is not running; a running task gets no reply.
        if (action.equals(EXTRA_STRING_ACTION_CHECK_IS_RUNNING_STATE)) {
            Pair<Future, TaskExecutor> pair = sRunningTasks.get(taskId);
            if (pair == null) {
                broadcastTaskIsNotRunning(resultReceiver, taskId, taskType, userEmail);
            }
            return false;

        } else if (action.equals(EXTRA_STRING_ACTION_DOWNLOAD)) {
            // RequestValidator only checks that the parcelable request is non-null.
            if (!RequestValidator.isValidRequest(intent.getParcelableExtra(EXTRA_PARCELABLE_REQUEST))) {
                Log.d(TAG, "request is not valid");
                broadcastOperationWasRejected("request is not valid");
                return false;
            }
            return true;
        }
        // Any other action with a task type passes here and is rejected later by handleAction with
        // an exception.
        return true;
    }

    private void broadcastOnStartedEvent(ResultReceiver resultReceiver, long taskId, int taskType, String userEmail) {
        Bundle data = new Bundle();
        TaskState taskState = new TaskState(taskId);
        taskState.setTaskType(taskType);
        taskState.setStateCode(TaskStateConstants.STATE_STARTED);
        taskState.setUserEmail(userEmail);
        // The TaskState goes under the holder key, and broadcastResponse adds the state code and a
        // nested copy.
        data.putParcelable("StateCommonConstants.KEY_PARCELABLE_STATE_HOLDER", taskState);
        broadcastResponse(resultReceiver, TaskStateConstants.STATE_STARTED, data);
    }

    public void broadcastOnStoppedEvent(ResultReceiver resultReceiver, long taskId, int taskType, String message, String userEmail) {
        Bundle data = new Bundle();
        TaskState taskState = new TaskState(taskId);
        taskState.setTaskType(taskType);
        taskState.setStateCode(TaskStateConstants.STATE_STOPPED);
        taskState.setInfo(message);
        taskState.setUserEmail(userEmail);
        data.putParcelable("StateCommonConstants.KEY_PARCELABLE_STATE_HOLDER", taskState);
        broadcastResponse(resultReceiver, TaskStateConstants.STATE_STOPPED, data);
    }

    public void broadcastResponse(ResultReceiver resultReceiver, int statusCode, Bundle data) {
        // The code is added first so that the nested copy made next also contains it.
        data.putInt("StateCommonConstants.KEY_INT_STATE_CODE", statusCode);
        // The copy is made before it is put, so the nested bundle holds the state holder and code
        // but not itself.
        data.putBundle("StateCommonConstants.KEY_BUNDLE_STATE_DATA", new Bundle(data));
        // The same code is sent as the result code and inside the bundle.
        resultReceiver.send(statusCode, data);
    }

    /**
     * Used both for a check-is-running query and for a child stop whose parent is not in the map.
     */
    private void broadcastTaskIsNotRunning(ResultReceiver resultReceiver, long taskId, int taskType,
                                          String userEmail) {
        Bundle data = new Bundle();
        TaskState taskState = new TaskState(taskId);
        taskState.setTaskType(taskType);
        taskState.setStateCode(TaskStateConstants.STATE_NOT_RUNNING);
        taskState.setUserEmail(userEmail);
        data.putParcelable("StateCommonConstants.KEY_PARCELABLE_STATE_HOLDER", taskState);
        broadcastResponse(resultReceiver, TaskStateConstants.STATE_NOT_RUNNING, data);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The wake lock is taken once per service instance and held until onDestroy.
        createWakeLock();
    }

    @Override
    public void onDestroy() {
        // shutdown stops new submissions but lets running and queued tasks finish; it does not
        // interrupt them.
        clearWakeLock();
        if (mExecutor != null) {
            mExecutor.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An invalid intent starts no task and does not call canStopTheService.
        if (!isValidIntent(intent)) {
            Log.d(TAG, "intent is not valid: ");
            return START_NOT_STICKY;
        }

        Log.d(TAG, "intent is valid");

        handleIntent(intent);
        return START_NOT_STICKY;
    }

    /**
     * Called instead of stopSelf on API 26 and later once no task remains; the subclass decides
     * how the service ends.
     */
    public abstract void onShutdownService();

    /**
     * Runs on a pool thread after a task ends, or on the caller's thread after a stop.
     */
    private void canStopTheService() {
        Log.d(TAG, "canStopTheService");
        if (isRunning()) {
            Log.d(TAG, "canStopTheService: can't stop. running");
            return;
        }

        Log.d(TAG, "canStopTheService: going to stop service");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            onShutdownService();
        } else {
            stopSelf();
        }
    }

    private void createWakeLock() {
        Log.d(TAG, "createWakeLock");
        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
        try {
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake:" + TAG);
            // Not reference counted, so one release frees the lock however many times it was
            // acquired.
            mWakeLock.setReferenceCounted(false);
            // Acquired with no timeout; the lock stays held until clearWakeLock runs in onDestroy.
            mWakeLock.acquire();
        } catch (Exception e) {
            Log.d(TAG, "createWakeLock exception! " + e.getMessage());
        }
    }

    private void clearWakeLock() {
        Log.d(TAG, "clearWakeLock");

        if (mWakeLock == null) {
            return;
        }

        Log.d(TAG, "clearWakeLock");
        // Released only while held; any exception from release is logged and ignored.
        if (mWakeLock.isHeld()) {
            try {
                mWakeLock.release();
                Log.d(TAG, "clearWakeLock");
            } catch (Exception e) {
                Log.d(TAG, "clearWakeLock exception! " + e.getMessage());
            }
        }
    }
}
