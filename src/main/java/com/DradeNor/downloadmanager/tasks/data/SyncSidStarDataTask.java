/*
 * Syncs SID/STAR data as one item of a data update, run on the update's pool. execute reports
 * start, starts a timer whose ticks send simulated progress, runs RefreshSidStarJob and reports
 * finish or error to the shared StateListener. It counts the shared latch down on the success,
 * failure and exception paths. Every send helper returns early once mIsCanceling is set, so a
 * canceling task sends no further events.
 */
package com.DradeNor.downloadmanager.tasks.data;

import apinew.jobs.RefreshSidStarJob;
import apinew.model.Status;
import apinew.rest.model.ApiResponseSidsStars;

import com.DradeNor.activity.data.model.DataModelState;
import com.DradeNor.database.model.airports.UUID;
import com.DradeNor.downloadmanager.tasks.AbstractTaskExecutor;
import com.DradeNor.downloadmanager.tasks.StateListener;
import com.DradeNor.downloadmanager.tasks.TaskTypes;

import java.util.concurrent.CountDownLatch;

public class SyncSidStarDataTask extends AbstractTaskExecutor {

    public static final String TAG = SyncSidStarDataTask.class.getSimpleName();

    /**
     * Interval passed to startTimer; each tick advances the simulated progress one step.
     */
    public static final int TIMER_TICK = 1000;

    public final DataModelState mDataModelState;
    public final CountDownLatch mCountDownLatch;
    public final int mCurrentMapId;
    public final StateListener<Integer, DataModelState> mStateListener;
    public final String mCurrentProgressStatus;
    /**
     * Progress values sent to the listener come from these constants, not from bytes the job
     * reports.
     */
    public final long mCurrentMapTotalSize = 5242880L;
    public final long mPseudoDeltaSize = 308404L;
    public final long mPre99PercentSize = 4934475L;
    public long mCurrentMapDownloadedSize;

    public SyncSidStarDataTask(CountDownLatch countDownLatch,
                               DataModelState info,
                               String userEmail,
                               String currentProgressStatus,
                               StateListener<Integer, DataModelState> listener) {
        super(TaskTypes.UPDATE_DATA, null, null, userEmail);
        mCountDownLatch = countDownLatch;
        mDataModelState = info;
        // Every listener event for this item carries this id, derived from the item's file name.
        mCurrentMapId = UUID.generateId(mDataModelState.getFileName());
        mStateListener = listener;
        mCurrentProgressStatus = currentProgressStatus;
    }

    private void sendInProgressEvent() {
        if (mIsCanceling) return;

        // increasing downloadedSize with little steps and then holding it
        // just below the total size until the real update is complete
        if (mCurrentMapDownloadedSize < mPre99PercentSize) {
            // Example: from 0, sixteen ticks reach 4934464, still below mPre99PercentSize; the
            // 17th gives 5242868 and the 18th pins the value at 5242879, one below the total,
            // until finish.
            mCurrentMapDownloadedSize += mPseudoDeltaSize;
        } else {
            mCurrentMapDownloadedSize = mCurrentMapTotalSize - 1;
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
            RefreshSidStarJob job = new RefreshSidStarJob();
            ApiResponseSidsStars response = job.doWork();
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
