/*
 * Root of the REST jobs. It holds the shared retry, priority and HTTP status constants, logs each
 * queue callback with the job's tag, and leaves getTag to subclasses.
 */
package apinew.jobs;

import androidx.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;

import utils.LogUtils;

public abstract class BaseRRJob extends Job {

    /**
     * Highest run count that BaseCommunicationRRJob.shouldReRunOnThrowable still retries.
     */
    public static final int MAX_JOB_RETRY = 3;

    public static final int PRIORITY_10 = 10;
    public static final int PRIORITY_100 = 100;

    public static final int PRIORITY_5 = 5;
    public static final int HTTP_CODE_200 = 200;
    public static final int HTTP_CODE_403 = 403;
    public static final int HTTP_CODE_422 = 422;
    public static final String HTTP_MSG_200 = "200";
    public static final String HTTP_MSG_403 = "403";

    public BaseRRJob(final Params params) {
        super(params);
    }

    /**
     * Subclasses call super first, so this log line comes before their own setup.
     */
    @Override
    public void onAdded() {
        LogUtils.LOGD("Job", getTag() + " Added");
    }

    @Override
    public void onRun() throws Throwable {
        LogUtils.LOGD("Job", getTag() + " Run");
    }

    @Override
    public void onCancel(final int cancelReason, @Nullable final Throwable throwable) {
        LogUtils.LOGD("Job", getTag() + " Cancel");
    }

    public abstract String getTag();
}
