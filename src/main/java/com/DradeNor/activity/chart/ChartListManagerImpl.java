/*
 * Runs the chart-list fetch and resumes paused chart downloads through one shared instance held by
 * ChartListManagerWrapper. getInstance keeps the application context from the first call. The
 * fetch is tracked by a job id stored on the app's job manager: fetchChartList asks
 * isFetchChartListRunning for the status and queues a new FetchShopItemsJob only when the answer
 * is UNKNOWN. resumeDownloadingCharts needs the prerequisites to pass or forceStart to be true,
 * and then restarts each paused chart task through DM.
 */
package com.DradeNor.activity.chart;

import lorrevio.App;

import android.content.Context;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import apinew.JobManagerRR;
import apinew.jobs.FetchShopItemsJob;

import com.DradeNor.activity.chart.jobs.LoadChartListJob;
import com.DradeNor.database.Db;
import com.DradeNor.downloadmanager.DM;
import com.DradeNor.downloadmanager.state.StateHolder;
import com.DradeNor.downloadmanager.tasks.TaskTypes;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobStatus;
import com.birbit.android.jobqueue.TagConstraint;

import utils.LogUtils;

public class ChartListManagerImpl implements ChartListManager {

    /**
     * Sentinel id meaning no fetch job has been recorded; isFetchChartListRunning compares against
     * it with equals.
     */
    public static final String FETCH_JOB_NONE_ID = "";
    public static final String TAG = "ChartListManagerImpl";

    public Context mApplicationContext;

    @NonNull
    public static ChartListManager getInstance(Context context) {
        return ChartListManagerWrapper.INSTANCE.init(context);
    }

    /**
     * Stores the application context instead of the caller's context, and only on the first call,
     * so later contexts are ignored.
     */
    private ChartListManager init(@NonNull Context context) {
        if (mApplicationContext == null) {
            mApplicationContext = context.getApplicationContext();
        }
        return this;
    }

    @Override
    public void cancelFetchChartList() {
        LogUtils.LOGD(TAG, "cancelFetchChartList");
        // Cancels by tag with TagConstraint.ANY, so any job carrying either the LoadChartListJob
        // tag or the FetchShopItemsJob tag is cancelled.
        App.getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, LoadChartListJob.TAG,
                FetchShopItemsJob.TAG);
    }

    @Override
    public void fetchChartList() {
        isFetchChartListRunning(new JobManagerRR.JobStatusListener() {
            @Override
            public void onJobStatus(JobStatus status) {
                // only start a new fetch when none is known to be queued or running
                if (status != JobStatus.UNKNOWN) {
                    return;
                }
                // The id is recorded before the job is queued, so any status query made after this
                // point looks up the new job.
                Job job = new FetchShopItemsJob();
                App.getJobManager().setFetchChartListJobId(job.getId());
                App.getJobManager().addJobInBackground(job);
            }
        });
    }

    @Override
    public void isFetchChartListRunning(JobManagerRR.JobStatusListener listener) {
        // When no id is recorded, the listener gets UNKNOWN synchronously. Otherwise the job
        // manager looks up that id and reports the status through the same listener.
        if (App.getJobManager().getFetchChartListJobId().equals(FETCH_JOB_NONE_ID)) {
            listener.onJobStatus(JobStatus.UNKNOWN);
        } else {
            App.getJobManager().getJobStatus(App.getJobManager().getFetchChartListJobId(), listener);
        }
    }

    @Override
    public void resumeDownloadingCharts(boolean forceStart) {
        // forceStart skips the check, but canExecuteScheduledDataUpdate is evaluated first, so it
        // still runs and may log even when forceStart is true.
        final boolean meetPrerequisites = ChartResumeDownloadingPrerequisites.canExecuteScheduledDataUpdate() || forceStart;
        if (!meetPrerequisites) {
            LogUtils.LOGD(TAG, "resumeDownloadingCharts: PREREQUISITES FAILED");
            return;
        }

        SparseArray<StateHolder> pausedTasks = Db.getDownloadTaskSQL().getPausedTasks(TaskTypes.DOWNLOAD_CHART);
        // A null or empty result means there is nothing to resume.
        if (pausedTasks == null || pausedTasks.size() <= 0) {
            LogUtils.LOGD(TAG, "no paused charts");
            return;
        }
        for (int i = 0; i < pausedTasks.size(); i++) {
            // The SparseArray keys are task ids kept in ascending order; for example, keys 7 and 3
            // resume task 3 first and then task 7.
            int taskId = pausedTasks.keyAt(i);
            StateHolder stateHolder = pausedTasks.get(taskId);
            // Uses the stored application context, so getInstance must have been called with a
            // context before this runs.
            DM.executeResumeDownloadChart(mApplicationContext, taskId);
            LogUtils.LOGD(TAG, "starting downloading chart: " + stateHolder.getTaskId() + "; already downloaded size: " + stateHolder.getDownloadedSize() + "; file version: " + stateHolder.getExtra());
        }
    }

    public static class ChartListManagerWrapper {

        /**
         * Nested holder, so the instance is created when the wrapper class is first used, which
         * happens in getInstance.
         */
        public static final ChartListManagerImpl INSTANCE = new ChartListManagerImpl();
    }

}
