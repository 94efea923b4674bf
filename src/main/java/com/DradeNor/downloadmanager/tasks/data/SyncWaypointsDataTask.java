/*
 * Syncs the user's waypoints as one item of a data update, run on the update's pool. execute
 * reports start, starts a timer whose ticks send simulated progress, runs RefreshUserWaypointsJob
 * for mUserEmail and reports finish or error to the shared StateListener. It counts the shared
 * latch down on the success, failure and exception paths. Progress is labelled in-progress while
 * it climbs and installing once held near the total; every send helper returns early once
 * mIsCanceling is set.
 */
package com.DradeNor.downloadmanager.tasks.data;

import apinew.jobs.RefreshUserWaypointsJob;
import apinew.model.Status;
import apinew.rest.model.ApiResponseUserWaypoints;

import com.DradeNor.activity.data.model.DataModelState;
import com.DradeNor.database.model.airports.UUID;
import com.DradeNor.downloadmanager.tasks.AbstractTaskExecutor;
import com.DradeNor.downloadmanager.tasks.StateListener;
import com.DradeNor.downloadmanager.tasks.TaskTypes;

import java.util.concurrent.CountDownLatch;

public class SyncWaypointsDataTask extends AbstractTaskExecutor {

    public static final String TAG = SyncWaypointsDataTask.class.getSimpleName();

    /**
     * Interval passed to startTimer; each tick advances the simulated progress one step.
     */
    public static final int TIMER_TICK = 1000;

    public final DataModelState mDataModelState;
    public final CountDownLatch mCountDownLatch;
    public final int mCurrentMapId;
    public final StateListener<Integer, DataModelState> mStateListener;
    public final String mInProgress;
    public final String mInstalling;
    /**
     * Progress values sent to the listener come from these constants, not from bytes the job
     * reports.
     */
    public final long mCurrentMapTotalSize = 2097152L;
    public final long mPseudoDeltaSize = 419430L;
    public final long mPre99PercentSize = 1677721L;
    public long mCurrentMapDownloadedSize;
    /**
     * Switches from mInProgress to mInstalling once progress reaches the hold value.
     */
    public String mCurrentProgressStatus;

    public SyncWaypointsDataTask(CountDownLatch countDownLatch,
                                 DataModelState info,
                                 String userEmail,
                                 String inProgress,
                                 String installing,
                                 StateListener<Integer, DataModelState> listener) {
        super(TaskTypes.UPDATE_DATA, null, null, userEmail);
        mCountDownLatch = countDownLatch;
        mDataModelState = info;
        // Every listener event for this item carries this id, derived from the item's file name.
        mCurrentMapId = UUID.generateId(mDataModelState.getFileName());
        mInProgress = inProgress;
        mInstalling = installing;
        mStateListener = listener;
    }

    private void sendInProgressEvent() {
        if (mIsCanceling) return;

        // increasing downloadedSize with little steps and then holding it
        // just below the total size until the real update is complete
        if (mCurrentMapDownloadedSize < mPre99PercentSize) {
            // Example: from 0, four ticks reach 1677720, one below mPre99PercentSize and still
            // labelled in progress; the fifth gives 2097150, and the sixth pins 2097151 and
            // switches to the installing label.
            mCurrentMapDownloadedSize += mPseudoDeltaSize;
            mCurrentProgressStatus = mInProgress;
        } else {
            mCurrentMapDownloadedSize = mCurrentMapTotalSize - 1;
            mCurrentProgressStatus = mInstalling;
        }
        mStateListener.inProgress(mCurrentMapId, mDataModelState,
                mCurrentProgressStatus,
                mCurrentMapDownloadedSize,
                mCurrentMapTotalSize);
    }

    private void sendOnErrorEvent(String message) {
        if (mIsCanceling) return;

        mStateListener.onError(mCurrentMapId, mDataModelState, message, mCurrentMapDownloadedSize, mCurrentMapTotalSize);
        // Calls the base stop directly, so this class's stop and its onStopped event are bypassed
        // after an error.
        super.stop();
    }

    private void sendOnFinishEvent() {
        if (mIsCanceling) return;

        mStateListener.onFinish(mCurrentMapId, mDataModelState, mCurrentMapDownloadedSize, mCurrentMapTotalSize);
    }

    private void sendOnStartEvent() {
        if (mIsCanceling) return;

        mStateListener.onStart(mCurrentMapId, mDataModelState);
    }

    private void sendOnStoppedEvent() {
        if (mIsCanceling) return;

        mStateListener.onStopped(mCurrentMapId, mDataModelState);
    }

    @Override
    public int execute() {
        try {
            sendOnStartEvent();
            startTimer(TIMER_TICK);

            RefreshUserWaypointsJob job = new RefreshUserWaypointsJob(mUserEmail);
            ApiResponseUserWaypoints response = job.doWork();
            job.onHandleResponse(response);
            // Finish is sent, the timer cancelled, and the latch counted down last, so
            // DownloadDataTask's handleOnFinish has run before its execute can stop waiting.
            if (response.getStatus().isSuccess()) {
                sendOnFinishEvent();
                cancelTimer();
                mCountDownLatch.countDown();
                return RESULT_FINISHED;
            }
            Status status = response.getStatus();
            // A missing status yields an empty error message.
            sendOnErrorEvent(status != null ? status.getMessage() : "");
            cancelTimer();
            mCountDownLatch.countDown();
        } catch (Exception e) {
            sendOnErrorEvent(e.getMessage());
            cancelTimer();
            mCountDownLatch.countDown();
        }
        return RESULT_ERROR;
    }

    @Override
    public void onTimerTick() {
        sendInProgressEvent();
    }

    @Override
    public void stop() {
        // onStopped is sent before the base stop; like the other helpers it is skipped if
        // mIsCanceling is already set.
        sendOnStoppedEvent();
        super.stop();
    }
}
