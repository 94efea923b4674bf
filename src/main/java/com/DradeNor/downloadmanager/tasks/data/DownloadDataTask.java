/*
 * Runs a data update as one main task made of per-item sub-tasks. execute reads the main task id
 * and an optional single item name from the request. It checks reachability and free space,
 * fetches the product state list, and submits a waypoints sync, SID/STAR sync or DataTask for each
 * selected item to a pool. Sub-tasks report through stateListener, which relays their events to
 * the ResultReceiver under the item id and mMainTaskId. mDataListToUpdate tracks running items and
 * a latch sized to the item count lets execute wait; the last item to finish ends the main task,
 * while stop or any item error tears everything down through actionStopAllTasks.
 */
package com.DradeNor.downloadmanager.tasks.data;

import lorrevio.App;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import apinew.jobs.LoginTokenJob;
import apinew.rest.model.ApiResponseDataUpdateList;

import com.DradeNor.R;
import com.DradeNor.UpdateDataUtils;
import com.DradeNor.activity.data.AiracUtils;
import com.DradeNor.activity.data.core.DataUpdate;
import com.DradeNor.activity.data.jobs.FetchDataStateJob;
import com.DradeNor.activity.data.model.DataModelState;
import com.DradeNor.downloadmanager.request.Request;
import com.DradeNor.downloadmanager.state.TaskStateConstants;
import com.DradeNor.downloadmanager.tasks.AbstractTaskExecutor;
import com.DradeNor.downloadmanager.tasks.StateListener;
import com.DradeNor.downloadmanager.tasks.TaskExecutor;
import com.DradeNor.downloadmanager.tasks.TaskTypes;
import com.DradeNor.files.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import utils.ConnectionDetector;
import utils.LogUtils;
import utils.Utils;

public class DownloadDataTask extends AbstractTaskExecutor {

    public static final String TAG = DownloadDataTask.class.getSimpleName();

    /**
     * Sent as the main task's error description when the total size, or one item's size, exceeds
     * free storage.
     */
    public static final String ERROR_NOT_ENOUGH_FREE_SPACE = "not enough free space";

    /**
     * Shared by every sub-task and called on pool threads; item events are relayed under the
     * item's id and, where the whole update is affected, under mMainTaskId too.
     */
    public final StateListener<Integer, DataModelState> stateListener = new StateListener<Integer, DataModelState>() {
        @Override
        public void inProgress(Integer id, DataModelState info, String description,
                               long processedBytes, long totalBytes) {
            LogUtils.LOGD(TAG, "inProgress: " + info.getFileName() + ", downloaded: " + processedBytes + " of " + totalBytes);
            broadcastOnProgressEvent(mResultReceiver, id, totalBytes, processedBytes, description);
            // A 0 of 0 progress event on the main task keeps it shown as active while any item
            // moves.
            broadcastOnProgressEvent(mResultReceiver, mMainTaskId, 0, 0);
        }

        @Override
        public void onError(Integer id, DataModelState info, String description,
                            long processedBytes, long totalBytes) {
            LogUtils.LOGD(TAG, "onError: " + info.getFileName() + "; message: " + description);
            broadcastOnErrorEvent(mResultReceiver, id, description);
            broadcastOnErrorEvent(mResultReceiver, mMainTaskId, description);
            // One failed item fails the whole update: the result is marked as error, then the
            // remaining items are stopped, their archives deleted and the latch released.
            mResult = RESULT_ERROR;
            DownloadDataTask.super.stop();
            actionStopAllTasks();
        }

        @Override
        public void onFinish(Integer id, DataModelState info,
                             long processedBytes, long totalBytes) {
            LogUtils.LOGD(TAG, "onFinish: " + info.getFileName() + ", downloaded: " + processedBytes + " of " + totalBytes);
            // The item's finish carries the AIRAC version of the fetched response; handleOnFinish
            // then decides whether this was the last item.
            broadcastOnFinishedEvent(mResultReceiver, id, totalBytes, processedBytes, mApiResponseDataUpdate.getAiracVersion());
            handleOnFinish(info);
        }

        @Override
        public void onStart(Integer id, DataModelState info) {
            LogUtils.LOGD(TAG, "onStart: " + info.getFileName());
        }

        @Override
        public void onStopped(Integer id, DataModelState info) {
            LogUtils.LOGD(TAG, "onStopped: " + info.getFileName());
            broadcastOnCanceledEvent(mResultReceiver, id);
        }
    };

