/*
 * Extends the job-queue JobManager to queue plan-fetching jobs by plan type and to answer
 * job-status queries off the caller's thread. addGetPlanJob first makes sure the user's aircraft
 * list is loaded, then builds a job through createGetPlanJob, which records the new job id for
 * that type. When an id is set, jobs carrying the type's tag are cancelled before the new job is
 * added. getJobStatus looks statuses up on a HandlerThread started in the constructor and hands
 * them to a listener.
 */
package apinew;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import apinew.jobs.AircraftListJob;
import apinew.jobs.plans.AbstractPlansJob;
import apinew.jobs.plans.GetRecentPlansJob;
import apinew.jobs.plans.SyncPlansAndGetRecentPlansJob;

import com.DradeNor.database.Db;
import com.birbit.android.jobqueue.CancelResult;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.JobStatus;
import com.birbit.android.jobqueue.TagConstraint;
import com.birbit.android.jobqueue.config.Configuration;

import utils.LogUtils;
import utils.UserInfo;

public class JobManagerRR extends JobManager {
    public static final String TAG = JobManagerRR.class.getSimpleName();

    /**
     * Empty, so TextUtils.isEmpty treats it like an unset id; the ALL type uses it, so an ALL
     * request is queued without cancelling anything first.
     */
    public static final String JOB_NONE_ID = "";

    /**
     * Serialises addGetPlanJob so the aircraft check, the synchronous fetch and the per-type id
     * bookkeeping from separate callers don't interleave.
     */
    public final Object mLockObjectAircraftList = new Object();

    /**
     * Job ids written by createGetPlanJob, one per plan type; null until a job of that type has
     * been built.
     */
    public String mActiveJobId;
    public String mDraftJobId;
    public String mHistoricJobId;
    public String mTemplatesJobId;

    public String mFetchChartListJobId = "";

    /**
     * Background looper for status lookups, so getJobStatus never blocks the thread that asks.
     */
    public HandlerThread mHandlerThread;
    public Handler mHandler;

    public JobManagerRR(Configuration configuration) {
        super(configuration);
        mHandlerThread = new HandlerThread("HandlerThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    public synchronized String getFetchChartListJobId() {
        return mFetchChartListJobId;
    }

    public synchronized void setFetchChartListJobId(String fetchChartListJobId) {
        this.mFetchChartListJobId = fetchChartListJobId;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void addGetPlanJob(final AbstractPlansJob.Type type, int limit) {
        synchronized (mLockObjectAircraftList) {
            String email = UserInfo.getInstance().getEmail();
            // Aircraft are fetched synchronously on the calling thread, and only when the local
            // database holds none for this email; a failure is logged and plan queuing continues
            // anyway.
            if(Db.getAircraftSQL().getAircraftList(email).isEmpty()) {
                AircraftListJob aircraftListJob = new AircraftListJob(email);
                try {
                    aircraftListJob.onHandleResponse(aircraftListJob.onExecuteRequest());
                }
                catch (Exception e) {
                    LogUtils.LOGE(TAG,e.getMessage());
                }
            }
            // createGetPlanJob stores the new job's id before the switch below runs, so for
            // ACTIVE, DRAFTS, HISTORIC and TEMPLATES the switch reads the id of this new job.
            final GetRecentPlansJob job = createGetPlanJob(email, UserInfo.getInstance().getPasswd(), type, limit);
            String existingJobId = null;
            switch (type) {
                case ACTIVE:
                    existingJobId = mActiveJobId;
                    break;
                case DRAFTS:
                    existingJobId = mDraftJobId;
                    break;
                case HISTORIC:
                    existingJobId = mHistoricJobId;
                    break;
                case TEMPLATES:
                    existingJobId = mTemplatesJobId;
                    break;
                case ALL:
                    existingJobId = JOB_NONE_ID;
                    break;
            }
            // An empty id queues the job at once; otherwise every job with the tag type.name() is
            // cancelled asynchronously and the new job is added only inside the cancel callback,
            // after cancellation finishes.
            if (TextUtils.isEmpty(existingJobId)) {
                addJobInBackground(job);
            } else {
                cancelJobsInBackground(new CancelResult.AsyncCancelCallback() {
                    @Override
                    public void onCancelled(CancelResult cancelResult) {
                        addJobInBackground(job);
                    }
                }, TagConstraint.ALL, type.name());
            }
        }
    }

    /**
     * ACTIVE ignores limit and always asks for Integer.MAX_VALUE; the other types map limit 0 to
     * Integer.MAX_VALUE, e.g. 0 gives no cap and 20 stays 20. DRAFTS and TEMPLATES use the
     * sync-then-fetch job type, and the default branch, reached by ALL, stores no id.
     */
    public GetRecentPlansJob createGetPlanJob(String email, String password, AbstractPlansJob.Type type, int limit) {
        switch (type) {
            case ACTIVE:
                GetRecentPlansJob jobActive = new GetRecentPlansJob(email, password, AbstractPlansJob.Type.ACTIVE, Integer.MAX_VALUE);
                mActiveJobId = jobActive.getId();
                return jobActive;
            case DRAFTS:
                SyncPlansAndGetRecentPlansJob jobDraft = new SyncPlansAndGetRecentPlansJob(email, password, AbstractPlansJob.Type.DRAFTS, limit == 0 ? Integer.MAX_VALUE : limit);
                mDraftJobId = jobDraft.getId();
                return jobDraft;
            case HISTORIC:
                GetRecentPlansJob jobHistoric = new GetRecentPlansJob(email, password, AbstractPlansJob.Type.HISTORIC, limit == 0 ? Integer.MAX_VALUE : limit);
                mHistoricJobId = jobHistoric.getId();
                return jobHistoric;
            case TEMPLATES:
                SyncPlansAndGetRecentPlansJob jobTemplates = new SyncPlansAndGetRecentPlansJob(email, password, AbstractPlansJob.Type.TEMPLATES, limit == 0 ? Integer.MAX_VALUE : limit);
                mTemplatesJobId = jobTemplates.getId();
                return jobTemplates;
            default:
                return new GetRecentPlansJob(email, password, AbstractPlansJob.Type.ALL, limit == 0 ? Integer.MAX_VALUE : limit);
        }
    }

    /**
     * A null listener throws; an empty id calls back at once on the caller's thread with UNKNOWN,
     * and any other id is looked up and reported on the handler thread, not the caller's.
     */
    public void getJobStatus(final String id, final JobStatusListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("JobStatusListener can not be null");
        }

        if (TextUtils.isEmpty(id) || id.equals(JOB_NONE_ID)) {
            listener.onJobStatus(JobStatus.UNKNOWN);
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Resolves to the one-argument getJobStatus inherited from JobManager, not to this
                // two-argument method.
                JobStatus jobStatus = getJobStatus(id);
                listener.onJobStatus(jobStatus);
            }
        });
    }

    /**
     * Receives the result of getJobStatus, on the handler thread unless the id was empty.
     */
    public interface JobStatusListener {
        void onJobStatus(JobStatus jobStatus);
    }
}
