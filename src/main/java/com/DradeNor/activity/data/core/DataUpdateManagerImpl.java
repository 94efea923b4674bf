/*
 * Decides when to fetch the server's data-state list and what to do with the result. The manual
 * and scheduled entry points ask the job manager for the status of the last fetch job, and they
 * enqueue a new FetchDataStateJob only when that status is UNKNOWN. They store the new job id in
 * the static mFetchDataUpdateJobId. The job's ResultEvent arrives through EventBus in onEvent and
 * is reposted to mUIHandler. There, a manual result may post NeedUpdateDataEvent, and a scheduled
 * result may start the update download through DM. Settings live in a preference-backed
 * DataUpdateSchedulerUtils that init() creates, so getInstance must run before any getter or
 * setter is used.
 */
package com.DradeNor.activity.data.core;

import lorrevio.App;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import apinew.JobManagerRR;
import apinew.jobs.ResultStatus;

import com.DradeNor.UpdateDataUtils;
import com.DradeNor.activity.data.core.event.NeedUpdateDataEvent;
import com.DradeNor.activity.data.core.scheduler.DataUpdateScheduler;
import com.DradeNor.activity.data.core.scheduler.DataUpdateSchedulerManager;
import com.DradeNor.activity.data.core.scheduler.DataUpdateSchedulerUtils;
import com.DradeNor.activity.data.jobs.FetchDataStateJob;
import com.DradeNor.downloadmanager.DM;
import com.DradeNor.downloadmanager.service.AbstractDownloadService;
import com.DradeNor.downloadmanager.tasks.TaskTypes;
import com.DradeNor.library.preferences.SharedPreferenceConstants;
import com.DradeNor.library.preferences.SharedPreferencesManager;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobStatus;
import com.birbit.android.jobqueue.TagConstraint;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import utils.LogUtils;

public class DataUpdateManagerImpl implements DataUpdateManager {

    public static final String TAG = "DataUpdateManagerImpl";

    public static final String FETCH_JOB_NONE_ID = "";
    /**
     * Id of the most recently enqueued fetch job, shared by all callers; it holds
     * FETCH_JOB_NONE_ID until the first job is enqueued.
     */
    public static String mFetchDataUpdateJobId = FETCH_JOB_NONE_ID;

    /**
     * A no-argument Handler binds to the Looper of the thread that creates the singleton; onEvent
     * runs its decision logic there.
     */
    public final Handler mUIHandler = new Handler();

    public DataUpdateScheduler mSchedulerUtil;
    public Context mApplicationContext;

    /**
     * Each call passes through init, which only does work on the first call; later contexts are
     * ignored.
     */
    public static DataUpdateManager getInstance(@NonNull final Context context) {
        return DataUpdateManagerWrapper.INSTANCE.init(context.getApplicationContext());
    }

    @Override
    public void cancelFetchDataUpdateList() {
        LogUtils.LOGD(TAG, "cancelFetchDataUpdateList");
        // Cancels, in the background, every queued or running job carrying FetchDataStateJob's
        // tag, whether it was started manually or by the scheduler.
        App.getJobManager().cancelJobsInBackground(null,
                TagConstraint.ANY, FetchDataStateJob.TAG);
    }

    @Override
    public void isFetchDataUpdateListRunning(JobManagerRR.JobStatusListener listener) {
        // Before any job is enqueued, the listener gets UNKNOWN at once, which the callers read as
        // "no fetch in progress".
        if (mFetchDataUpdateJobId.equals(FETCH_JOB_NONE_ID)) {
            listener.onJobStatus(JobStatus.UNKNOWN);
        } else {
            App.getJobManager().getJobStatus(mFetchDataUpdateJobId, listener);
        }
    }

    @Override
    public void fetchDataUpdateListManual(final boolean isUserInitiated) {
        needToFetchData(new JobManagerRR.JobStatusListener() {
            @Override
            public void onJobStatus(JobStatus status) {
                // Any known status, such as pending or running, means a fetch job already exists,
                // so no duplicate is queued.
                if (status != JobStatus.UNKNOWN) {
                    return;
                }

                // Example: not user-initiated, last scheduled run succeeded and scheduling enabled
                // → no job. If any one of the three flips, the job is queued.
                if (isUserInitiated
                        || !isLastScheduledDataUpdateWasSuccessful()
                        || !isScheduledDataUpdateEnabled()) {

                    LogUtils.LOGD(TAG, "staring fetchDataUpdateList job (Manual)");
                    // true marks the job as manual; the flag comes back as result.isManual() and
                    // picks the branch in onEvent.
                    Job job = new FetchDataStateJob(true);
                    mFetchDataUpdateJobId = job.getId();
                    App.getJobManager().addJobInBackground(job);
                }
            }
        });
    }