    /**
     * Running items keyed by file name; the Future is null between registration and submission.
     * The keys serve both as the duplicate filter in execute and as the end test in
     * handleOnFinish.
     */
    public final ConcurrentHashMap<String, Pair<Future, TaskExecutor>> mDataListToUpdate = new ConcurrentHashMap<>();
    public final String MESSAGE_IN_PROGRESS;
    public final String MESSAGE_INSTALLING;
    public long mMainTaskId;
    public ExecutorService mExecutor;
    public ApiResponseDataUpdateList mApiResponseDataUpdate;
    public int mResult;
    public String mSingleRedownloadItemName;
    /**
     * The same latch handed to every sub-task, kept here so actionStopAllTasks can release a
     * waiting execute.
     */
    public CountDownLatch mCountDownLatch;

    public DownloadDataTask(ResultReceiver resultReceiver,
                            Request request,
                            String userEmail) {
        super(TaskTypes.UPDATE_DATA, resultReceiver, request, userEmail);
        // Labels are resolved once here and passed to every sub-task as its progress status text.
        MESSAGE_IN_PROGRESS = App.getAppContext().getString(R.string.lbl_in_progress);
        MESSAGE_INSTALLING = App.getAppContext().getString(R.string.lbl_installing);
    }

    /**
     * Synchronized so that calls from stop, the listener's onError and execute's error path do not
     * tear down entries concurrently. Does nothing when no item is registered, which also leaves
     * the latch and executor untouched.
     */
    private synchronized void actionStopAllTasks() {
        if (mDataListToUpdate.size() > 0) {
            for (String fileName : mDataListToUpdate.keySet()) {
                Pair<Future, TaskExecutor> entry = mDataListToUpdate.get(fileName);
                if (entry == null) {
                    continue;
                }
                TaskExecutor task = entry.second;
                if (task != null) {
                    // Stopping the sub-task lets it report onStopped, unless it is already
                    // canceling, which the listener turns into a canceled event for that item.
                    task.stop();
                }

                Future future = entry.first;
                if (future != null) {
                    // cancel(true) interrupts a running item and keeps a queued one from starting.
                    future.cancel(true);
                }
                try {
                    // Removes the item's partial archive at the location built by getZipPath.
                    File zipSourcePath = new File((getZipPath(fileName)));
                    if (zipSourcePath.exists()) {
                        zipSourcePath.delete();
                    }
                } catch (Exception e) {
                    LogUtils.LOGD(TAG, "onStop| " + e.getMessage());
                }
                mDataListToUpdate.remove(fileName);
            }
            // Items cancelled before they ran never count down, so the latch is released here
            // and execute stops waiting.
            while (mCountDownLatch != null && mCountDownLatch.getCount() > 0) {
                mCountDownLatch.countDown();
            }

            if (mExecutor != null) {
                // shutdownNow also discards work still queued in the pool.
                mExecutor.shutdownNow();
            }
        }
    }

    private void addSubTask(DataModelState info, TaskExecutor task, Future future) {
        String key = info.getFileName();
        LogUtils.LOGD(TAG, "added new task: " + key);
        mDataListToUpdate.put(key, new Pair<Future, TaskExecutor>(future, task));
    }

    /**
     * Example: 5 items on WIFI run three at a time; 1 item, or any count on another connection,
     * runs one at a time.
     */
    private ExecutorService createExecutor(int size) {
        if (size > 1 && ConnectionDetector.getActiveConnectionType()
                .equals(ConnectionDetector.CONNECTION_CURRENTLY_USED.WIFI)) {
            // WIFI - up to 3 items at a time
            return Executors.newFixedThreadPool(3);
        }
        // otherwise 1 item at a time
        return Executors.newSingleThreadExecutor();
    }

