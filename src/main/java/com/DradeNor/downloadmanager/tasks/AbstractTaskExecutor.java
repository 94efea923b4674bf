/*
 * Base class for tasks that report their status through an Android ResultReceiver. Each
 * broadcastOn* method builds a new TaskState, keeps it as the latest snapshot for getTaskState,
 * puts it into a Bundle under KEY_PARCELABLE_STATE_HOLDER and sends it with a state code as the
 * result code. startTimer starts a Timer that calls the subclass's onTimerTick at a fixed rate.
 * Error and canceled broadcasts always stop the timer, while finished broadcasts stop it only when
 * the executor is not canceling. stop() sets mIsCanceling, after which no broadcastOn* method
 * sends anything, and clears the list of child task ids.
 */
package com.DradeNor.downloadmanager.tasks;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.annotation.Nullable;

import com.DradeNor.downloadmanager.request.Request;
import com.DradeNor.downloadmanager.state.TaskState;
import com.DradeNor.downloadmanager.state.TaskStateConstants;

import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractTaskExecutor implements TaskExecutor {

    /**
     * Child task ids. A CopyOnWriteArrayList can be read and iterated from other threads while it
     * is being replaced. Stays null until setActiveTasks(Set) is first called.
     */
    public CopyOnWriteArrayList<Integer> mActiveTaskList;
    public String mTaskInfo;
    public int mTaskType;

    public final ResultReceiver mResultReceiver;
    public final Request mRequest;
    public final String mUserEmail;


    /**
     * Holds only the most recently started Timer; cancelTimer sets it back to null.
     */
    public Timer mTimer;

    /**
     * Latest state built by a broadcast; null before the first one.
     */
    public TaskState mTaskState;


    /**
     * Set by both stop methods. Once true, each broadcastOn* method returns without sending
     * anything.
     */
    public boolean mIsCanceling;

    /**
     * Count copied into each broadcast TaskState. It is separate from mActiveTaskList and is set
     * through setActiveTasks(int).
     */
    public int mActiveTasks;


    /**
     * Passes a null task info, so mMessage in broadcast states stays null until setTaskInfo is
     * called.
     */
    public AbstractTaskExecutor(int taskType, ResultReceiver resultReceiver, Request request, String userEmail) {
        this(taskType, null, resultReceiver, request, userEmail);
    }

    public AbstractTaskExecutor(int taskType, String taskInfo, ResultReceiver resultReceiver, Request request, String userEmail) {
        this.mTaskType = taskType;
        this.mTaskInfo = taskInfo;
        this.mResultReceiver = resultReceiver;
        this.mRequest = request;
        this.mUserEmail = userEmail;
    }

    /**
     * Runs on the Timer's own thread, not the caller's, once per interval after startTimer.
     */
    public abstract void onTimerTick();

    /**
     * Returns the live list rather than a copy; it is null until setActiveTasks(Set) has run.
     */
    @Override
    @Nullable
    public List<Integer> getActiveTasks() {
        return mActiveTaskList;
    }

    /**
     * Replaces the contents but keeps the same list, so callers already holding it from
     * getActiveTasks see the new ids. clear and addAll are two separate steps, so a concurrent
     * reader can briefly see an empty list. A null set makes addAll throw NullPointerException.
     */
    public void setActiveTasks(Set<Integer> activeTasks) {

        if (mActiveTaskList == null) {
            mActiveTaskList = new CopyOnWriteArrayList<>();
        }
        mActiveTaskList.clear();;
        mActiveTaskList.addAll(activeTasks);
    }

    /**
     * The int argument is boxed to an Integer for contains, which matches the Integers stored by
     * setActiveTasks.
     */
    @Override
    public boolean isRunningChildTask(int taskId) {
        return mActiveTaskList != null && mActiveTaskList.contains(taskId);
    }

    @Override
    public int getTaskType() {
        return mTaskType;
    }

    public String getTaskInfo() {
        return mTaskInfo;
    }

    public void setTaskInfo (String taskInfo)
    {
        this.mTaskInfo = taskInfo;
    }

    private void updateTaskState(TaskState taskState) {
        mTaskState = taskState;
    }

    /**
     * Returns a copy so that callers cannot change the stored snapshot. Every field is a primitive
     * or a String, so the field-by-field copy from clone is enough.
     */
    @Override
    @Nullable
    public TaskState getTaskState() {
        return mTaskState != null ? mTaskState.clone() : null;
    }

    /**
     * resultReceiver must not be null. code becomes the result code that the receiver sees.
     */
    @Override
    public void broadcastResponse(ResultReceiver resultReceiver, int code, Bundle data) {
        resultReceiver.send(code, data);
    }



    /**
     * Checks mIsCanceling before calling cancelTimer, so while canceling the timer is left as it
     * is. The error and canceled broadcasts do it the other way round.
     */
    public void broadcastOnFinishedEvent(ResultReceiver resultReceiver, long taskId, long totalSize, long downloadedSize) {
        if (mIsCanceling) return;
        cancelTimer();
        Bundle bundle = new Bundle();

        TaskState stateHolder = new TaskState(taskId);
        stateHolder.setStateCode(TaskStateConstants.STATE_FINISHED);
        stateHolder.setTaskType(mTaskType);
        stateHolder.setTotalSize(totalSize);
        stateHolder.setDownloadedSize(downloadedSize);
        stateHolder.setUserEmail(mUserEmail);
        stateHolder.setMessage(mTaskInfo);
        stateHolder.setActiveTasks(mActiveTasks);

        updateTaskState(stateHolder);
        bundle.putParcelable(TaskStateConstants.KEY_PARCELABLE_STATE_HOLDER, stateHolder);
        broadcastResponse(resultReceiver, TaskStateConstants.STATE_FINISHED, bundle);
    }

    /**
     * Same as the overload above, but also stores extra in the state.
     */
    public void broadcastOnFinishedEvent(ResultReceiver resultReceiver, long taskId, long totalSize, long downloadedSize, String extra) {
        if (mIsCanceling) return;
        cancelTimer();
        Bundle bundle = new Bundle();

        TaskState stateHolder = new TaskState(taskId);
        stateHolder.setStateCode(TaskStateConstants.STATE_FINISHED);
        stateHolder.setTaskType(mTaskType);
        stateHolder.setTotalSize(totalSize);
        stateHolder.setDownloadedSize(downloadedSize);
        stateHolder.setUserEmail(mUserEmail);
        stateHolder.setExtra(extra);
        stateHolder.setMessage(mTaskInfo);
        stateHolder.setActiveTasks(mActiveTasks);

        updateTaskState(stateHolder);
        bundle.putParcelable(TaskStateConstants.KEY_PARCELABLE_STATE_HOLDER, stateHolder);
        broadcastResponse(resultReceiver, TaskStateConstants.STATE_FINISHED, bundle);
    }

    /**
     * Leaves the timer running; only the finished, error and canceled broadcasts stop it.
     */
    public void broadcastOnProgressEvent(ResultReceiver resultReceiver, long taskId, long totalSize, long downloadedSize) {
        if (mIsCanceling) return;
        Bundle bundle = new Bundle();
        TaskState stateHolder = new TaskState(taskId);
        stateHolder.setStateCode(TaskStateConstants.STATE_IN_PROGRESS);
        stateHolder.setTaskType(mTaskType);
        stateHolder.setTotalSize(totalSize);
        stateHolder.setDownloadedSize(downloadedSize);
        stateHolder.setUserEmail(mUserEmail);
        stateHolder.setMessage(mTaskInfo);
        stateHolder.setActiveTasks(mActiveTasks);

        updateTaskState(stateHolder);
        bundle.putParcelable(TaskStateConstants.KEY_PARCELABLE_STATE_HOLDER, stateHolder);
        broadcastResponse(resultReceiver, TaskStateConstants.STATE_IN_PROGRESS, bundle);
    }

    /**
     * Puts filePath into the state's extra field, not into mFilePath, so receivers read it with
     * getExtra.
     */
    public void broadcastOnProgressEvent(ResultReceiver resultReceiver, long taskId, long totalSize, long downloadedSize, String filePath) {
        if (mIsCanceling) return;
        Bundle bundle = new Bundle();

        TaskState stateHolder = new TaskState(taskId);
        stateHolder.setStateCode(TaskStateConstants.STATE_IN_PROGRESS);
        stateHolder.setTaskType(mTaskType);
        stateHolder.setTotalSize(totalSize);
        stateHolder.setDownloadedSize(downloadedSize);
        stateHolder.setUserEmail(mUserEmail);
        stateHolder.setExtra(filePath);
        stateHolder.setMessage(mTaskInfo);
        stateHolder.setActiveTasks(mActiveTasks);

        updateTaskState(stateHolder);
        bundle.putParcelable(TaskStateConstants.KEY_PARCELABLE_STATE_HOLDER, stateHolder);
        broadcastResponse(resultReceiver, TaskStateConstants.STATE_IN_PROGRESS, bundle);
    }

    /**
     * Cancels the timer before checking mIsCanceling, so after stop() the timer still stops even
     * though nothing is sent. No sizes are set, so the receiver gets 0 for both.
     */
    public void broadcastOnErrorEvent(ResultReceiver resultReceiver, long taskId, String info) {
        cancelTimer();
        if (mIsCanceling) return;
        Bundle bundle = new Bundle();

        TaskState stateHolder = new TaskState(taskId);
        stateHolder.setTaskType(mTaskType);
        stateHolder.setStateCode(TaskStateConstants.STATE_ERROR);
        stateHolder.setInfo(info);
        stateHolder.setUserEmail(mUserEmail);
        stateHolder.setMessage(mTaskInfo);
        stateHolder.setActiveTasks(mActiveTasks);

        updateTaskState(stateHolder);
        bundle.putParcelable(TaskStateConstants.KEY_PARCELABLE_STATE_HOLDER, stateHolder);
        broadcastResponse(resultReceiver, TaskStateConstants.STATE_ERROR, bundle);
    }

    /**
     * The holder carries STATE_ERROR_DURING_DOWNLOADING together with the byte counts reached. For
     * example, totalSize 1000 and downloadedSize 300 arrive in the state unchanged.
     */
    public void broadcastOnErrorEvent(ResultReceiver resultReceiver, long taskId, String info,
                                         long totalSize, long downloadedSize) {
        cancelTimer();
        if (mIsCanceling) return;
        Bundle bundle = new Bundle();

        TaskState stateHolder = new TaskState(taskId);
        stateHolder.setTaskType(mTaskType);
        stateHolder.setStateCode(TaskStateConstants.STATE_ERROR_DURING_DOWNLOADING);
        stateHolder.setTotalSize(totalSize);
        stateHolder.setDownloadedSize(downloadedSize);
        stateHolder.setInfo(info);
        stateHolder.setUserEmail(mUserEmail);
        stateHolder.setMessage(mTaskInfo);
        stateHolder.setActiveTasks(mActiveTasks);

        updateTaskState(stateHolder);
        bundle.putParcelable(TaskStateConstants.KEY_PARCELABLE_STATE_HOLDER, stateHolder);
        // Reported to the receiver with the generic error code
        broadcastResponse(resultReceiver, TaskStateConstants.STATE_ERROR, bundle);
    }

    /**
     * After stop() has set mIsCanceling, this method cancels the timer but sends no STATE_CANCELED
     * result.
     */
    public void broadcastOnCanceledEvent(ResultReceiver resultReceiver, long taskId) {
        cancelTimer();
        if (mIsCanceling) return;
        Bundle bundle = new Bundle();

        TaskState stateHolder = new TaskState(taskId);
        stateHolder.setStateCode(TaskStateConstants.STATE_CANCELED);
        stateHolder.setTaskType(mTaskType);
        stateHolder.setUserEmail(mUserEmail);
        stateHolder.setMessage(mTaskInfo);
        stateHolder.setActiveTasks(mActiveTasks);

        updateTaskState(stateHolder);
        bundle.putParcelable(TaskStateConstants.KEY_PARCELABLE_STATE_HOLDER, stateHolder);

        broadcastResponse(resultReceiver, TaskStateConstants.STATE_CANCELED, bundle);

        Log.d(AbstractTaskExecutor.class.getSimpleName(), "STATE_CANCELED: " + mTaskInfo);
    }




    /**
     * Creates a non-daemon Timer that ticks at once (delay 0) and then every interval
     * milliseconds. interval must be positive, or Timer.schedule throws IllegalArgumentException.
     * This overwrites mTimer, so call cancelTimer first if a timer may already be running, or the
     * old one keeps ticking.
     */
    public void startTimer(int interval) {
        mTimer = new Timer(false);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                onTimerTick();
            }
        }, 0, interval);
    }

    /**
     * purge removes canceled tasks from the queue, and cancel ends the timer thread once any
     * running tick finishes. Setting the field to null makes repeated calls do nothing.
     */
    public void cancelTimer() {
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void addChildTask(OnTaskResultEvents taskResult, Request request) {

    }

    /**
     * Always returns true, whether or not the id was in the list. The long id is narrowed to int,
     * keeping only its low 32 bits, so 4294967297 is treated as 1. Integer.valueOf makes remove
     * drop the element rather than the one at that index.
     */
    @Override
    public boolean stopChildTask(long taskId) {
        boolean result = true;
        if (mActiveTaskList != null && mActiveTaskList.contains((int)taskId)) {
            mActiveTaskList.remove(Integer.valueOf((int) taskId));
        }
        return result;
    }

    /**
     * Marks the executor as canceling and forgets the child ids. It does not cancel the timer,
     * which keeps calling onTimerTick until cancelTimer runs.
     */
    @Override
    public void stop() {
        mIsCanceling = true;

        if (mActiveTaskList != null) {
            mActiveTaskList.clear();
        }
    }

    /**
     * forceStop is never read; this behaves exactly like stop().
     */
    @Override
    public void stop(boolean forceStop) {
        mIsCanceling = true;
        if (mActiveTaskList != null) {
            mActiveTaskList.clear();
        }
    }

    /**
     * Overload of setActiveTasks(Set) that sets the count, not the id list.
     */
    public void setActiveTasks(int activeTasks) {
        mActiveTasks = activeTasks;
    }
}