    @Override
    public void fetchDataUpdateListScheduled() {
        // The scheduled path does nothing while scheduling is disabled or while an UPDATE_DATA
        // download task is already running.
        if (isScheduledDataUpdateEnabled()) {
            if(!isDataUpdateRunning()) {
                isFetchDataUpdateListRunning(new JobManagerRR.JobStatusListener() {
                    @Override
                    public void onJobStatus(JobStatus status) {
                        if (status == JobStatus.UNKNOWN) {
                            LogUtils.LOGD(TAG, "staring fetchDataUpdateList job (Scheduled)");
                            // false marks the job as scheduled, so its result may start the
                            // download directly.
                            Job job = new FetchDataStateJob(false);
                            mFetchDataUpdateJobId = job.getId();
                            App.getJobManager().addJobInBackground(job);
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean isLastScheduledDataUpdateWasSuccessful() {
        return mSchedulerUtil.isLastScheduledDataUpdateWasSuccessful();
    }

    @Override
    public boolean isOnBootEnabled() {
        return mSchedulerUtil.isOnBootEnabled();
    }

    @Override
    public boolean isScheduledDataUpdateEnabled() {
        return mSchedulerUtil.isScheduledDataUpdateEnabled();
    }

    @Override
    public long getScheduledDataUpdatePeriod() {
        return mSchedulerUtil.getScheduledDataUpdatePeriod();
    }

    @Override
    public long getOnFreshInstallDataUpdatePeriod() {
        return mSchedulerUtil.getOnFreshInstallDataUpdatePeriod();
    }

    @Override
    public boolean isDataUpdateRunning() {
        // Running state comes from the download service for the UPDATE_DATA task type, not from
        // the fetch job.
        return AbstractDownloadService.isRunning(TaskTypes.UPDATE_DATA);
    }

    public void needToFetchData(JobManagerRR.JobStatusListener listener) {
        isFetchDataUpdateListRunning(listener);
    }

    @Subscribe
    public void onEvent(@NonNull final FetchDataStateJob.ResultEvent result) {
        // Reposting lets the checks and the EventBus post run on mUIHandler's thread, whichever
        // thread delivered the event.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only finished results whose product list UpdateDataUtils reports as needing an
                // update go on to the branches below.
                if (result != null && result.getStatus() == ResultStatus.STATUS_ON_FINISHED) {
                    if (result.getResponse() != null
                            && UpdateDataUtils.isNeedUpdateWithNotInstalledSyncTasks(result.getResponse().getProductListData())) {

                        if (!isDataUpdateRunning()) {
                            // A manual result only alerts the UI when scheduling is off, while a
                            // scheduled result only downloads when it is on. Example: a manual
                            // fetch with scheduling enabled ends here with no action.
                            if (result.isManual()) {

                                if (!isScheduledDataUpdateEnabled()) {
                                    LogUtils.LOGD(TAG, "post Need Update Data event to UI");
                                    EventBus.getDefault().post(new NeedUpdateDataEvent());
                                }
                            } else {
                                if (isScheduledDataUpdateEnabled()) {
                                    LogUtils.LOGD(TAG, "automatic update enabled");
                                    LogUtils.LOGD(TAG, "starting automatic update");
                                    DM.executeUpdateDataTask(mApplicationContext);
                                }
                            }
                        } else {
                            LogUtils.LOGD(TAG, "automatic update already running");
                        }
                    }
                }
            }
        });
    }

    @Override
    public void setLastScheduledDataUpdateWasSuccessful(boolean isSuccessful) {
        LogUtils.LOGD(TAG, "setLastScheduledDataUpdateWasSuccessful: " + isSuccessful);
        mSchedulerUtil.setLastScheduledDataUpdateWasSuccessful(isSuccessful);
    }

    @Override
    public void setScheduledDataUpdateEnabled(boolean isEnable) {
        LogUtils.LOGD(TAG, "setScheduledDataUpdateEnabled: " + isEnable);
        mSchedulerUtil.setScheduledDataUpdateEnabled(isEnable);
        // Re-initialising the scheduler manager makes the new enabled flag take effect.
        DataUpdateSchedulerManager.init(mApplicationContext);
    }

    @Override
    public void setScheduledDataUpdatePeriod(long millis) {
        LogUtils.LOGD(TAG, "setScheduledDataUpdatePeriod: " + millis + " millis");
        mSchedulerUtil.setScheduledDataUpdatePeriod(millis);
        // Reschedules so the new period applies to the next run.
        DataUpdateSchedulerManager.reScheduleDataUpdate(mApplicationContext);
    }

    @Override
    @NonNull
    public DataUpdateManager init(@NonNull Context context) {
        // The null check makes init run only once, so the EventBus registration also happens only
        // once. greenrobot EventBus throws if the same subscriber is registered twice.
        if (mApplicationContext == null) {
            mApplicationContext = context.getApplicationContext();

            // Scheduler settings are read from and written to the shared-preference store with the
            // automatic data update id.
            mSchedulerUtil = new DataUpdateSchedulerUtils(SharedPreferencesManager
                    .getInstance(mApplicationContext)
                    .getPreference(SharedPreferenceConstants.AUTOMATIC_DATA_UPDATE_PREFERENCE_ID));

            EventBus.getDefault().register(this);
            DataUpdateSchedulerManager.init(context);
        }
        return this;
    }

    //------------------------ singleton --------------------------//

    public static class DataUpdateManagerWrapper {
        /**
         * Holder idiom: the JVM creates INSTANCE lazily and thread-safely on first access to this
         * nested class.
         */
        public static final DataUpdateManager INSTANCE = new DataUpdateManagerImpl();
    }
}