    /**
     * Example: sizes "1048576" and "3145728" sum to 4194304, which becomes 4 after dividing by
     * 1024*1024, so more than 4 must be available. Unparseable sizes add 0 and the division
     * truncates, so a total of 1048575 requires more than 0.
     */
    private boolean enoughSpace(@NonNull List<DataModelState> list) {
        long kb = 0;
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                kb += getRequiredKb(list.get(i));
            }
        }
        long mb = kb / (1024 * 1024);
        LogUtils.LOGD(TAG, "required: " + mb + "MB");
        return enoughSpace(mb);
    }

    @NonNull
    private List<DataModelState> getDataList(String fileName, @NonNull ApiResponseDataUpdateList response) {
        List<DataModelState> list = new ArrayList<>();
        List<DataModelState> data = response.getProductListData();

        if (!TextUtils.isEmpty(fileName)) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getFileName().equalsIgnoreCase(fileName)) {
                    list.add(data.get(i));
                }
            }
        } else {
            list = UpdateDataUtils.getNeedUpdateItemsWithStates(data, true);
        }
        return list;
    }

    /**
     * Sizes arrive as strings; an unparseable size counts as 0 and so never blocks the space
     * check.
     */
    private long getRequiredKb(DataModelState info) {
        try {
            return Long.parseLong(info.getSize());
        } catch (NumberFormatException e) {
            LogUtils.LOGD(TAG, e.getMessage());
            return 0;
        }
    }

    @NonNull
    private String getZipPath(String fileName) {
        // Archives live in the app's external files directory; actionStopAllTasks looks here for
        // leftovers to delete.
        return App.getAppContext().getExternalFilesDir(null).getAbsolutePath() + "/" + fileName;
    }

    /**
     * Setting mIsCanceling makes execute's loop return RESULT_CANCELED before another item is
     * submitted; the success flag is cleared here because execute records nothing for a canceled
     * result.
     */
    private void handleNotEnoughFreeSpace() {
        LogUtils.LOGD(TAG, "not enough free space to download data update");
        LogUtils.LOGD(TAG, "canceling " + TAG);
        broadcastOnErrorEvent(mResultReceiver, mMainTaskId, ERROR_NOT_ENOUGH_FREE_SPACE);
        DataUpdate.setLastScheduledDataUpdateWasSuccessful(App.getAppContext(), false);
        mIsCanceling = true;
    }

    /**
     * Only the last remaining item triggers the final event for the main task. A null info ends a
     * run that had no item.
     */
    private void handleOnFinish(DataModelState info) {
        if (info != null) {
            mDataListToUpdate.remove(info.getFileName());
        }

        // Other items are still running, so the main task stays open.
        if (mDataListToUpdate.size() > 0) {
            LogUtils.LOGD(TAG, "handleOnFinish: activeTasks: " + mDataListToUpdate.size());
        } else {
            // The list is re-checked so the AIRAC version is saved only when nothing is left
            // outdated; a partial success still ends the main task as finished but keeps the old
            // version.
            List<DataModelState> outdatedData = UpdateDataUtils
                    .getNeedUpdateItemsWithStates(mApiResponseDataUpdate.getProductListData(), false);
            if (outdatedData.size() == 0) {
                saveAiracVersion(mApiResponseDataUpdate.getAiracVersion());
            }
            broadcastOnFinishedEvent(mResultReceiver, mMainTaskId, 0, 0, mApiResponseDataUpdate.getAiracVersion());
            mResult = RESULT_FINISHED;

        }
    }

    private void saveAiracVersion(@NonNull String airac) {
        AiracUtils.saveAirac(App.getAppContext(), airac);
    }

    @Override
    public int execute() {
        Bundle extras = mRequest.getExtras();
        // A missing id falls back to UNKNOWN_TASK_ID; a missing item name means every item that
        // needs an update is processed.
        mMainTaskId = extras.getLong("StateCommonConstants.KEY_EXTRA_LONG_TASK_ID", TaskStateConstants.UNKNOWN_TASK_ID);
        mSingleRedownloadItemName = extras.getString(UpdateDataConstants.KEY_EXTRA_STRING_SINGLE_REDOWNLOAD_ITEM_NAME);
        try {
            mResult = execute(mResultReceiver);
            // Only finished and error results change the stored success flag; a canceled run
            // leaves it as it was, except where handleNotEnoughFreeSpace already cleared it.
            if (mResult == RESULT_FINISHED) {
                DataUpdate.setLastScheduledDataUpdateWasSuccessful(App.getAppContext(), true);
            } else if (mResult == RESULT_ERROR) {
                // The error path also stops items still running, for example after the timeout.
                actionStopAllTasks();
                DataUpdate.setLastScheduledDataUpdateWasSuccessful(App.getAppContext(), false);
            }
        } catch (Exception e) {
            // Any exception while fetching or scheduling fails the main task with its message.
            broadcastOnErrorEvent(mResultReceiver, mMainTaskId, e.getMessage());
            DataUpdate.setLastScheduledDataUpdateWasSuccessful(App.getAppContext(), false);
            mResult = RESULT_ERROR;
        }
        return mResult;
    }

    @Override
    public void onTimerTick() {
    }

    @Override
    public void stop() {
        // Marks the run canceled before sub-tasks are stopped and the latch is released.
        mResult = RESULT_CANCELED;
        broadcastOnCanceledEvent(mResultReceiver, mMainTaskId);
        actionStopAllTasks();
        super.stop();
    }

    private boolean enoughSpace(long mb) {
        // Strict comparison: having exactly the required megabytes is not enough.
        return StorageUtils.getAvailableSpaceMB(Utils.getStorage()) > mb;
    }

    private int execute(ResultReceiver resultReceiver) throws Exception {
        if (!ConnectionDetector.isReachablePingHost()) {
            // The unreachable endpoint is reported under the fixed UpdateDataConstants.TASK_ID
            // rather than mMainTaskId, and the success flag is left untouched.
            broadcastOnErrorEvent(resultReceiver, UpdateDataConstants.TASK_ID, "Endpoint is not reachable.\nPlease check your internet connection");
            return RESULT_CANCELED;
        }

        LoginTokenJob.httpTokenSync(App.getRestClient().getRefreshToken());
        FetchDataStateJob job = new FetchDataStateJob(false);
        mApiResponseDataUpdate = job.doWork();
        List<DataModelState> list = getDataList(mSingleRedownloadItemName, mApiResponseDataUpdate);
        // The total size is checked first; each item is checked again on its own inside the loop.
        if (!enoughSpace(list)) {
            handleNotEnoughFreeSpace();
            return RESULT_CANCELED;
        }
        mExecutor = createExecutor(list.size());
        // One count per selected item; sub-tasks count down when they end and duplicates count
        // down here, so the latch reaches zero once each item is accounted for.
        CountDownLatch countDownLatch = mCountDownLatch = new CountDownLatch(list.size());
        for (int i = 0; i < list.size(); i++) {
            // Returning here skips the latch wait; items already submitted keep running in the
            // pool.
            if (mIsCanceling) {
                DataModelState file = list.get(i);
                LogUtils.LOGD(TAG, "canceling: " + file.getFileName());
                return RESULT_CANCELED;
            }
            DataModelState info = list.get(i);
            // Example: an item of size "3145728" needs more than 3 free at the moment it is
            // scheduled.
            if (!enoughSpace(getRequiredKb(info) / (1024 * 1024))) {
                handleNotEnoughFreeSpace();
                return RESULT_CANCELED;
            }

            TaskExecutor task;

            // Waypoints and SID/STAR items are server syncs with simulated progress; any other
            // type goes to DataTask.
            switch (info.getType()) {
                case DataModelState.TYPE_SYNC_WAYPOINTS:
                    task = new SyncWaypointsDataTask(countDownLatch,
                            info,
                            mUserEmail,
                            MESSAGE_IN_PROGRESS,
                            MESSAGE_INSTALLING,
                            stateListener);
                    break;
                case DataModelState.TYPE_SYNC_SID_STAR:
                    task = new SyncSidStarDataTask(countDownLatch,
                            info,
                            mUserEmail,
                            MESSAGE_IN_PROGRESS,
                            stateListener);
                    break;
                default:
                    task = new DataTask(countDownLatch,
                            info,
                            mUserEmail,
                            MESSAGE_IN_PROGRESS,
                            MESSAGE_INSTALLING,
                            stateListener);
                    break;
            }

            // A repeated file name is skipped, and its count is released at once so the latch can
            // still reach zero.
            if (!mDataListToUpdate.containsKey(info.getFileName())) {
                // Registered with a null Future before submitting: if the item finishes first,
                // handleOnFinish removes the key, and replace, which acts only on a present key,
                // does not re-add it.
                addSubTask(info, task, null);
                Future future = mExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        task.execute();
                    }
                });
                mDataListToUpdate.replace(info.getFileName(), new Pair<Future, TaskExecutor>(future, task));
            } else {
                countDownLatch.countDown();
            }
        }

        try {
            // A timeout before any result was set ends the update as failed. On an interrupt this
            // returns whatever result the listener has set so far.
            if (!countDownLatch.await(20L, TimeUnit.MINUTES) && mResult == 0) {
                broadcastOnErrorEvent(mResultReceiver, mMainTaskId, "Data update timed out");
                mResult = RESULT_ERROR;
            }
        } catch (InterruptedException e) {
            LogUtils.LOGD(TAG, e.getMessage());
        }
        // shutdown lets running items complete but accepts no new ones.
        mExecutor.shutdown();
        // With no item, no item's finish ends the main task, so it ends here.
        if (list.isEmpty()) {
            handleOnFinish(null);
        }

        return mResult;
    }
}
